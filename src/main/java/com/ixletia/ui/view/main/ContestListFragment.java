/*
 * Shows the signed-in user's exam contests in a pull-to-refresh list and opens a chosen contest in
 * ExamContestActivity. A refresh fetches the contest list from the server. On success, LoadingTask
 * passes the list through RedDotOpenHelper on a single-thread executor, then hands the result to
 * the adapter and the host activity's red dot. Tapping a contest either loads its questions at
 * once, if ContestRecordOpenHelper already holds a record for it, or first asks for confirmation
 * in a dialog. Outstanding requests and the loading task are cancelled when the view is destroyed,
 * and the executor is shut down in onDestroy.
 */
package com.ixletia.ui.view.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.ixletia.R;
import com.ixletia.app.BaseFragment;
import com.ixletia.app.UserManager;
import com.ixletia.base.network.Network;
import com.ixletia.base.network.NetworkListener;
import com.ixletia.base.network.RestfulUrlPlaceHolder;
import com.ixletia.base.network.VolleyManager;
import com.ixletia.base.network.error.NetworkError;
import com.ixletia.base.network.error.NetworkServerError;
import com.ixletia.base.network.error.NetworkTimeoutError;
import com.ixletia.bean.ExamContest;
import com.ixletia.db.helper.ContestRecordOpenHelper;
import com.ixletia.db.helper.RedDotOpenHelper;
import com.ixletia.remote.UrlDeclaredJsonEntity;
import com.ixletia.remote.UrlDeclaredStringEntity;
import com.ixletia.ui.adapter.ContestAdapter;
import com.ixletia.ui.listener.ConfirmDialogListener;
import com.ixletia.ui.listener.ExamContestListener;
import com.ixletia.ui.view.dialog.EditDialogFragment;
import com.google.gson.reflect.TypeToken;

import greendao.robot.ContestRecord;
import greendao.robot.User;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

import ui.widget.SpaceItemDecoration;
import utils.CommonUtil;
import utils.DialogHelper;
import utils.LoadingTask;

public class ContestListFragment extends BaseFragment implements OnRefreshListener {

    SwipeToLoadLayout swipeLayout;
    RecyclerView recyclerView;
    ContestAdapter adapter;
    LinearLayoutManager layoutManager;

    /**
     * Handles of the list request and the question request; each is cancelled before a new one of
     * its kind starts, so only the latest response reaches the UI.
     */
    Network.Cancelable contestRequest;
    Network.Cancelable questionRequest;
    DialogHelper loadingDialog;
    EditDialogFragment promptDialog;

    /**
     * Both database helpers are created lazily by their getters; use the getters rather than these
     * fields.
     */
    ContestRecordOpenHelper contestRecordHelper;
    RedDotOpenHelper redDotHelper;

    /**
     * Created on first use by getExecutor and shut down and cleared in onDestroy, so a later load
     * builds a new one.
     */
    Executor executor;
    /**
     * The current red-dot pass over the list; a new load cancels the previous one.
     */
    LoadingTask loadTask;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_swipe_recycler,
                container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        loadingDialog = new DialogHelper(getFragmentManager());

        swipeLayout = (SwipeToLoadLayout) view.findViewById(R.id.swipeToLoadLayout);
        recyclerView = (RecyclerView) view.findViewById(R.id.swipe_target);

        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        recyclerView.addItemDecoration(new SpaceItemDecoration((int) getResources().getDimension(R.dimen.y36), false, true));
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new ContestAdapter();
        recyclerView.setAdapter(adapter);

        // A contest that already has a local record opens directly. One without a record goes
        // through the confirmation dialog first.
        adapter.setContestListener(new ExamContestListener() {
            @Override
            public void onExamContestLoaded(ExamContest contest) {
                if (getContestRecordHelper().checkRecordExists(contest)) {
                    loadContestQuestions(contest);
                } else {
                    showContestPrompt(contest);
                }
            }

            @Override
            public void onRefresh() {
                // Once the adapter reports nothing unread, the contest red dot on the main frame
                // is cleared; other host activities are ignored.
                if (!adapter.hasUnread()) {
                    Activity activity = getActivity();
                    if (activity instanceof MainFrameActivity) {
                        ((MainFrameActivity) activity).clearContestRedDot();
                    }
                }
            }
        });

        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setLoadMoreEnabled(false);

        // Posted so the refreshing state is set after the layout is attached; the listener set
        // above then runs onRefresh for the first load.
        swipeLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeLayout.setRefreshing(true);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        // Pending requests tagged "request_contest" are dropped and the spinner is stopped, so it
        // does not keep spinning while the fragment is paused.
        super.onPause();
        VolleyManager.getInstance().cancelPendingRequests("request_contest");
        if (swipeLayout.isRefreshing()) {
            swipeLayout.setRefreshing(false);
        }
    }

    @Override
    public void onDestroyView() {
        // Stops any work still running that would later touch the adapter, swipeLayout or the
        // loading dialog after the views are gone.
        super.onDestroyView();
        loadingDialog.dismissLoading();
        if (contestRequest != null && !contestRequest.isCanceled()) {
            contestRequest.cancel();
        }
        if (questionRequest != null && !questionRequest.isCanceled()) {
            questionRequest.cancel();
        }
        if (loadTask != null && !loadTask.isCancelled()) {
            loadTask.cancel(true);
            loadTask = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only an ExecutorService can be shut down; clearing the field lets getExecutor build a
        // fresh one if a load runs again.
        if (executor instanceof ExecutorService) {
            ((ExecutorService) executor).shutdown();
        }
        executor = null;
    }

    @Override
    public void onRefresh() {
        // A refresh replaces any list request still in flight.
        if (contestRequest != null && !contestRequest.isCanceled()) {
            contestRequest.cancel();
        }

        final User user = UserManager.getInstance().getUser();
        // Without a user, company or uid there is nothing to ask for, so the list is cleared and
        // the spinner stopped.
        if (user == null || TextUtils.isEmpty(user.getCompany()) || TextUtils.isEmpty(user.getUid())) {
            showContests(null);
            return;
        }

        // The company and uid fields are marked with RestfulUrlPlaceHolder. host returns the key
        // string for the contest-list address.
        UrlDeclaredStringEntity request = new UrlDeclaredStringEntity() {
            @RestfulUrlPlaceHolder
            String company = user.getCompany();
            @RestfulUrlPlaceHolder
            String uid = user.getUid();

            @Override
            public String host() {
                return "get_contest_url";
            }

            @Override
            protected int method() {
                return HttpMethod.GET;
            }
        };

        contestRequest = Network.getInstance().connect(request, new NetworkListener.JsonListener() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    String message = response.optString("message");
                    // A missing code defaults to -1 and so counts as a failure, like any non-zero
                    // code.
                    int code = response.optInt("code", -1);
                    if (code != 0) {
                        // The server's message is preferred; the generic network-failure text is
                        // used only when it is empty.
                        if (TextUtils.isEmpty(message)) message = getString(R.string.main_net_fail);
                        CommonUtil.showToast(getActivity(), message, 1000);
                        showContests(null);
                        return;
                    }

                    String data = response.optString("data");
                    ArrayList<ExamContest> contests = VolleyManager.sGson.fromJson(data, new TypeToken<List<ExamContest>>() {
                    }.getType());
                    // A null list clears the view and stops here. An empty list is shown as empty
                    // and still goes on to loadContestList, which reports back to the activity's
                    // red dot.
                    if (contests == null || contests.size() == 0) {
                        if (TextUtils.isEmpty(message))
                            message = getString(R.string.main_net_no_contest);
                        CommonUtil.showToast(getActivity(), message, 1000);
                        showContests(contests);
                        if (contests == null) return;
                    }

                    ContestListFragment.this.loadContestList(contests, true);
                } catch (Exception e) {
                    e.printStackTrace();
                    CommonUtil.showToast(getActivity(), getString(R.string.main_net_operate_exception), 1000);
                    showContests(null);
                }
            }

            @Override
            public void onError(NetworkError error) {
                // The error type only picks the toast text; every branch then empties the list and
                // stops the spinner.
                if (error instanceof NetworkServerError) {
                    CommonUtil.showToast(getActivity(), getString(R.string.main_net_server_err), 1000);
                } else if (error instanceof NetworkTimeoutError) {
                    CommonUtil.showToast(getActivity(), getString(R.string.main_net_timeout), 1000);
                } else {
                    CommonUtil.showToast(getActivity(), getString(R.string.main_net_connect_err), 1000);
                }
                showContests(null);
            }
        });


    }

    /**
     * Every refresh path ends here: it replaces the adapter data, which may be null, and stops the
     * spinner.
     */
    private void showContests(ArrayList<ExamContest> contests) {
        adapter.setValue(contests);
        adapter.notifyDataSetChanged();
        swipeLayout.setRefreshing(false);
    }

    private ContestRecordOpenHelper getContestRecordHelper() {
        if (contestRecordHelper == null) {
            contestRecordHelper = new ContestRecordOpenHelper();
        }
        return contestRecordHelper;
    }

    private void showContestPrompt(final ExamContest contest) {
        // Any earlier prompt is dismissed so that at most one confirmation is shown.
        if (promptDialog != null)
            promptDialog.dismissAllowingStateLoss();
        promptDialog = EditDialogFragment.newInstance(getString(R.string.main_dlg_prompt_notice),
                getString(R.string.main_dlg_contest_tips), getString(R.string.main_dlg_cancel),
                getString(R.string.main_dlg_answer_question));
        promptDialog.setActionListener(new ConfirmDialogListener() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onNegative(DialogFragment dialog) {
                dialog.dismissAllowingStateLoss();
            }

            @Override
            public void onPositive(DialogFragment dialog) {
                // The questions request is started before the dialog is dismissed; it shows its
                // own loading dialog.
                loadContestQuestions(contest);
                dialog.dismissAllowingStateLoss();
            }
        });
        try {
            // The timestamp makes each tag unique. show can throw if the fragment manager has
            // already saved its state, so failures are only printed.
            promptDialog.show(getFragmentManager(), "contest_tip_" + System.currentTimeMillis());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadContestQuestions(final ExamContest examContest) {
        // A new selection replaces any question request still in flight.
        if (questionRequest != null && !questionRequest.isCanceled()) {
            questionRequest.cancel();
        }

        final User u = UserManager.getInstance().getUser();

        // Missing user data or a contest with no id makes the tap do nothing, and no loading
        // dialog appears.
        if (u == null || TextUtils.isEmpty(u.getUid())
                || TextUtils.isEmpty(u.getCompany())
                || TextUtils.isEmpty(examContest.getId())) {
            return;
        }

        // These fields carry company, contest id and uid, but unlike the list request they carry
        // no placeholder annotation.
        UrlDeclaredJsonEntity request = new UrlDeclaredJsonEntity() {
            String company = u.getCompany();
            String contest = examContest.getId();
            String user = u.getUid();

            @Override
            public String host() {
                return "get_contest_questions_url";
            }
        };

        questionRequest = Network.getInstance().connect(request, new NetworkListener.JsonListener() {
            @Override
            public void onSuccess(JSONObject response) {
                // The loading dialog is closed first on every outcome, success or error.
                loadingDialog.dismissLoading();

                try {
                    String message = response.optString("message");
                    int code = response.optInt("code", -1);
                    if (code != 0) {
                        // With no message the toast shows the raw code instead, for example
                        // "code=3".
                        if (TextUtils.isEmpty(message)) message = "code=" + code;
                        CommonUtil.showToast(getActivity(), message, 1000);
                        return;
                    }

                    String data = response.optString("data");
                    ExamContest contest = VolleyManager.sGson.fromJson(data, ExamContest.class);
                    // A contest only opens when the parsed detail has at least one question.
                    if (contest == null || contest.getQuestions() == null || contest.getQuestions().isEmpty()) {
                        if (TextUtils.isEmpty(message))
                            message = getString(R.string.main_net_no_contest_detail);
                        CommonUtil.showToast(getActivity(), message, 1000);
                        return;
                    }
                    openContest(contest);
                } catch (Exception e) {
                    e.printStackTrace();
                    CommonUtil.showToast(getActivity(), R.string.main_net_operate_exception, 1000);
                }
            }

            @Override
            public void onError(NetworkError error) {
                loadingDialog.dismissLoading();

                if (error instanceof NetworkServerError) {
                    CommonUtil.showToast(getActivity(), getString(R.string.main_net_server_err), 1000);
                } else if (error instanceof NetworkTimeoutError) {
                    CommonUtil.showToast(getActivity(), getString(R.string.main_net_timeout), 1000);
                } else {
                    CommonUtil.showToast(getActivity(), getString(R.string.main_net_connect_err), 1000);
                }
            }
        });

        // The dialog is shown after connect returns, so it is given the live request handle. It is
        // closed in both callbacks and in onDestroyView.
        loadingDialog.showLoading("request_contest_answer", getString(R.string.main_page_contest_wait_request), questionRequest);
    }

    private void openContest(ExamContest contest) {
        // The contest is recorded before launch, so a later tap on it skips the prompt; the
        // returned record goes to the activity with the contest.
        ContestRecord record = getContestRecordHelper().updateContest(contest);

        Intent intent = new Intent();
        intent.setClass(getActivity(), ExamContestActivity.class);
        intent.putExtra("action_contest", contest);
        intent.putExtra("action_contest_record", record);
        // Request code 0; onActivityResult reacts only to the result code, not the request code.
        startActivityForResult(intent, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // this result code asks for the list to be reloaded
        if (resultCode == 12002) {
            // Setting the refreshing state starts the same reload path as a pull-down.
            swipeLayout.setRefreshing(true);
        }
    }

    private Executor getExecutor() {
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
        return executor;
    }

    /**
     * With refresh set, the host activity's red dot is updated after the list is shown. A null
     * list reuses the adapter's current data.
     */
    public void loadContestList(final ArrayList<ExamContest> contests, final boolean refresh) {
        // Cancelling an unfinished pass keeps an older result from overwriting a newer one.
        if (loadTask != null && !loadTask.isCancelled()) {
            loadTask.cancel(true);
            loadTask = null;
        }

        loadTask = new LoadingTask() {
            @Override
            protected Object doInBackground(Object... params) {
                return queryContests(params);
            }

            @Override
            protected void onPostExecute(Object result) {
                // The result is the list returned by queryContests, so this cast holds.
                applyContests((ArrayList<ExamContest>) result);
            }

            // without new contests the adapter's current list is used
            protected ArrayList<ExamContest> queryContests(Object[] params) {
                // Runs on the executor thread; both branches return whatever
                // RedDotOpenHelper.updateContestList produces for the list.
                if (contests != null) {
                    return getRedDotHelper().updateContestList(contests, refresh);
                } else {
                    return getRedDotHelper().updateContestList((ArrayList<ExamContest>) adapter.getValue(), refresh);
                }
            }

            protected void applyContests(ArrayList<ExamContest> result) {
                // Runs on the main thread; the result is shown even when it is null.
                super.onPostExecute(result);

                showContests(result);

                if (refresh) {
                    Activity activity = getActivity();
                    // The activity check avoids calling into a finishing or detached host.
                    if (activity != null && !activity.isFinishing()
                            && activity instanceof MainFrameActivity) {
                        ((MainFrameActivity) activity).updateRedDot(false);
                    }
                }
            }
        };
        // A single-thread executor runs passes one at a time, in the order they are submitted; the
        // string parameter is not read by queryContests.
        loadTask.executeOnExecutor(getExecutor(), "");
    }

    private RedDotOpenHelper getRedDotHelper() {
        if (redDotHelper == null) {
            redDotHelper = new RedDotOpenHelper();
        }
        return redDotHelper;
    }

}
