/*
 * Runs a timed quiz for one contest, taking the contest and an optional contest record from the
 * launching intent or from saved state. A background task restores earlier answers, after which
 * the screen pages through the remaining questions one at a time while a chronometer adds up the
 * used time. Each confirmed answer is stored through the contest answer helper together with the
 * time spent on it. Reaching the last question or the time limit switches to the result view,
 * which starts submission at once: a second task stamps the completion time, builds a JSON payload
 * and posts it to the server. Both tasks share one single-thread executor, so submission queues
 * behind preparation, and updateSubmitState drives the status text, the retry button and a
 * countdown set to 60.
 */
package com.ixletia.ui.view.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import analytics.StatisticsHelper;

import com.ixletia.R;
import com.ixletia.app.BaseActivity;
import com.ixletia.app.UserManager;
import com.ixletia.base.network.Network;
import com.ixletia.base.network.NetworkListener;
import com.ixletia.base.network.error.NetworkError;
import com.ixletia.base.network.error.NetworkServerError;
import com.ixletia.base.network.error.NetworkTimeoutError;
import com.ixletia.bean.ExamContest;
import com.ixletia.db.helper.ContestAnswerOpenHelper;
import com.ixletia.db.helper.ContestRecordOpenHelper;
import com.ixletia.remote.UrlDeclaredJsonEntity;
import com.ixletia.service.InitIntentService;
import com.ixletia.ui.adapter.PaperQuestionPagerAdapter;
import com.ixletia.ui.listener.ConfirmDialogListener;
import com.ixletia.ui.view.dialog.EditDialogFragment;

import greendao.robot.ContestAnswer;
import greendao.robot.ContestRecord;
import greendao.robot.PaperAnswer;
import greendao.robot.PaperQuestion;
import greendao.robot.User;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

import ui.widget.Anticlockwise;
import ui.widget.CustomChronometer;
import ui.widget.CustomViewPager;

import utils.CommonUtil;
import utils.DialogHelper;
import utils.LoadingTask;
import utils.LogUtils;
import utils.TimeUtil;

/**
 * The activity is its own click listener, so the back arrow, the next button and the submit
 * command all reach onClick, which tells them apart by view id.
 */
public class ExamContestActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Used both as the intent extra name read on first launch and as the saved-state key, so
     * callers must put the contest under this exact name.
     */
    private static final String KEY_ACTION_CONTEST = "action_contest";

    /**
     * The record is optional; without it, time-limit checks and the elapsed-time text fall back to
     * the chronometer value.
     */
    private static final String KEY_ACTION_CONTEST_RECORD = "action_contest_record";

    private ExamContest contest;

    /**
     * Holds only the questions still to answer, because preparation removes those that already
     * have a stored answer, so its size can be smaller than questionCount.
     */
    private List<PaperQuestion> questions;

    TextView titleView;

    ImageView leftView;

    TextView numberView;

    TextView nextView;

    TextView commandView;

    TextView commandStatusView;

    CustomChronometer chronometer;

    RelativeLayout bottomLayout;

    LinearLayout resultLayout;

    TextView pastTimeView;

    Anticlockwise countdownView;

    CustomViewPager viewPager;

    PaperQuestionPagerAdapter pagerAdapter;

    EditDialogFragment alertDialog;

    ContestAnswerOpenHelper contestAnswerHelper;

    ContestRecordOpenHelper contestRecordHelper;

    /**
     * Only one preparation task and one submission task are kept; starting a new one cancels the
     * previous one.
     */
    LoadingTask prepareTask;

    LoadingTask submitRecordTask;

    /**
     * The in-flight upload, cancelled before a new upload starts and again in onDestroy.
     */
    Network.Cancelable pendingRequest;

    /**
     * Created lazily as a single-thread executor, so the preparation and submission tasks never
     * run at the same time.
     */
    Executor executor;

    DialogHelper progressHelper;

    private ContestRecord contestRecord;

    final String requestTag = "request_question_commit";

    /**
     * Chronometer reading at the last committed answer; the next reading minus this value is the
     * time spent on one question.
     */
    long usedTime;

    /**
     * Baseline set when preparation finishes; usedTime minus this value is the time spent in the
     * current session, which isTimeOver and saveSubmitTime use.
     */
    long lastUsedTime;

    /**
     * Total question count, including questions answered earlier; it is saved across recreation
     * and filled from the list only while still zero, so numbering stays based on the full paper.
     */
    int questionCount;

    /**
     * States of the submit flow, handled by updateSubmitState.
     */
    private final int STATE_NORMAL = 0;

    private final int STATE_SUBMITTING = 1;

    private final int STATE_FAILED = 2;

    private final int STATE_SUCCESS = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_exam_contest);
        // loadArguments must run before initViews, which closes the screen when no contest with
        // questions was passed.
        loadArguments(savedInstanceState);
        initViews();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The counters are saved so a recreated activity keeps its numbering and elapsed time
        // instead of recomputing them from the shortened question list.
        super.onSaveInstanceState(outState);
        if (contest != null)
            outState.putSerializable(KEY_ACTION_CONTEST, contest);
        if (contestRecord != null)
            outState.putSerializable(KEY_ACTION_CONTEST_RECORD, contestRecord);
        outState.putLong("save_last_used_time", lastUsedTime);
        outState.putLong("save_used_time", usedTime);
        outState.putInt("save_question_num", questionCount);
    }

    private void loadArguments(Bundle savedInstanceState) {
        // A first launch reads the intent; recreation reads only the saved bundle, together with
        // the three counters.
        if (savedInstanceState == null) {
            contest = (ExamContest)getIntent().getSerializableExtra(KEY_ACTION_CONTEST);
            contestRecord = (ContestRecord)getIntent().getSerializableExtra(KEY_ACTION_CONTEST_RECORD);
        } else {
            contest = (ExamContest)savedInstanceState.getSerializable(KEY_ACTION_CONTEST);
            contestRecord = (ContestRecord)savedInstanceState.getSerializable(KEY_ACTION_CONTEST_RECORD);
            usedTime = savedInstanceState.getLong("save_used_time");
            lastUsedTime = savedInstanceState.getLong("save_last_used_time");
            questionCount = savedInstanceState.getInt("save_question_num");
        }
        // Created on both paths because onDestroy and uploadAnswers use it without a null check.
        progressHelper = new DialogHelper(getSupportFragmentManager());
    }

    private void initViews() {
        // A contest with no questions finishes the activity before any view is bound.
        if (contest == null || contest.getQuestions() == null || contest.getQuestions().size() == 0) {
            finish();
            return;
        }
        questions = contest.getQuestions();
        titleView = (TextView)findViewById(R.id.tv_title);
        leftView = (ImageView)findViewById(R.id.iv_left);
        numberView = (TextView)findViewById(R.id.tv_number);
        chronometer = (CustomChronometer)findViewById(R.id.chronometer);
        nextView = (TextView)findViewById(R.id.tv_next);
        commandView = (TextView)findViewById(R.id.tv_command);
        commandStatusView = (TextView)findViewById(R.id.tv_command_status);
        bottomLayout = (RelativeLayout)findViewById(R.id.ll_bottom);
        resultLayout = (LinearLayout)findViewById(R.id.ll_result);
        viewPager = (CustomViewPager)findViewById(R.id.viewpager);
        pastTimeView = (TextView)findViewById(R.id.tv_past_time);
        countdownView = (Anticlockwise)findViewById(R.id.anticlockwise);
        // The countdown is only used during submission; STATE_NORMAL stops and hides it until
        // then.
        countdownView.initTime(60);
        updateSubmitState(STATE_NORMAL);
        // When the countdown runs out, the failed state is entered with isTimeUp true, which
        // brings back the submit button.
        countdownView.setOnTimeCompleteListener(new Anticlockwise.OnTimeCompleteListener() {
            @Override
            public void onTimeComplete() {
                updateSubmitState(STATE_FAILED);
            }
        });

        leftView.setOnClickListener(this);
        nextView.setOnClickListener(this);
        commandView.setOnClickListener(this);
        if (!TextUtils.isEmpty(contest.getTitle()))
            titleView.setText(contest.getTitle());
        else
            titleView.setText(getString(R.string.main_page_contest_title));

        pagerAdapter = new PaperQuestionPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // Swiping is disabled, so the next button, which saves the answer first, is the only way
        // forward.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setCanScroll(false);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int i) {
                // Each page change rewinds the chronometer display to the committed usedTime, so a
                // new question starts counting from there.
                chronometer.resetToPastTime(usedTime);
                updateQuestionNumber(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // Both the question controls and the result view stay hidden until preparation decides
        // which one to show.
        resultLayout.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.GONE);
        // On recreation questionCount is already restored and is not replaced by the shorter list
        // size.
        if (questionCount == 0)
            questionCount = questions.size();
        prepareQuestions(contest, questions);
    }

    private ContestAnswerOpenHelper getContestAnswerHelper() {
        if (contestAnswerHelper == null)
            contestAnswerHelper = new ContestAnswerOpenHelper();
        return contestAnswerHelper;
    }

    /**
     * Sets the status line, command button and countdown for one submit state. Entering
     * STATE_SUBMITTING also calls submitRecord, so every call with that state starts a new
     * submission.
     */
    private void updateSubmitState(int newState) {
        switch (newState) {
        case STATE_SUBMITTING:
            submitRecord();
            commandStatusView.setText(getString(R.string.main_page_contest_submit_wait_tips));
            commandStatusView.setVisibility(View.VISIBLE);
            commandView.setVisibility(View.GONE);
            commandView.setEnabled(false);
            // Restarting the countdown limits how long the wait lasts; if it completes first,
            // onTimeComplete moves the flow to STATE_FAILED.
            countdownView.restart();
            countdownView.setTimeFormat(getString(R.string.main_format_anticlockwise_submit));
            countdownView.setVisibility(View.VISIBLE);
            break;
        case STATE_NORMAL:
            commandStatusView.setText("");
            commandStatusView.setVisibility(View.INVISIBLE);
            commandView.setVisibility(View.VISIBLE);
            commandView.setEnabled(true);
            countdownView.stop();
            countdownView.setVisibility(View.GONE);
            break;
        case STATE_FAILED:
            // A failure reported after the countdown has run out lets the user retry right away.
            if (countdownView.isTimeUp()) {
                commandStatusView.setText(getString(R.string.main_page_contest_last_submit_fail_tips));
                commandStatusView.setVisibility(View.VISIBLE);
                commandView.setText(getString(R.string.main_page_contest_submit_again));
                commandView.setVisibility(View.VISIBLE);
                commandView.setEnabled(true);
                countdownView.stop();
                countdownView.setVisibility(View.GONE);
                break;
            }
            // An earlier failure hides the retry button and lets the remaining countdown run on.
            // When it completes, this state is entered again through the branch above, so retrying
            // only becomes possible after the countdown ends.
            commandStatusView.setText(getString(R.string.main_page_contest_submit_fail_tips));
            commandStatusView.setVisibility(View.VISIBLE);
            commandView.setVisibility(View.GONE);
            commandView.setEnabled(false);
            countdownView.setTimeFormat(getString(R.string.main_format_anticlockwise_fail));
            countdownView.continueCountdown();
            countdownView.setVisibility(View.VISIBLE);
            break;
        case STATE_SUCCESS:
            // Success leaves the button visible but disabled, showing the success text, so no
            // further submission can start from it.
            commandStatusView.setText(getString(R.string.main_page_contest_submit_success));
            commandStatusView.setVisibility(View.INVISIBLE);
            commandView.setText(getString(R.string.main_page_contest_submit_success));
            commandView.setVisibility(View.VISIBLE);
            commandView.setEnabled(false);
            countdownView.stop();
            countdownView.setVisibility(View.GONE);
            break;
        default:
            break;
        }
    }

    /**
     * Runs on the shared executor: matches stored answers against the questions, drops questions
     * that were already answered, shuffles the options of the rest and restores the elapsed time.
     * Back on the UI thread it then shows either the first remaining question or goes straight to
     * the result view.
     */
    public void prepareQuestions(final ExamContest contest, final List<PaperQuestion> questions) {
        if (prepareTask != null && !prepareTask.isCancelled()) {
            prepareTask.cancel(true);
            prepareTask = null;
        }
        prepareTask = new LoadingTask(getSupportFragmentManager(), null) {
            @Override
            protected Object doInBackground(Object[] params) {
                // doInBackground and onPostExecute only forward to typed helpers so the body can
                // work with concrete types.
                return runInBackground(params);
            }

            @Override
            protected void onPostExecute(Object o) {
                onResult((List<PaperQuestion>)o);
            }

            protected List<PaperQuestion> runInBackground(Object... params) {
                try {
                    if (questions == null || questions.size() == 0)
                        return null;
                    // Answers saved earlier for this contest; each is matched to a question by
                    // question id.
                    List<ContestAnswer> contestAnswers = getContestAnswerHelper().queryByContestId(contest.getId());

                    // Removing through the iterator shrinks the questions list in place, which
                    // updateQuestionNumber relies on when it offsets page positions by
                    // questionCount.
                    for (Iterator<PaperQuestion> iterator = questions.iterator(); iterator.hasNext();) {
                        // A fresh iterator is made for each question, but matched and invalid
                        // answers are taken out of the list, so later questions scan fewer
                        // entries.
                        Iterator answerIterator = contestAnswers.iterator();
                        ContestAnswer ca;
                        PaperQuestion question = iterator.next();
                        if (question == null || TextUtils.isEmpty(question.getId()))
                            continue;
                        boolean prepareNeeded = true;
                        if (contestAnswers != null && contestAnswers.size() > 0)
                            for (; answerIterator.hasNext();) {
                                ca = (ContestAnswer)answerIterator.next();
                                // An answer without a question id is dropped from both the list
                                // and the database.
                                if (ca == null || TextUtils.isEmpty(ca.getQuestionId())) {
                                    answerIterator.remove();
                                    getContestAnswerHelper().delete(ca);
                                } else if (ca.getQuestionId().equals(question.getId())) {
                                    answerIterator.remove();
                                    iterator.remove();
                                    prepareNeeded = false;
                                    break;
                                }
                            }

                        // Options are shuffled for every question still to be shown, so each
                        // preparation presents a new order.
                        if (prepareNeeded) {
                            List<PaperAnswer> answers = question.getAnswers();
                            if (answers != null && answers.size() > 0) {
                                Collections.shuffle(answers);
                                question.setAnswers(answers);
                            }
                        }
                    }
                    // What is left matched no remaining question, including a second answer for a
                    // question already matched, and is deleted in one transaction.
                    if (!contestAnswers.isEmpty())
                        getContestAnswerHelper().deleteInTx(contestAnswers);

                    // When the record's request time is after its start time, the elapsed time
                    // comes from those timestamps; otherwise it comes from the times stored with
                    // the answers. For example, start 1000 and request 1300 give usedTime 300.
                    if (contestRecord != null && contestRecord.getStartTime() != null
                            && contestRecord.getRequestTime() != null
                            && (contestRecord.getRequestTime() - contestRecord.getStartTime()) > 0) {
                        usedTime = contestRecord.getRequestTime() - contestRecord.getStartTime();
                    } else
                        usedTime = getContestAnswerHelper().getUsedTime(contest.getId());
                    // lastUsedTime marks the point where this session started counting.
                    lastUsedTime = usedTime;
                } catch (Exception e) {
                    // Any failure is only logged; the list is returned as it stands, so the UI
                    // still goes on.
                    e.printStackTrace();
                }
                return questions;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
            }

            protected void onResult(List<PaperQuestion> result) {
                super.onPostExecute(result);
                // The chronometer shows the restored time even when the result view is chosen
                // below.
                chronometer.resetToPastTime(usedTime);
                // If the record already shows more elapsed time than the limit, the flow goes
                // straight to the result and submission. For example, limit 600, start 1000 and
                // request 1700 give 700, which is over 600.
                if (contest.getTimeLimit() > 0 && contestRecord != null && contestRecord.getRequestTime() != null
                        && contestRecord.getStartTime() != null
                        && contestRecord.getRequestTime() - contestRecord.getStartTime() > contest.getTimeLimit()) {
                    showResult();
                    return;
                }
                // When every question was answered earlier, there is nothing to page through, so
                // the result is shown.
                if (result == null || result.isEmpty()) {
                    showResult();
                    return;
                }
                updateQuestionNumber(0);
                resultLayout.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.VISIBLE);
                viewPager.setVisibility(View.VISIBLE);
                pagerAdapter.setQuestions(result);
                pagerAdapter.notifyDataSetChanged();
                // Counting resumes from the restored time rather than from zero.
                chronometer.startFrom(usedTime);
            }
        };
        prepareTask.setMessage(getString(R.string.main_page_contest_wait_prepare));
        // The string argument is not read by runInBackground.
        prepareTask.executeOnExecutor(getExecutor(), "");
    }

    private Executor getExecutor() {
        if (executor == null)
            executor = Executors.newSingleThreadExecutor();
        return executor;
    }

    /**
     * Shows the position within the full paper although the pager holds only the remaining
     * questions, using current = questionCount - remaining + position + 1, padded to the digit
     * width of questionCount. For example, 10 total, 4 remaining and position 0 give current 7,
     * shown over 10.
     */
    private void updateQuestionNumber(int positionInPage) {
        int pageSize = questions.size();
        int count = questionCount;
        int length = CommonUtil.getDigitCount(count);
        int current = count - pageSize + positionInPage + 1;
        String currentString = String.format("%" + length + "d", current);
        numberView.setText(currentString + "/" + count);
        // On the last page, or in a one-question paper, the button is labelled as the final step,
        // because pressing it leads to the result.
        if (count == 1 || positionInPage == pageSize - 1)
            nextView.setText(R.string.main_page_contest_next_step);
        else
            nextView.setText(R.string.main_page_contest_next_question);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.iv_left:
            onBackPressed();
            break;
        case R.id.tv_next:
            // Timing stops first so the reading used for timeSpent is fixed.
            chronometer.stop();
            PaperQuestion question = pagerAdapter.getQuestion(viewPager.getCurrentItem());
            if (question == null)
                break;
            // An unanswered question cannot be skipped; timing resumes from the stopped reading.
            if (!question.isAnswered()) {
                CommonUtil.showToast(this, R.string.main_page_contest_no_answered, 500);
                chronometer.startFrom(chronometer.getTime());
                break;
            }
            // The time for this question is how far the reading grew since the last committed
            // answer. For example, usedTime 120 and a reading of 165 give timeSpent 45, and
            // usedTime becomes 165.
            long timeSpent = chronometer.getTime() - usedTime;
            usedTime = chronometer.getTime();
            chronometer.stop();
            // The answer is stored before any navigation, so a later preparation treats this
            // question as done.
            getContestAnswerHelper().insertOrReplaceWith(contest.getId(), question.getId(), timeSpent,
                    question.getAnswers());
            StatisticsHelper.getInstance().trackExamDuration(question.getId(), contest.getId(), timeSpent);
            // The time limit is checked after saving, so the last answer counts even when time has
            // run out.
            if (isTimeOver()) {
                CommonUtil.showToast(this, R.string.main_page_contest_time_over, 500);
                showResult();
                break;
            }
            if (isLastQuestion()) {
                showResult();
            } else {
                // Moving the page triggers onPageSelected, which resets the display to usedTime;
                // startFrom then resumes counting.
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                chronometer.startFrom(usedTime);
            }
            break;
        case R.id.tv_command:
            // Manual submission or retry, possible only while the command button is visible and
            // enabled.
            updateSubmitState(STATE_SUBMITTING);
            break;
        default:
            break;
        }
    }

    /**
     * Returns false when there is no limit or no usable start time. With a request time, the
     * elapsed time is request minus start plus the time spent in this session. For example, start
     * 1000, request 1500, lastUsedTime 500, usedTime 650 and limit 600 give 500 + 150 = 650, which
     * is over 600. Without a request time, the current wall-clock second minus start is compared
     * with the limit.
     */
    private boolean isTimeOver() {
        long ExamTimeLimit = contest.getTimeLimit();
        if (ExamTimeLimit == 0 || contestRecord == null || contestRecord.getStartTime() == null
                || contestRecord.getStartTime() == 0)
            return false;
        if (contestRecord.getRequestTime() != null && contestRecord.getRequestTime() != 0) {
            if ((contestRecord.getRequestTime() - contestRecord.getStartTime() + usedTime - lastUsedTime) - contest
                    .getTimeLimit() > 0)
                return true;
        } else if (System.currentTimeMillis() / 1000 - contestRecord.getStartTime() - contest.getTimeLimit() > 0)
            return true;
        return false;
    }

    private boolean isLastQuestion() {
        // Compares against the remaining list, not against questionCount.
        return viewPager.getCurrentItem() >= questions.size() - 1;
    }

    /**
     * Any dialog already shown under the same tag is dismissed first, so only one exit prompt
     * exists; confirming finishes the activity without setting a result code.
     */
    private void showExitDialog() {
        alertDialog = (EditDialogFragment)getSupportFragmentManager().findFragmentByTag("AlertDialogFragment");
        if (alertDialog != null) {
            alertDialog.dismissAllowingStateLoss();
        }
        alertDialog = EditDialogFragment.newInstance(getString(R.string.main_dlg_tips),
                getString(R.string.main_dlg_contest_exit), getString(R.string.main_dlg_cancel),
                getString(R.string.main_dlg_confirm));

        alertDialog.setActionListener(new ConfirmDialogListener() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onNegative(DialogFragment dialog) {
                dialog.dismissAllowingStateLoss();
            }

            @Override
            public void onPositive(DialogFragment dialog) {
                dialog.dismissAllowingStateLoss();
                finish();
            }
        });
        alertDialog.show(getSupportFragmentManager(), "AlertDialogFragment");
    }

    @Override
    protected void onDestroy() {
        // Stops everything that could call back into the destroyed activity: the chronometer, the
        // loading dialog, both tasks and the upload request. It then shuts down the executor so
        // its thread can end.
        super.onDestroy();
        if (chronometer != null)
            chronometer.stop();
        progressHelper.dismissLoading();
        if (prepareTask != null && !prepareTask.isCancelled()) {
            prepareTask.cancel(true);
            prepareTask = null;
        }
        if (submitRecordTask != null && !submitRecordTask.isCancelled()) {
            submitRecordTask.cancel(true);
            submitRecordTask = null;
        }
        if (pendingRequest != null && !pendingRequest.isCanceled()) {
            pendingRequest.cancel();
        }
        // The executor is created only on first use; the type check is also false while it is
        // still null.
        if (executor instanceof ExecutorService) {
            ((ExecutorService) executor).shutdown();
        }
    }

    @Override
    public void onBackPressed() {
        // Once the result view is visible, back leaves directly with result code 12002; before
        // that, the user must confirm in the exit dialog.
        if (resultLayout.getVisibility() == View.VISIBLE) {
            setResult(12002);
            super.onBackPressed();
            return;
        }
        showExitDialog();
    }

    private ContestRecordOpenHelper getContestRecordHelper() {
        if (contestRecordHelper == null)
            contestRecordHelper = new ContestRecordOpenHelper();
        return contestRecordHelper;
    }

    /**
     * Cancels any earlier submission, then requires a user with a uid and company and a contest
     * id; without them it returns and no upload happens. The background step records the
     * completion time and builds the payload; the UI step refreshes the elapsed-time text and
     * passes the payload to uploadAnswers.
     */
    public void submitRecord() {
        if (submitRecordTask != null && !submitRecordTask.isCancelled()) {
            submitRecordTask.cancel(true);
            submitRecordTask = null;
        }
        final User user = UserManager.getInstance().getUser();
        if (user == null || TextUtils.isEmpty(user.getUid()) || TextUtils.isEmpty(user.getCompany())
                || TextUtils.isEmpty(contest.getId()))
            return;
        submitRecordTask = new LoadingTask(getSupportFragmentManager(), null) {
            @Override
            protected Object doInBackground(Object[] params) {
                return runInBackground(params);
            }

            @Override
            protected void onPostExecute(Object o) {
                onResult((JSONObject)o);
            }

            protected JSONObject runInBackground(Object... params) {
                ContestRecord record = getContestRecordHelper().load(contest.getId());
                // saveSubmitTime gets both counters, and the completion time it returns is copied
                // into the in-memory record so the elapsed-time text below can use it.
                long completedTime = getContestRecordHelper().saveSubmitTime(record, usedTime, lastUsedTime);
                if (contestRecord != null)
                    contestRecord.setCompleteTime(completedTime);
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("company", user.getCompany());
                    jsonObject.put("contest", contest.getId());
                    jsonObject.put("user", user.getUid());
                    // timeUsed and finishAt are sent as strings, total as a number, and answers in
                    // whatever form the helper returns.
                    jsonObject.put("timeUsed", "" + getContestAnswerHelper().getUsedTime(contest.getId()));
                    jsonObject.put("total", questionCount);
                    jsonObject.put("finishAt", "" + completedTime);
                    jsonObject.put("answers", getContestAnswerHelper().getAnswers(contest.getId()));
                    LogUtils.info("title:" + contest.getTitle() + "  " + jsonObject.toString() + "  systemTime:"
                            + System.currentTimeMillis() / 1000);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A null payload makes onResult show an error toast and skip the upload,
                    // leaving the submit state unchanged until the countdown ends.
                    return null;
                }
                return jsonObject;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
            }

            protected void onResult(final JSONObject jsonObject) {
                super.onPostExecute(jsonObject);
                // Prefers completion time minus start time from the record when it is positive,
                // and falls back to the chronometer's usedTime otherwise.
                if (contestRecord != null && contestRecord.getStartTime() != null
                        && contestRecord.getCompleteTime() != null
                        && contestRecord.getCompleteTime() - contestRecord.getStartTime() > 0)
                    pastTimeView.setText(TimeUtil.formatDurationZeroPad(contestRecord.getCompleteTime()
                            - contestRecord.getStartTime()));
                else
                    pastTimeView.setText(TimeUtil.formatDurationZeroPad(usedTime));

                if (jsonObject == null) {
                    CommonUtil.showToast(getActivity(), R.string.main_page_contest_pre_submit_err, 1000);
                    return;
                }
                uploadAnswers(jsonObject);
            }
        };
        submitRecordTask.setMessage(getString(R.string.main_page_contest_pre_submit_wait_tips));
        submitRecordTask.executeOnExecutor(getExecutor(), "");
    }

    /**
     * Posts the payload, first cancelling any unfinished earlier request, and maps the server
     * response onto the submit states.
     */
    private void uploadAnswers(final JSONObject jsonContestAnswer) {
        if (pendingRequest != null && !pendingRequest.isCanceled()) {
            pendingRequest.cancel();
        }
        UrlDeclaredJsonEntity jsonEntity = new UrlDeclaredJsonEntity() {
            JSONObject jsonObject = jsonContestAnswer;

            @Override
            public String host() {
                return "submit_contest_answers_url";
            }

            @Override
            protected int method() {
                return HttpMethod.POST;
            }

            @Override
            public boolean isJsonObject() {
                return true;
            }
        };

        pendingRequest = Network.getInstance().connect(jsonEntity, new NetworkListener.JsonListener() {

            @Override
            public void onSuccess(JSONObject jsonObject) {
                progressHelper.dismissLoading();
                String error = jsonObject.optString("message");
                // A missing code defaults to -1 and so counts as a failure.
                int resultCode = jsonObject.optInt("code", -1);
                if (resultCode == 0) {
                    if (TextUtils.isEmpty(error))
                        error = getString(R.string.main_net_success);
                    CommonUtil.showToast(getActivity(), error, 1000);
                    updateSubmitState(STATE_SUCCESS);
                    // After an accepted submission, the upload service is started for this
                    // contest.
                    startUploadService();
                } else if (resultCode == 852) {
                    if (TextUtils.isEmpty(error))
                        error = getString(R.string.main_net_contest_answered);
                    CommonUtil.showToast(getActivity(), error, 1000);
                    updateSubmitState(STATE_SUCCESS);
                    startUploadService();
                } else {
                    if (TextUtils.isEmpty(error))
                        error = getString(R.string.main_net_fail);
                    CommonUtil.showToast(getActivity(), error, 1000);
                    updateSubmitState(STATE_FAILED);
                }
            }

            @Override
            public void onError(NetworkError networkError) {
                // Every transport error ends in the failed state; only the toast varies with the
                // error type.
                progressHelper.dismissLoading();
                updateSubmitState(STATE_FAILED);
                if (networkError instanceof NetworkServerError) {
                    CommonUtil.showToast(getActivity(), getString(R.string.main_net_server_err), 1000);
                } else if (networkError instanceof NetworkTimeoutError) {
                    CommonUtil.showToast(getActivity(), getString(R.string.main_net_timeout), 1000);
                } else {
                    CommonUtil.showToast(getActivity(), getString(R.string.main_net_connect_err), 1000);
                }
            }
        });
        // The loading dialog is tied to pendingRequest and is dismissed in both callbacks and in
        // onDestroy.
        progressHelper.showLoading(requestTag, getString(R.string.main_page_contest_submit_dlg), pendingRequest, false);
    }

    /**
     * Freezes the chronometer, switches to the result view and starts submission straight away.
     */
    private void showResult() {
        chronometer.stop();
        // usedTime takes the final reading, which the fallback text and saveSubmitTime then use.
        usedTime = chronometer.getTime();
        resultLayout.setVisibility(View.VISIBLE);
        bottomLayout.setVisibility(View.GONE);
        viewPager.setVisibility(View.GONE);
        if (contestRecord != null && contestRecord.getStartTime() != null && contestRecord.getCompleteTime() != null
                && contestRecord.getCompleteTime() - contestRecord.getStartTime() > 0)
            pastTimeView.setText(TimeUtil.formatDurationZeroPad(contestRecord.getCompleteTime()
                    - contestRecord.getStartTime()));
        else
            pastTimeView.setText(TimeUtil.formatDurationZeroPad(usedTime));
        updateSubmitState(STATE_SUBMITTING);
    }

    /**
     * Starts InitIntentService with the contest id under data_contest_id and the value 5 under
     * action_command.
     */
    private void startUploadService() {
        startService(new Intent(this, InitIntentService.class).putExtra("data_contest_id", contest.getId())
                .putExtra("action_command", 5));
    }
}
