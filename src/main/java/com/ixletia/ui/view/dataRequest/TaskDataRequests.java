/*
 * Static helpers that fetch class test or contest statistics, task member lists, one member's task
 * details and practice statistics, and hand the parsed results to UI listener callbacks. Each
 * method takes the caller's previous request handle and cancels it if it is still live. It then
 * checks the user or member it was given and builds an anonymous UrlDeclaredStringEntity, whose
 * host() key, GET method and @RestfulUrlPlaceHolder fields describe the request, and passes it to
 * Network.getInstance().connect with a JsonListener. Responses use an envelope where "code" 0
 * means success and "data" carries the payload; any other code sends the server's "message", or a
 * default string resource when it is empty, to the listener's onError. The returned Cancelable is
 * meant to be passed back on the next call so that call can cancel this request, and
 * loadMemberDetail also shows a loading dialog under taskPersonTag and dismisses it in both
 * callbacks.
 */
package com.ixletia.ui.view.dataRequest;

import android.text.TextUtils;

import com.android.volley.Request;
import com.ixletia.R;
import com.ixletia.base.network.Network;
import com.ixletia.base.network.NetworkListener;
import com.ixletia.base.network.RestfulUrlPlaceHolder;
import com.ixletia.base.network.VolleyManager;
import com.ixletia.base.network.error.NetworkError;
import com.ixletia.base.network.error.NetworkServerError;
import com.ixletia.base.network.error.NetworkTimeoutError;
import com.ixletia.bean.GroupStatPaper;
import com.ixletia.bean.GroupStatPapers;
import com.ixletia.bean.MemberManageObj;
import com.ixletia.bean.MemberMissionObj;
import com.ixletia.bean.PrectiseStatistic;
import com.ixletia.remote.UrlDeclaredStringEntity;
import com.ixletia.ui.listener.ListResultListener;
import com.ixletia.ui.listener.GroupStatPapersListener;
import com.ixletia.ui.listener.MemberManageListListener;
import com.ixletia.ui.listener.PrectiseStatisticListener;
import utils.CommonUtil;
import utils.DialogHelper;
import com.google.gson.reflect.TypeToken;

import greendao.robot.User;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskDataRequests {

    /**
     * Tag under which loadMemberDetail registers its loading dialog.
     */
    static String taskPersonTag = "http_tag_task_person";


    /**
     * @param type 类型
     * @param processTaskDetailCancelable
     * @param currentUser
     * @param groupStatPapersListener
     * 加载班级统计
     */
    public static Network.Cancelable loadGroupStatistics(int type, final Network.Cancelable processTaskDetailCancelable, final User currentUser, final GroupStatPapersListener groupStatPapersListener) {

        // The previous request is cancelled before the user is checked, so even an invalid user
        // stops the old request; the same, now cancelled, handle is then returned.
        if (processTaskDetailCancelable != null && !processTaskDetailCancelable.isCanceled()) {
            processTaskDetailCancelable.cancel();
        }

        // Both the class id and the user id must be non-empty; otherwise no request is sent and
        // the caller gets its own handle back.
        if (currentUser == null || TextUtils.isEmpty(currentUser.getGroup()) || TextUtils.isEmpty(currentUser.getUid())) {
            return processTaskDetailCancelable;
        }
        // 获取组试卷列表
        UrlDeclaredStringEntity urlObj = new UrlDeclaredStringEntity() {

            // The annotated fields carry the class id and user id for this request, read from
            // currentUser when the entity is created.
            @RestfulUrlPlaceHolder
            String group = currentUser.getGroup(); // 班级id

            @RestfulUrlPlaceHolder
            String user = currentUser.getUid();

            @Override
            public String host() {
                // Only type 3 selects the test statistics key; every other value, for example 4,
                // selects the contest statistics key.
                if (type == 3) {
                    return "get_statistic_test_url";
                } else {
                    return "get_statistic_contest_url";
                }
            }

            @Override
            protected int method() {
                return Request.Method.GET;
            }
        };
        // The handle of the new request is returned, replacing the one passed in.
        return Network.getInstance().connect(urlObj, new NetworkListener.JsonListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // The message is read before the try block and is used only as error text when the
                // code is non-zero.
                final String message = jsonObject.optString("message");
                try {
                    // A missing "code" defaults to -1 and is treated as a failure.
                    int code = jsonObject.optInt("code", -1);
                    if (code == 0) {
                        // The "data" field is read as a string and parsed with the shared Gson
                        // instance into GroupStatPapers.
                        GroupStatPapers groupStatPapers = VolleyManager.sGson.fromJson(jsonObject.optString("data"), GroupStatPapers.class);
                        // Each user's paper entries take their title from the entry in the
                        // top-level paper list with the same id, and the break keeps the first
                        // match. Example: a user paper with id "p2" and a top-level list [p1 "Unit
                        // 1", p2 "Unit 2"] gets "Unit 2" at k = 1. Entries with no matching id
                        // keep their parsed title. The work grows as users × user papers ×
                        // top-level papers.
                        for (int i = 0; i < groupStatPapers.getUsers().size(); i++) {
                            ArrayList<GroupStatPaper> papers = groupStatPapers.getUsers().get(i).getPapers();
                            for (int j = 0; j < papers.size(); j++) {
                                for (int k = 0; k < groupStatPapers.getPapers().size(); k++) {
                                    if (papers.get(j).getId().equals(groupStatPapers.getPapers().get(k).getId())) {
                                        papers.get(j).setTitle(groupStatPapers.getPapers().get(k).getTitle());
                                        break;
                                    }
                                }
                            }
                        }
                        // The listener receives the same object, with titles now filled in on
                        // every user paper that had a match.
                        groupStatPapersListener.onStatLoaded(groupStatPapers);
                    } else {
                        String msg = TextUtils.isEmpty(message) ? CommonUtil.getAppString(R.string.main_net_fail) : message;
                        groupStatPapersListener.onError(msg);
                    }
                } catch (Exception e) {
                    // Any exception, including a null users or papers list or a null paper id,
                    // ends here and reports the exception's own message.
                    e.printStackTrace();
                    groupStatPapersListener.onError(e.getMessage());
                }
            }
            @Override
            public void onError(NetworkError error) {
                // Transport errors map to localized strings: server error, timeout, and for
                // anything else a connection error.
                if (error instanceof NetworkServerError) {
                    groupStatPapersListener.onError(CommonUtil.getAppString(R.string.main_net_server_err));
                } else if (error instanceof NetworkTimeoutError) {
                    groupStatPapersListener.onError(CommonUtil.getAppString(R.string.main_net_timeout));
                } else {
                    groupStatPapersListener.onError(CommonUtil.getAppString(R.string.main_net_connect_err));
                }
            }
        });
    }

    /**
     * 加载批量管理成员控制的数据
     *
     * @param user                   用户
     * @param cancelable             cancelable
     * @param memberManageListListener 监听器
     */
    public static Network.Cancelable  loadTaskMembers(int type,Network.Cancelable cancelable, final User user, final MemberManageListListener memberManageListListener) {
        // Unlike loadGroupStatistics, validation comes first, so an invalid user leaves the
        // earlier request running and returns its handle unchanged.
        if (user == null || TextUtils.isEmpty(user.getGroup())) {
            return cancelable;
        }
        if (cancelable != null && !cancelable.isCanceled()) {
            cancelable.cancel();
        }
        // Only types 1, 2, 5, 6 and 8 assign an entity; for any other type urlObj stays null and
        // is passed to connect as it is.
        UrlDeclaredStringEntity urlObj = null;
        if (type == 1) {
            urlObj = new UrlDeclaredStringEntity() {
                @RestfulUrlPlaceHolder
                String groupid = user.getGroup();
                @Override
                public String host() {
                    return "task_member_group_url";
                }

                @Override
                protected int method() {
                    return Request.Method.GET;
                }
            };
        } else if (type == 2) {
            urlObj = new UrlDeclaredStringEntity() {
                @RestfulUrlPlaceHolder
                String groupid = user.getGroup();
                // Type 2 differs from type 1 only by this non-annotated recommend field set to
                // true; the key and the groupid placeholder are the same.
                boolean recommend = true;
                @Override
                public String host() {
                    return "task_member_group_url";
                }

                @Override
                protected int method() {
                    return Request.Method.GET;
                }
            };

        }else if (type == 5){//推荐阅读
            // Recommended-reading members use a placeholder named group rather than groupid, with
            // their own URL key.
            urlObj = new UrlDeclaredStringEntity() {
                @RestfulUrlPlaceHolder
                String group = user.getGroup();
                @Override
                public String host() {
                    return "recommend_read_member_group_url";
                }

                @Override
                protected int method() {
                    return Request.Method.GET;
                }
            };
        }else if (type == 6){//周期任务
            // Periodic tasks keep the groupid placeholder but use the periodic member list key.
            urlObj = new UrlDeclaredStringEntity() {
                @RestfulUrlPlaceHolder
                String groupid = user.getGroup();
                @Override
                public String host() {
                    return "period_task_member_group_url";
                }

                @Override
                protected int method() {
                    return Request.Method.GET;
                }
            };
        }else if (type == 8){//语音任务
            // Voice tasks use the groupid placeholder with the radio member list key.
            urlObj = new UrlDeclaredStringEntity() {
                @RestfulUrlPlaceHolder
                String groupid = user.getGroup();
                @Override
                public String host() {
                    return "task_radio_member_group_url";
                }

                @Override
                protected int method() {
                    return Request.Method.GET;
                }
            };

        }

        return Network.getInstance().connect(urlObj, new NetworkListener.JsonListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    final String message = jsonObject.optString("message");

                    int code = jsonObject.optInt("code", -1);
                    if (code == 0) {
                        // If "data" is absent, optJSONObject gives null and the next read throws;
                        // the catch block below then reports the exception message.
                        JSONObject data = jsonObject.optJSONObject("data");
                        // All three branches apply the same steps. Type 6 is taken by the second
                        // branch, so it never reaches the third condition.
                        if (type == 5){
                            // A missing taskCount defaults to 0. A negative count is reported as
                            // an error, using the default "no mission" text when the message is
                            // empty. Zero or more goes on to parse members, so taskCount 3 with a
                            // users array leads to onMembersLoaded(list, 3).
                            int taskCount = data.optInt("taskCount", 0);
                            if (taskCount < 0) {
                                String msg = TextUtils.isEmpty(message) ? CommonUtil.getAppString(R.string.main_tips_def_no_mission) : message;
                                memberManageListListener.onError(msg);
                            } else {
                                // A missing "users" array gives null, which parseMembers treats as
                                // an empty list.
                                JSONArray array = data.optJSONArray("users");
                                parseMembers(array, taskCount, memberManageListListener);

                            }
                        }else if (type == 6){//周期
                            int taskCount = data.optInt("taskCount", 0);
                            if (taskCount < 0) {
                                String msg = TextUtils.isEmpty(message) ? CommonUtil.getAppString(R.string.main_tips_def_no_mission) : message;
                                memberManageListListener.onError(msg);
                            } else {
                                JSONArray array = data.optJSONArray("users");
                                parseMembers(array, taskCount, memberManageListListener);
                            }
                        } else if (type == 1 || type == 2 || type == 6 || type == 8) {
                            int taskCount = data.optInt("taskCount", 0);
                            if (taskCount < 0) {
                                String msg = TextUtils.isEmpty(message) ? CommonUtil.getAppString(R.string.main_tips_def_no_mission) : message;
                                memberManageListListener.onError(msg);
                            } else {
                                JSONArray array = data.optJSONArray("users");
                                parseMembers(array, taskCount, memberManageListListener);
                            }
                        }
                    } else {
                        // A non-zero code falls back to the generic network failure string when
                        // the server sent no message.
                        String msg = TextUtils.isEmpty(message) ? CommonUtil.getAppString(R.string.main_net_fail) : message;
                        memberManageListListener.onError(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    memberManageListListener.onError(e.getMessage());
                }
            }

            @Override
            public void onError(NetworkError error) {

                // Transport errors use the same three-way mapping as the class statistics request.
                if (error instanceof NetworkServerError) {
                    memberManageListListener.onError(CommonUtil.getAppString(R.string.main_net_server_err));
                } else if (error instanceof NetworkTimeoutError) {
                    memberManageListListener.onError(CommonUtil.getAppString(R.string.main_net_timeout));
                } else {
                    memberManageListListener.onError(CommonUtil.getAppString(R.string.main_net_connect_err));
                }
            }
        });
    }

    /**
     * Builds one MemberManageObj per JSON object in the array and always calls onMembersLoaded
     * exactly once. A null array still produces a call with an empty list and the given taskCount.
     */
    private static void parseMembers(JSONArray array, int taskCount, MemberManageListListener memberManageListListener) {
        ArrayList<MemberManageObj> memberManageObjectArrayList = new ArrayList<MemberManageObj>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj;
                try {
                    // An element that is not a JSON object throws a JSONException, which is
                    // logged; that element is skipped and the loop continues with the rest.
                    obj = array.getJSONObject(i);
                    if (obj != null) {
                        MemberManageObj memberManageObj = new MemberManageObj();

                        memberManageObj.setActived(obj.optInt("actived", 0));
                        // An inactive member (actived 0 or missing) gets process -1 and
                        // effectiveTime -1 whatever the server sent; an active one takes the
                        // server values, which default to 0. Example: {"actived":0,"process":50}
                        // gives process -1, while {"actived":1} gives process 0 and effectiveTime
                        // 0.
                        if (memberManageObj.getActived() == 0) {
                            memberManageObj.setProcess(-1);
                            memberManageObj.setEffectiveTime(-1L);
                        } else {
                            memberManageObj.setProcess(obj.optInt("process", 0));
                            memberManageObj.setEffectiveTime(obj.optLong("effectiveTime", 0L));
                        }
                        memberManageObj.setId(obj.optString("id"));
                        memberManageObj.setName(obj.optString("name"));
                        // The avatar defaults explicitly to an empty string when absent.
                        memberManageObj.setAvatar(obj.optString("avatar", ""));

                        memberManageObjectArrayList.add(memberManageObj);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        memberManageListListener.onMembersLoaded(memberManageObjectArrayList, taskCount);
    }


    /**
     * 加载任务中心成员的详细情况
     *
     * @param type                 类型
     * @param memberManageObj      成员
     * @param dialogHelper         对话框
     * @param cancelable           cancelable
     * @param memberDetailListener 监听者
     */
    public static Network.Cancelable loadMemberDetail(int type, final MemberManageObj memberManageObj, final DialogHelper dialogHelper, Network.Cancelable cancelable,final  ListResultListener memberDetailListener) {

        // The member must have a non-empty id. The check runs before the cancel, so an invalid
        // member leaves the previous request untouched.
        if (memberManageObj == null || TextUtils.isEmpty(memberManageObj.getId())) {
            return cancelable;
        }
        if (cancelable != null && !cancelable.isCanceled()) {
            cancelable.cancel();
        }

        // Types 1, 2, 5, 6 and 8 each build an entity; type 2 adds recommend = true to the type 1
        // request, and type 5 uses a placeholder named user.
        UrlDeclaredStringEntity urlObj = null;
        if (type == 1) {
            urlObj = new UrlDeclaredStringEntity() {
                @RestfulUrlPlaceHolder
                String uid = memberManageObj.getId();
                @Override
                public String host() {
                    return "task_member_detail_url";
                }

                @Override
                protected int method() {
                    return Request.Method.GET;
                }
            };
        } else if (type == 8){
            urlObj = new UrlDeclaredStringEntity() {
                @RestfulUrlPlaceHolder
                String uid = memberManageObj.getId();
                @Override
                public String host() {
                    return "task_radio_member_detail_url";
                }

                @Override
                protected int method() {
                    return Request.Method.GET;
                }
            };

        } else if (type == 2) {
            urlObj = new UrlDeclaredStringEntity() {
                @RestfulUrlPlaceHolder
                String uid = memberManageObj.getId();
                boolean recommend = true;
                @Override
                public String host() {
                    return "task_member_detail_url";
                }

                @Override
                protected int method() {
                    return Request.Method.GET;
                }
            };

        } else if (type == 6) {//周期任务
            urlObj = new UrlDeclaredStringEntity() {
                @RestfulUrlPlaceHolder
                String uid = memberManageObj.getId();
                @Override
                public String host() {
                    return "period_task_member_detail_url";
                }

                @Override
                protected int method() {
                    return Request.Method.GET;
                }
            };

        }
        else if (type == 5) {//推荐阅读
            urlObj = new UrlDeclaredStringEntity() {
                @RestfulUrlPlaceHolder
                String user = memberManageObj.getId();
                @Override
                public String host() {
                    return "recommend_read_detail_url";
                }

                @Override
                protected int method() {
                    return Request.Method.GET;
                }
            };

        }

        // The parameter is reassigned to the new handle so that the loading dialog shown below
        // holds the live request.
        cancelable = Network.getInstance().connect(urlObj, new NetworkListener.JsonListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    // The dialog is dismissed before parsing, so it closes even when parsing
                    // throws.
                    dialogHelper.dismissLoading();
                    final String message = jsonObject.optString("message");
                    int code = jsonObject.optInt("code", -1);
                    if (code == 0) {

                        // A missing "data" object makes the next optString call throw, and the
                        // catch block below turns that into the operation-failure message.
                        JSONObject data = jsonObject.optJSONObject("data");
                        // Periodic tasks read their list from periodTaskDetails; type 6 is handled
                        // here before the general branch is checked.
                        if (type == 6) {
                            String periodTaskDetails = data.optString("periodTaskDetails");
                            ArrayList<MemberMissionObj> detailsObjs = VolleyManager.sGson.fromJson(periodTaskDetails, new TypeToken<List<MemberMissionObj>>() {
                            }.getType());
                            memberDetailListener.onListLoaded(detailsObjs);
                        }else  if (type == 1 || type == 2 || type == 6 || type==5||type==8) {
                            // 语音任务的详情在 audioTaskDetails 字段中
                            String taskDetails = type==8 ? "audioTaskDetails":"taskDetails";
                            String taskDetailsObj = data.optString(taskDetails);
                            // A Gson TypeToken for List<MemberMissionObj> turns the JSON array
                            // string into the detail list passed to the listener.
                            ArrayList<MemberMissionObj> detailsObjs = VolleyManager.sGson.fromJson(taskDetailsObj, new TypeToken<List<MemberMissionObj>>() {
                            }.getType());
                            memberDetailListener.onListLoaded(detailsObjs);
                        }
                    } else {
                        String msg = TextUtils.isEmpty(message) ? CommonUtil.getAppString(R.string.main_net_fail) : message;
                        memberDetailListener.onError(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Parse failures report a fixed "operation exception" string rather than the
                    // exception text used by the other loaders.
                    memberDetailListener.onError(CommonUtil.getAppString(R.string.main_net_operate_exception));
                }
            }

            @Override
            public void onError(NetworkError error) {
                // The error path also dismisses the dialog, so every completed request closes it.
                dialogHelper.dismissLoading();
                if (error instanceof NetworkServerError) {
                    memberDetailListener.onError(CommonUtil.getAppString(R.string.main_net_server_err));
                } else if (error instanceof NetworkTimeoutError) {
                    memberDetailListener.onError(CommonUtil.getAppString(R.string.main_net_timeout));
                } else {
                    memberDetailListener.onError(CommonUtil.getAppString(R.string.main_net_connect_err));
                }
            }
        });

        // The dialog is shown only after connect returns, with taskPersonTag and the new handle.
        dialogHelper.showLoading(taskPersonTag, null, cancelable);
        return cancelable;

    }


    /**
     * @param processTaskDetailCancelable
     * @param user
     * @param prectiseStatisticListener
     * 加载练习统计
     */
    public static Network.Cancelable loadPrectiseStatistics(Network.Cancelable processTaskDetailCancelable, final User user, final PrectiseStatisticListener prectiseStatisticListener) {
        // As in loadGroupStatistics, the previous request is cancelled before validation.
        if (processTaskDetailCancelable != null && !processTaskDetailCancelable.isCanceled()) {
            processTaskDetailCancelable.cancel();
        }

        // Only the class id is required here; the user id is not checked or sent.
        if (user == null ||TextUtils.isEmpty(user.getGroup())) {
            return processTaskDetailCancelable;
        }
        // 获取组试卷列表
        UrlDeclaredStringEntity urlObj = new UrlDeclaredStringEntity() {
            @RestfulUrlPlaceHolder
            String group = user.getGroup(); // 班级id
            @Override
            public String host() {
                return "get_statistic_prectise_url";
            }

            @Override
            protected int method() {
                return Request.Method.GET;
            }
        };

        return Network.getInstance().connect(urlObj, new NetworkListener.JsonListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                final String message = jsonObject.optString("message");

                try {
                    int code = jsonObject.optInt("code", -1);
                    if (code == 0) {

                        // "data" is a JSON array, parsed through a TypeToken into a list of
                        // PrectiseStatistic.
                        ArrayList<PrectiseStatistic> prectiseStatistics =
                                VolleyManager.sGson.fromJson(jsonObject.optString("data"),
                                        new TypeToken<List<PrectiseStatistic>>() {
                                        }.getType());
                        prectiseStatisticListener.onStatisticsLoaded(prectiseStatistics);
                    } else {
                        String msg = TextUtils.isEmpty(message) ? CommonUtil.getAppString(R.string.main_net_fail) : message;
                        prectiseStatisticListener.onError(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A parse failure reports the server message, which may be empty, instead of
                    // the exception text.
                    prectiseStatisticListener.onError(message);
                }
            }
            @Override
            public void onError(NetworkError error) {
                // Unlike the other loaders, transport errors pass the raw error message through
                // without mapping it to string resources.
                prectiseStatisticListener.onError(error.getMessage());

            }
        });

    }

}
