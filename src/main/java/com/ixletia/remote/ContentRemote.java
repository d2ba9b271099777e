/*
 * Sends requests that fetch a topic's content list or one book's details and, on success, open the
 * matching screen from the given activity. Each public method builds an anonymous GET entity whose
 * annotated fields carry the ids, passes it to the shared Network instance with a JSON listener,
 * and hands the returned cancelable to the dialog helper so a loading dialog shows while the call
 * runs. Every listener dismisses that dialog first, then reads code and message. Code 0 proceeds;
 * any other or missing code shows the server message or a fallback string; transport errors map to
 * one of three toasts.
 */
package com.ixletia.remote;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.ixletia.R;
import com.ixletia.base.network.Network;
import com.ixletia.base.network.NetworkListener;
import com.ixletia.base.network.RestfulUrlPlaceHolder;
import com.ixletia.base.network.VolleyManager;
import com.ixletia.base.network.error.NetworkError;
import com.ixletia.base.network.error.NetworkServerError;
import com.ixletia.base.network.error.NetworkTimeoutError;
import com.ixletia.bean.BookObj;
import com.ixletia.bean.MaterialObj;
import com.ixletia.bean.StudyCenter;
import com.ixletia.bean.Topic;
import com.ixletia.bean.VideoContent;
import com.ixletia.ui.view.main.BookDetailActivity;
import com.ixletia.ui.view.main.MaterialActivity;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

import analytics.StatisticsHelper;
import utils.CommonUtil;
import utils.DialogHelper;
import utils.RecommendBottomImages;

/**
 * 内容远程调用
 */
public class ContentRemote {

    /**
     * 加载某个主题下的素材
     */
    public static Network.Cancelable loadCategoryContents(final Activity activity, String tag,
            final DialogHelper dialogHelper, final Topic topic) {
        // A missing topic, id or company returns null without sending anything or showing the
        // loading dialog, so callers must accept a null cancelable.
        if (topic == null || TextUtils.isEmpty(topic.id) || TextUtils.isEmpty(topic.company)) {
            return null;
        }

        Network.Cancelable cancelable = null;

        // The two annotated fields take their values from the topic when the entity is created,
        // and supply the placeholders of the request named by host().
        UrlDeclaredStringEntity entity = new UrlDeclaredStringEntity() {
            @RestfulUrlPlaceHolder
            String company = topic.company;
            @RestfulUrlPlaceHolder
            String category = topic.id;

            @Override
            public String host() {
                return "category_contents_url";
            }

            @Override
            protected int method() {
                return HttpMethod.GET;
            }
        };

        // connect returns the handle that showLoading receives below, which ties the loading
        // dialog to this request.
        cancelable = Network.getInstance().connect(entity, new NetworkListener.JsonListener() {

            @Override
            public void onSuccess(JSONObject response) {
                // Dismissing first means the dialog closes on every success path, whether the
                // screen opens or a toast is shown.
                dialogHelper.dismissLoading();
                String message = response.optString("message");

                // A default of -1 makes a response without a code count as a failure.
                int code = response.optInt("code", -1);
                if (code == 0) {
                    List<StudyCenter> studyCenterList = new ArrayList<StudyCenter>();
                    JSONArray resultArray = response.optJSONArray("data");
                    // A missing or empty data array leaves the list empty, and MaterialActivity is
                    // still opened below because code was 0.
                    if (resultArray != null && resultArray.length() > 0) {
                        for (int i = 0; i < resultArray.length(); i++) {
                            JSONObject o = resultArray.optJSONObject(i);
                            if (o != null) {
                                // The empty default means type is never null here. Entries with an
                                // unknown type, or entries that are not objects, are skipped.
                                String type = o.optString("type", "");
                                if (type != null) {
                                    // For shownImage, the object value is used directly as the
                                    // cover image string instead of being parsed.
                                    if (type.equals("shownImage")) {// 长图类 直接包含图片地址
                                        MaterialObj real = new MaterialObj();
                                        try {
                                            real.setCoverImage(o.optString("object", ""));
                                        } catch (JsonSyntaxException e) {
                                            e.printStackTrace();
                                        }
                                        studyCenterList.add(new StudyCenter(type, real));
                                    } else if (type.equals("book")) {
                                        // A book entry is parsed from its object with the shared
                                        // Gson instance. On a syntax error the exception is logged
                                        // and the entry is still added with a null object.
                                        MaterialObj real = null;
                                        try {
                                            real = VolleyManager.sGson.fromJson(
                                                    o.optString("object"),
                                                    MaterialObj.class);
                                        } catch (JsonSyntaxException e) {
                                            e.printStackTrace();
                                        }
                                        studyCenterList.add(new StudyCenter(type, real));
                                    } else if (type.equals("article")) {
                                        // Articles are parsed the same way as books, and a failed
                                        // parse also adds an entry with a null object.
                                        MaterialObj real = null;
                                        try {
                                            real = VolleyManager.sGson.fromJson(
                                                    o.optString("object"),
                                                    MaterialObj.class);
                                        } catch (JsonSyntaxException e) {
                                            e.printStackTrace();
                                        }
                                        StudyCenter stc = new StudyCenter(type, real);
                                        // Only an article that parsed and has an empty cover gets
                                        // a default image index. An article with its own cover, or
                                        // one that failed to parse, gets none.
                                        if (real != null && TextUtils.isEmpty(real.getCoverImage())) {
                                            // The index is drawn from 0 to length minus 1. For
                                            // example, with 5 image ids the index is 0 to 4. The
                                            // id array must hold at least 1 entry, because
                                            // nextInt throws on a bound of 0 or less.
                                            real.setDefImg(new Random().nextInt(
                                                    RecommendBottomImages.getRecommendImageIds().length));
                                        }
                                        studyCenterList.add(stc);
                                    } else if (type.equals("video")) {// 视频
                                        VideoContent video = null;
                                        try {
                                            video = VolleyManager.sGson.fromJson(
                                                    o.optString("object"),
                                                    VideoContent.class);
                                        } catch (JsonSyntaxException e) {
                                            e.printStackTrace();
                                        }
                                        studyCenterList.add(new StudyCenter(type, video));
                                    }
                                }
                            }
                        }
                    }
                    // Only the topic is put into the intent, under action_topic. The request code
                    // 0 returns to the calling activity's onActivityResult.
                    Intent intent = new Intent();
                    intent.setClass(activity, MaterialActivity.class);
                    intent.putExtra("action_topic", topic);
                    activity.startActivityForResult(intent, 0);
                } else {
                    // When the server sends no message, the generic failure string is shown
                    // instead.
                    if (TextUtils.isEmpty(message)) {
                        message = activity.getString(R.string.main_net_fail);
                    }
                    CommonUtil.showToast(activity, message,
                            1000);
                }
            }

            @Override
            public void onError(NetworkError error) {
                dialogHelper.dismissLoading();
                // The error subtype picks the toast: server error, timeout, or the connection
                // message for any other NetworkError.
                if (error instanceof NetworkServerError) {
                    CommonUtil.showToast(activity,
                            activity.getString(R.string.main_net_server_err),
                            1000);
                } else if (error instanceof NetworkTimeoutError) {
                    CommonUtil.showToast(activity,
                            activity.getString(R.string.main_net_timeout),
                            1000);
                } else {
                    CommonUtil.showToast(activity,
                            activity.getString(R.string.main_net_connect_err),
                            1000);
                }
            }
        });
        // The loading dialog is shown after connect, so it receives the live request's cancelable;
        // tag is passed through unchanged.
        dialogHelper.showLoading(tag, null, cancelable);
        // The same handle is returned so the caller can cancel the request too.
        return cancelable;
    }

    /**
     * 根据bookId打开新书
     *
     * @param channel      来源栏目
     */
    public static void openBookDetail(final Activity activity, String tag,
            final DialogHelper dialogHelper, final String bookId, final int channel) {
        // An empty or null bookId returns before any request, loading dialog or channel tracking.
        if (TextUtils.isEmpty(bookId)) {
            return;
        }

        // The single annotated field supplies the book id placeholder of the request named
        // book_info_url.
        UrlDeclaredStringEntity entity = new UrlDeclaredStringEntity() {
            @RestfulUrlPlaceHolder
            String bookid = bookId;

            @Override
            public String host() {
                return "book_info_url";
            }

            @Override
            protected int method() {
                return HttpMethod.GET;
            }
        };

        // connect runs inside the argument list, so the request starts before showLoading gets its
        // cancelable. The channel tracking call that follows runs at once without waiting for the
        // response, so it is recorded even if the request fails.
        dialogHelper.showLoading(
                tag,
                null,
                Network.getInstance().connect(entity, new NetworkListener.JsonListener() {

                    @Override
                    public void onSuccess(JSONObject response) {
                        dialogHelper.dismissLoading();

                        String message = response.optString("message");

                        // A default of -1 makes a missing code take the failure branch and show
                        // the message toast.
                        int code = response.optInt("code", -1);
                        if (code == 0) {
                            // When data is absent, optString yields an empty string, which Gson
                            // turns into null. In that case the check below opens nothing and
                            // shows no message.
                            BookObj book =
                                    VolleyManager.sGson.fromJson(response.optString("data"),
                                            BookObj.class);
                            if (book != null) {
                                Intent intent = new Intent();
                                intent.setClass(activity, BookDetailActivity.class);
                                // The book and the source channel travel as extras under
                                // action_book_info and action_book_source.
                                intent.putExtra("action_book_info", book);
                                intent.putExtra("action_book_source", channel);
                                activity.startActivityForResult(intent, 0);
                            }
                        } else {
                            // An empty server message falls back to the generic failure string.
                            if (TextUtils.isEmpty(message)) {
                                message = activity.getString(R.string.main_net_fail);
                            }
                            CommonUtil.showToast(activity, message,
                                    1000);
                        }
                    }

                    @Override
                    public void onError(NetworkError error) {
                        dialogHelper.dismissLoading();
                        // The toast is chosen by error subtype, in the same way as in
                        // loadCategoryContents.
                        if (error instanceof NetworkServerError) {
                            CommonUtil.showToast(activity,
                                    activity.getString(R.string.main_net_server_err),
                                    1000);
                        } else if (error instanceof NetworkTimeoutError) {
                            CommonUtil.showToast(activity,
                                    activity.getString(R.string.main_net_timeout),
                                    1000);
                        } else {
                            CommonUtil.showToast(activity,
                                    activity.getString(R.string.main_net_connect_err),
                                    1000);
                        }
                    }
                }));
        // 打开推荐书籍上报
        StatisticsHelper.getInstance().trackChannelEntered(bookId, channel);

    }

    /**
     * 根据bookId打开新书
     *
     * @param channel      来源栏目
     */
    public static void openBookDetailFromTopic(final Activity activity, String tag,
            final DialogHelper dialogHelper, final String bookId, final int channel,
            final Topic topic) {
        // Behaves like openBookDetail but also passes the originating topic to BookDetailActivity;
        // an empty bookId returns before any request or tracking.
        if (TextUtils.isEmpty(bookId)) {
            return;
        }

        // The entity is the same book_info_url request as in openBookDetail, keyed only by the
        // book id.
        UrlDeclaredStringEntity entity = new UrlDeclaredStringEntity() {
            @RestfulUrlPlaceHolder
            String bookid = bookId;

            @Override
            public String host() {
                return "book_info_url";
            }

            @Override
            protected int method() {
                return HttpMethod.GET;
            }
        };

        // The request starts before showLoading gets its cancelable, and the tracking call after
        // this statement runs without waiting for the reply.
        dialogHelper.showLoading(
                tag,
                null,
                Network.getInstance().connect(entity, new NetworkListener.JsonListener() {

                    @Override
                    public void onSuccess(JSONObject response) {
                        dialogHelper.dismissLoading();

                        String message = response.optString("message");

                        // A missing code defaults to -1 and is handled as a failure.
                        int code = response.optInt("code", -1);
                        if (code == 0) {
                            // An absent data field parses to null, which skips opening the screen
                            // without any toast.
                            BookObj book =
                                    VolleyManager.sGson.fromJson(response.optString("data"),
                                            BookObj.class);
                            if (book != null) {
                                Intent intent = new Intent();
                                intent.setClass(activity, BookDetailActivity.class);
                                intent.putExtra("action_book_info", book);
                                intent.putExtra("action_book_source", channel);
                                // This is the only extra that differs from openBookDetail: it
                                // carries the topic as the source under action_book_source_topic.
                                intent.putExtra("action_book_source_topic", topic);
                                activity.startActivityForResult(intent, 0);
                            }
                        } else {
                            // The fallback string is used when the server's message is empty.
                            if (TextUtils.isEmpty(message)) {
                                message = activity.getString(R.string.main_net_fail);
                            }
                            CommonUtil.showToast(activity, message,
                                    1000);
                        }
                    }

                    @Override
                    public void onError(NetworkError error) {
                        dialogHelper.dismissLoading();
                        // The error mapping is the same three-way choice as in the other
                        // listeners.
                        if (error instanceof NetworkServerError) {
                            CommonUtil.showToast(activity,
                                    activity.getString(R.string.main_net_server_err),
                                    1000);
                        } else if (error instanceof NetworkTimeoutError) {
                            CommonUtil.showToast(activity,
                                    activity.getString(R.string.main_net_timeout),
                                    1000);
                        } else {
                            CommonUtil.showToast(activity,
                                    activity.getString(R.string.main_net_connect_err),
                                    1000);
                        }
                    }
                }));
        // 打开推荐书籍上报
        StatisticsHelper.getInstance().trackChannelEntered(bookId, channel);

    }

    /**
     * An example of the JSON shape loadCategoryContents parses: a code, a message and a data array
     * of entries, each with a type and an object. Both article entries have an empty coverImage,
     * so each would receive a random default image index.
     */
    static String sampleResponse = "{\n" +
            "    \"code\": 0,\n" +
            "    \"message\": \"获取成功\",\n" +
            "    \"data\": [\n" +
            "        {\n" +
            "            \"type\": \"article\",\n" +
            "            \"object\": {\n" +
            "                \"uid\": \"1486453817047157154\",\n" +
            "                \"name\": \"坚持以人民为中心的发展思想\",\n" +
            "                \"file\": \"http://content.example/resource/articles/pub_1486453816909934702.html\",\n" +
            "                \"publisher\": \"新华网\",\n" +
            "                \"publishTime\": \"2017-02-05\",\n" +
            "                \"author\": \"\",\n" +
            "                \"coverImage\": \"\",\n" +
            "                \"rank\": 0,\n" +
            "                \"type\": \"1\",\n" +
            "                \"runningTitle\": \"坚持以人民为中心的发展思想——全面小康道路上的民生观述评\"\n" +
            "            }\n" +
            "        },\n" +
            "        {\n" +
            "            \"type\": \"book\",\n" +
            "            \"object\": {\n" +
            "                \"uid\": \"1486452577487550169\",\n" +
            "                \"name\": \"图解政府工作报告.2016\",\n" +
            "                \"file\": \"http://content.example/resource/books/pub_1486452526323051052.epub\",\n" +
            "                \"publisher\": \"\",\n" +
            "                \"publishTime\": \"2017-02-07T0735.000000+0000\",\n" +
            "                \"author\": \"\",\n" +
            "                \"coverImage\": \"http://content.example/resource/books/images/pub_1486452567108951151.jpg\",\n" +
            "                \"rank\": 0,\n" +
            "                \"type\": \"0\",\n" +
            "                \"runningTitle\": \"\"\n" +
            "            }\n" +
            "        },\n" +
            "        {\n" +
            "            \"type\": \"article\",\n" +
            "            \"object\": {\n" +
            "                \"uid\": \"1485152896067505454\",\n" +
            "                \"name\": \"习近平同党外人士共迎新春\",\n" +
            "                \"file\": \"http://content.example/resource/articles/pub_1485154817270922558.html\",\n" +
            "                \"publisher\": \"新华社\",\n" +
            "                \"publishTime\": \"2017-01-22\",\n" +
            "                \"endTime\": \"2117-01-23\",\n" +
            "                \"author\": \"\",\n" +
            "                \"coverImage\": \"\",\n" +
            "                \"rank\": 0,\n" +
            "                \"type\": \"1\",\n" +
            "                \"runningTitle\": \"\"\n" +
            "            }\n" +
            "        },\n" +
            "        {\n" +
            "            \"type\": \"video\",\n" +
            "            \"object\": {\n" +
            "                \"uid\": \"123\",\n" +
            "                \"runningTitle\": \"视频\",\n" +
            "                \"name\": \"shipin\",\n" +
            "                \"duration\": \"01:23:12\",\n" +
            "                \"publishTime\": \"2017-01-22\",\n" +
            "                \"source\": \"新华社\",\n" +
            "                \"isOriginal\": true,\n" +
            "                \"category\": \"yuan\",\n" +
            "                \"description\": \"shiping\",\n" +
            "                \"coverImage\": \"http://content.example/resource/articles/pub_1485154817270922558.html\",\n" +
            "                \"url\": \"\"\n" +
            "            }\n" +
            "        }\n" +
            "    ]\n" +
            "}";
}
