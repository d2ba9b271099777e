/*
 * Runs a question paper in one of two modes read from the launching intent: type 1 is an exam and
 * type 2 is a practise. loadPaper prepares a paper on one background thread, either resetting and
 * shuffling its answers (mode 0) or grading them and setting a percentage mark (mode 1), and its
 * result goes to a pager of question pages or to a result panel. In exam mode the user steps
 * through answered questions and sees the graded result. The user then confirms submission, which
 * posts the answers and shows a 60-second countdown in place of the command button until the
 * server replies or the count ends. In practise mode a broadcast enables the button, the first
 * press grades the current question and the second moves on; after the last question the score is
 * posted and the stored best score is updated, with both submissions sharing one cancelable
 * request field.
 */
package com.ixletia.ui.view.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixletia.R;
import com.ixletia.app.BaseActivity;
import com.ixletia.app.UserManager;
import com.ixletia.base.network.Network;
import com.ixletia.base.network.NetworkListener;
import com.ixletia.base.network.error.NetworkError;
import com.ixletia.base.network.error.NetworkServerError;
import com.ixletia.base.network.error.NetworkTimeoutError;
import com.ixletia.bean.PaperObj;
import com.ixletia.remote.UrlDeclaredJsonEntity;
import com.ixletia.ui.adapter.PaperPagerAdapter;
import com.ixletia.ui.listener.ConfirmDialogListener;
import com.ixletia.ui.view.dialog.EditDialogFragment;

import analytics.StatisticsHelper;

import greendao.robot.PaperAnswer;
import greendao.robot.PaperQuestion;
import greendao.robot.User;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

import ui.widget.Anticlockwise;
import ui.widget.CustomChronometer;
import ui.widget.CustomViewPager;

import utils.CommonUtil;
import utils.DialogHelper;
import utils.LoadingTask;
import utils.TimeUtil;

/**
 * One onClick switch serves every view that registers this activity as its listener: back icon,
 * next button, repeat, command and the two practise result buttons.
 */
public class PaperActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Tag under which loadingHelper shows its loading dialog while an exam submission is in
     * flight.
     */
    final String commitRequestTag = "request_paper_commit";
    /**
     * Fragment tag for the answer dialog, passed to show in showAnswerDialog.
     */
    final String answerDialogTag = "answerdialogfragment";
    /**
     * The paper being answered. Grading, practise scoring and submit callbacks change it in place,
     * it is saved in onSaveInstanceState, and onBackPressed returns it to the caller.
     */
    private PaperObj currentPaper;

    TextView titleText;
    ImageView leftIcon;
    TextView numberText;
    TextView nextButton;
    CustomChronometer chronometer;
    RelativeLayout bottomLayout;
    RelativeLayout resultLayout;
    CustomViewPager viewPager;
    PaperPagerAdapter pagerAdapter;
    TextView correctCountText;
    TextView pastTimeText;
    TextView paperScoreText;
    TextView repeatText;
    TextView commandText;
    Anticlockwise countdownView;

    TextView prectiseCorrectCountText;
    TextView prectisePaperScoreText;
    TextView prectiseBestScoreText;

    /**
     * At most one load runs at a time, because loadPaper cancels any unfinished task before
     * starting a new one.
     */
    LoadingTask paperLoadTask;
    /**
     * Created lazily by getExecutor as a single-thread executor and shut down in onDestroy.
     */
    Executor executor;

    /**
     * Kept between submissions; each submitExam call overwrites the same keys before posting.
     */
    JSONObject examSubmitJson;
    /**
     * Shared by submitExam and submitPractise, so starting either one cancels whichever request is
     * still pending. onDestroy also cancels it.
     */
    Network.Cancelable networkRequest;
    JSONObject practiseSubmitJson;
    PaperDialogFragment answerDialog;
    DialogHelper loadingHelper;
    EditDialogFragment alertDialog;
    /**
     * 试卷类型：1 考试，2 练习
     */
    int paperType = 0;

    RelativeLayout practiseResultLayout;
    TextView practiseRepeatText;
    TextView practiseBackText;
    /**
     * Set back to 1 by answerReceiver. A stage-1 press of the next button grades the question and
     * sets it to 2.
     */
    int practiseStage = 1;//1答题，2解析

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // readArguments must run before initViews, because initViews reads currentPaper and
        // paperType. onDestroy also depends on the loadingHelper created there.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_paper);
        readArguments(savedInstanceState);
        initViews();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the live paper lets a recreated activity keep chosen answers and grading instead
        // of falling back to the intent's copy.
        if (currentPaper != null)
            outState.putSerializable("action_paper", currentPaper);
    }

    /**
     * A saved bundle takes priority over the intent for the paper. paperType always comes from the
     * intent, and its default 0 matches neither mode, so such a screen takes no exam or practise
     * branch.
     */
    private void readArguments(Bundle savedInstanceState) {
        Bundle bundle = savedInstanceState;
        PaperObj paper = null;
        if (bundle == null) {
            paper = (PaperObj) getIntent().getSerializableExtra("action_paper");
        } else {
            paper = (PaperObj) bundle.getSerializable("action_paper");
        }
        currentPaper = paper;
        paperType = getIntent().getIntExtra("action_type_paper", 0);
        loadingHelper = new DialogHelper(getSupportFragmentManager());
    }

    private void initViews() {
        // With no paper or no questions the activity finishes. It returns before registering
        // answerReceiver, so onDestroy's unregister ends up in its catch.
        if (currentPaper == null || currentPaper.getQuestions() == null || currentPaper.getQuestions().size() == 0) {
            finish();
            return;
        }
        titleText = (TextView) findViewById(R.id.tv_title);
        leftIcon = (ImageView) findViewById(R.id.iv_left);
        numberText = (TextView) findViewById(R.id.tv_number);
        chronometer = (CustomChronometer) findViewById(R.id.chronometer);
        nextButton = (TextView) findViewById(R.id.tv_next);
        bottomLayout = (RelativeLayout) findViewById(R.id.ll_bottom);
        resultLayout = (RelativeLayout) findViewById(R.id.ll_result);
        viewPager = (CustomViewPager) findViewById(R.id.viewpager);
        correctCountText = (TextView) findViewById(R.id.tv_correct_count);
        pastTimeText = (TextView) findViewById(R.id.tv_past_time);
        paperScoreText = (TextView) findViewById(R.id.tv_paper_score);
        repeatText = (TextView) findViewById(R.id.tv_repeat);
        commandText = (TextView) findViewById(R.id.tv_command);
        practiseResultLayout = (RelativeLayout) findViewById(R.id.ll_prectice_result);
        practiseRepeatText = (TextView) findViewById(R.id.tv_prectise_repeat);
        practiseBackText = (TextView) findViewById(R.id.tv_prectise_back);
        prectiseCorrectCountText = (TextView) findViewById(R.id.tv_prectise_correct_count);
        prectisePaperScoreText = (TextView) findViewById(R.id.tv_prectise_paper_score);
        prectiseBestScoreText = (TextView) findViewById(R.id.tv_prectise_best_score);
        practiseRepeatText.setOnClickListener(this);
        practiseBackText.setOnClickListener(this);
        countdownView = (Anticlockwise) findViewById(R.id.anticlockwise);
        countdownView.setTimeFormat("ss");
        countdownView.initTime(60L);//60秒倒计时
        // The countdown starts stopped and hidden. setCountdownRunning acts only in exam mode, so
        // in practise mode this call changes nothing.
        setCountdownRunning(false);
        // When the 60 seconds run out, the command text comes back. The submission request is left
        // running.
        countdownView.setOnTimeCompleteListener(new Anticlockwise.OnTimeCompleteListener() {
            @Override
            public void onTimeComplete() {
                setCountdownRunning(false);
            }
        });
        leftIcon.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        repeatText.setOnClickListener(this);
        commandText.setOnClickListener(this);
        // The paper's own title wins; otherwise the title depends on the mode, and any type other
        // than 1 gets the practise title.
        if (!TextUtils.isEmpty(currentPaper.getTitle())) {
            titleText.setText(currentPaper.getTitle());
        } else {
            if (paperType == 1) {
                titleText.setText(R.string.main_paper_title);
            } else {
                titleText.setText(R.string.main_prectise_paper_title);
            }
        }
        pagerAdapter = new PaperPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // Pages change through setCurrentItem calls in onClick and setupPaperView, and the pager's
        // own scrolling is switched off here.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setCanScroll(false);
        int count = currentPaper.getQuestions().size();
        int digits = CommonUtil.getDigitCount(count);
        // The page number is left-padded to the width CommonUtil.getDigitCount returns for the
        // total. If that width is 2 for 12 questions, the first page reads " 1/12".
        numberText.setText(String.format("%" + digits + "d", 1) + "/" + count);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int i) {
                // The listener captures count and digits from this call, so they describe the
                // paper as it was when the views were built.
                numberText.setText(String.format("%" + digits + "d", i + 1) + "/" + count);
                // Every new practise page starts with the button disabled, until answerReceiver
                // reports that the question can be checked.
                if (paperType == 2) {
                    nextButton.setText(getString(R.string.main_paper_find_answer));
                    nextButton.setEnabled(false);
                } else {
                    // Only the last exam question gets the "next step" label, because pressing it
                    // there grades the paper instead of moving on.
                    if ((i + 1) == count) {
                        nextButton.setText(R.string.main_paper_next_step);
                    } else {
                        nextButton.setText(R.string.main_paper_next_question);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
        // Exam papers take one of three layouts. Random papers go straight to answering with a
        // "find answer" command, submitted papers open on the result panel, and the rest answer
        // first and offer submit.
        if (paperType == 1) {
            if (currentPaper.isFromRandom()) {
                resultLayout.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.VISIBLE);
                viewPager.setVisibility(View.VISIBLE);
                commandText.setText(R.string.main_paper_find_answer);
            } else if (currentPaper.isSubmited()) {
                resultLayout.setVisibility(View.VISIBLE);
                bottomLayout.setVisibility(View.GONE);
                viewPager.setVisibility(View.GONE);
                commandText.setText(R.string.main_paper_find_answer);
                // No elapsed time is known for a paper submitted earlier, so "--" is shown. The
                // count comes from the stored score, not a fresh grading.
                pastTimeText.setText("--");
                correctCountText.setText("" + currentPaper.getScore());
                if (currentPaper.getSubmitMark() != null) {
                    paperScoreText.setText(currentPaper.getSubmitMark());
                } else {
                    paperScoreText.setText("");
                }
            } else {
                resultLayout.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.VISIBLE);
                viewPager.setVisibility(View.VISIBLE);
                commandText.setText(R.string.main_paper_submit_find_answer);
            }
        }
        // A submitted, non-random exam goes straight into the adapter, so its chosen answers and
        // answer order are kept. Every other case goes through loadPaper mode 0, which clears
        // choices and shuffles.
        if (paperType == 1 && !currentPaper.isFromRandom() && currentPaper.isSubmited()) {
            pagerAdapter.setPaper(currentPaper);
            pagerAdapter.setFragmentMode(paperType);
            pagerAdapter.notifyDataSetChanged();
        } else {
            loadPaper(currentPaper, 0);
        }
        // The receiver drives the practise button state, and any registration failure is
        // swallowed.
        try {
            IntentFilter ints = new IntentFilter();
            ints.addAction("type_broadcast_prectise");
            registerReceiver(answerReceiver, ints);
        } catch (Exception e) {
        }
    }

    /**
     * 考试模式下切换提交倒计时，开启时同时提交试卷
     */
    private void setCountdownRunning(boolean isRunning) {
        // Only exam mode reacts. Starting posts the exam through submitExam first, then swaps the
        // command text for the running countdown; stopping swaps them back.
        if (paperType == 1) {
            if (isRunning) {
                submitExam();
                countdownView.startCountdown();
                commandText.setVisibility(View.GONE);
                countdownView.setVisibility(View.VISIBLE);
            } else {
                countdownView.stop();
                commandText.setVisibility(View.VISIBLE);
                countdownView.setVisibility(View.GONE);
            }

        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_left:
                onBackPressed();
                break;
            case R.id.tv_next:
                // In exam mode a question must be answered before the pager advances. Its time is
                // reported before the page changes, so it is credited to the question just left.
                if (paperType == 1) {
                    if (pagerAdapter.getCount() > 0 && (viewPager.getCurrentItem() < pagerAdapter.getCount() - 1)) {
                        PaperQuestion question = pagerAdapter.getQuestion(viewPager.getCurrentItem());
                        if (question != null && !question.isAnswered()) {
                            CommonUtil.showToast(this, R.string.main_paper_no_answered, 500);
                        } else {
                            reportQuestionTime();
                            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                        }
                    } else if (pagerAdapter.getCount() > 0 && viewPager.getCurrentItem() == pagerAdapter.getCount() - 1) {
                        PaperQuestion question = pagerAdapter.getQuestion(viewPager.getCurrentItem());
                        if (question != null && !question.isAnswered()) {
                            CommonUtil.showToast(this, R.string.main_paper_no_answered, 500);
                        } else {
                            chronometer.stop();
                            reportQuestionTime();
                            loadPaper(pagerAdapter.getPaper(), 1);
                        }
                    } else {
                        chronometer.stop();
                        reportQuestionTime();
                        loadPaper(pagerAdapter.getPaper(), 1);
                    }
                } else if (paperType == 2) {
                    // Stage 1 grades only the current question in place and reveals the
                    // explanation, without changing page.
                    if (practiseStage == 1) {
                        PaperQuestionFragment fragment = pagerAdapter.currentFragment;
                        PaperQuestion question = pagerAdapter.getQuestion(viewPager.getCurrentItem());
                        // For type 1 the first chosen answer decides, and a null isRight counts as
                        // right. If nothing is chosen, the question keeps whatever correctness it
                        // already had.
                        if (question.getType() != null && question.getType() == 1) {
                            for (PaperAnswer answer : question.getAnswers()) {
                                if (answer != null && answer.isChoose()) {
                                    question.setCorrect(answer.getIsRight() == null ? true : answer.getIsRight());
                                    break;
                                }
                            }
                        } else {
                            // Other types walk the answers in order. A right answer left unchosen,
                            // or a wrong answer chosen, ends the walk as incorrect. Example:
                            // [right+chosen, wrong, right] gives true, then no change, then false
                            // with a break.
                            boolean isCorrect = false;
                            for (PaperAnswer answer : question.getAnswers()) {
                                if (answer != null) {
                                    if (answer.getIsRight() != null) {
                                        if (answer.getIsRight()) {
                                            if (answer.isChoose()) {
                                                isCorrect = true;
                                            } else {
                                                isCorrect = false;
                                                break;
                                            }
                                        } else {
                                            if (answer.isChoose()) {
                                                isCorrect = false;
                                                break;
                                            }
                                        }
                                    } else {
                                        if (answer.isChoose()) {
                                            isCorrect = true;
                                        }
                                    }
                                }
                            }
                            question.setCorrect(isCorrect);
                        }
                        // A right answer shows the correct hint. A wrong answer lists the right
                        // letters, and the opposite hint is hidden in each case.
                        if (question.isCorrect()) {
                            showCorrectHint(fragment);
                            hideErrorHint(fragment);
                        } else {
                            showCorrectAnswer(fragment, question);
                            hideCorrectHint(fragment);
                        }
                        // From here the button moves on, labelled "next step" on the last question
                        // and "next question" elsewhere.
                        nextButton.setEnabled(true);
                        practiseStage = 2;
                        if (viewPager.getCurrentItem() + 1 == currentPaper.getQuestions().size()) {
                            nextButton.setText(R.string.main_paper_next_step);
                        } else {
                            nextButton.setText(R.string.main_paper_next_question);
                        }
                    } else if (practiseStage == 2) {
                        // Stage 2 advances like the exam path. The new page starts with the button
                        // disabled and its fragment put back to answer state 1 until the receiver
                        // enables checking.
                        if (pagerAdapter.getCount() > 0 && (viewPager.getCurrentItem() < pagerAdapter.getCount() - 1)) {
                            PaperQuestion question = pagerAdapter.getQuestion(viewPager.getCurrentItem());
                            if (question != null && !question.isAnswered()) {
                                CommonUtil.showToast(this, R.string.main_paper_no_answered, 500);
                            } else {
                                reportQuestionTime();
                                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                                nextButton.setText(getString(R.string.main_paper_find_answer));
                                nextButton.setEnabled(false);
                                // The fragment the adapter reports as current after setCurrentItem
                                // is reset, so the new question does not inherit the previous
                                // one's revealed state.
                                PaperQuestionFragment fragment = pagerAdapter.currentFragment;
                                fragment.extraCount = 1;
                                fragment.adapter.setAnswerState(1);
                            }
                        } else if (pagerAdapter.getCount() > 0 && viewPager.getCurrentItem() == pagerAdapter.getCount() - 1) {
                            PaperQuestion question = pagerAdapter.getQuestion(viewPager.getCurrentItem());
                            if (question != null && !question.isAnswered()) {
                                CommonUtil.showToast(this, R.string.main_paper_no_answered, 500);
                            } else {
                                // After the last practise question, correct answers are counted
                                // over the whole paper. Total falls back to the question count
                                // when unset, then the result is posted and shown at once; the
                                // success callback shows it again after updating the best score.
                                chronometer.stop();
                                int correctCount = 0;
                                if (currentPaper != null && currentPaper.getQuestions() != null) {
                                    for (int i = 0; i < currentPaper.getQuestions().size(); i++) {
                                        correctCount += currentPaper.getQuestions().get(i).isCorrect() ? 1 : 0;
                                    }
                                }
                                currentPaper.setCorrectNum(correctCount);
                                if (currentPaper.getTotal() <= 0) {
                                    if (currentPaper != null && currentPaper.getQuestions() != null) {
                                        currentPaper.setTotal(currentPaper.getQuestions().size());
                                    }
                                }
                                submitPractise();
                                showPractiseResult(currentPaper);
                                reportQuestionTime();
                            }
                        } else {
                            chronometer.stop();
                            int correctCount = 0;
                            if (currentPaper != null && currentPaper.getQuestions() != null) {
                                for (int i = 0; i < currentPaper.getQuestions().size(); i++) {
                                    correctCount += currentPaper.getQuestions().get(i).isCorrect() ? 1 : 0;
                                }
                            }
                            currentPaper.setCorrectNum(correctCount);
                            if (currentPaper.getTotal() <= 0) {
                                if (currentPaper != null && currentPaper.getQuestions() != null) {
                                    currentPaper.setTotal(currentPaper.getQuestions().size());
                                }
                            }
                            submitPractise();
                            showPractiseResult(currentPaper);
                            reportQuestionTime();
                        }
                    }
                }
                break;
            case R.id.tv_repeat:
                // Repeat reloads in mode 0, which clears every choice and reshuffles answers
                // before setupPaperView shows page one again.
                loadPaper(currentPaper, 0);
                break;
            case R.id.tv_prectise_repeat:
                loadPaper(currentPaper, 0);
                break;
            case R.id.tv_prectise_back:
                onBackPressed();
                break;
            case R.id.tv_command:
                // Random papers and already-submitted papers open the answer dialog directly, with
                // a toast for the submitted case. Others must confirm submission first.
                if (currentPaper.isFromRandom()) {
                    showAnswerDialog(pagerAdapter.getPaper());
                } else if (currentPaper.isSubmited()) {
                    CommonUtil.showToast(this, R.string.main_paper_already_submit, 1000);
                    showAnswerDialog(pagerAdapter.getPaper());
                } else {
                    showSubmitDialog();
                }
                break;
        }
    }

    /**
     * Caches the fragment's views on first use, then lists the letters of every answer whose
     * isRight is TRUE. A null isRight is not listed here, though grading counts a chosen one as
     * right.
     */
    public void showCorrectAnswer(PaperQuestionFragment f, PaperQuestion question) {
        if (f.answerErrorLayout == null) f.answerErrorLayout = (RelativeLayout) f.getView().findViewById(R.id.ll_answer_error);
        if (f.answerView == null) f.answerView = (TextView) f.getView().findViewById(R.id.tv_the_answer);
        if (f.recyclerView == null) f.recyclerView = (RecyclerView) f.getView().findViewById(R.id.recyclerView);
        f.extraCount = 2;
        f.adapter.setAnswerState(2);
        String answerLetters = "";
        f.answerErrorLayout.setVisibility(View.VISIBLE);
        if (question != null && question.getAnswers() != null && question.getAnswers().size() > 0)
            for (int i = 0; i < question.getAnswers().size(); i++) {
                // Letters follow list position: 65 is 'A', so right answers at positions 0 and 2
                // build "A、C、", and the trailing separator is trimmed below to give "A、C".
                answerLetters += Boolean.TRUE.equals(question.getAnswers().get(i).getIsRight()) ? String.valueOf((char) (i + 65)) + "、" : "";
            }
        if (answerLetters != null && answerLetters.endsWith("、")) {
            answerLetters = answerLetters.substring(0, answerLetters.length() - 1);
        }
        f.answerView.setText(answerLetters);
    }

    /**
     * Looks up the fragment's correct-answer view once and keeps it on the fragment for later
     * calls.
     */
    public void hideCorrectHint(PaperQuestionFragment f) {
        if (f.correctAnswerView == null) f.correctAnswerView = (TextView) f.getView().findViewById(R.id.tv_answer_correct);
        f.correctAnswerView.setVisibility(View.GONE);
    }

    /**
     * Puts the fragment in the same extraCount and answer state that showCorrectAnswer uses, so
     * both outcomes leave the list in one state.
     */
    public void showCorrectHint(PaperQuestionFragment f) {
        if (f.correctAnswerView == null) f.correctAnswerView = (TextView) f.getView().findViewById(R.id.tv_answer_correct);
        f.correctAnswerView.setVisibility(View.VISIBLE);
        f.extraCount = 2;
        f.adapter.setAnswerState(2);
    }

    /**
     * Hides the wrong-answer panel, looking it up from the fragment's view the first time.
     */
    public void hideErrorHint(PaperQuestionFragment f) {
        if (f.answerErrorLayout == null) f.answerErrorLayout = (RelativeLayout) f.getView().findViewById(R.id.ll_answer_error);
        f.answerErrorLayout.setVisibility(View.GONE);
    }


    private void showSubmitDialog() {
        // Any dialog still registered under the tag is dismissed first, so repeated presses do not
        // stack confirmations.
        alertDialog = (EditDialogFragment) getSupportFragmentManager().findFragmentByTag("AlertDialogFragment");
        if (alertDialog != null)
            alertDialog.dismissAllowingStateLoss();
        alertDialog = EditDialogFragment
                .newInstance(getString(R.string.main_dlg_tips), getString(R.string.main_paper_submit_tips), getString(R.string.main_dlg_cancel), getString(R.string.main_dlg_submit));
        alertDialog.setActionListener(new ConfirmDialogListener() {

            @Override
            public void onPositive(DialogFragment dialog) {
                // Confirming is what submits the exam, since starting the countdown calls
                // submitExam.
                setCountdownRunning(true);
                dialog.dismissAllowingStateLoss();
            }

            @Override
            public void onNegative(DialogFragment dialog) {
                dialog.dismissAllowingStateLoss();
            }

            @Override
            public void onCancel() {

            }

        });
        alertDialog.show(getSupportFragmentManager(), "AlertDialogFragment");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleanup order: stop the timer, cancel the load task and any submission, drop the loading
        // dialog, and stop the executor from taking new work.
        if (chronometer != null) {
            chronometer.stop();
        }
        if (paperLoadTask != null && !paperLoadTask.isCancelled()) {
            paperLoadTask.cancel(true);
            paperLoadTask = null;
        }
        loadingHelper.dismissLoading();
        if (networkRequest != null && !networkRequest.isCanceled()) {
            networkRequest.cancel();
        }
        if (executor instanceof ExecutorService) {
            ((ExecutorService) executor).shutdown();
        }
        try {
            // Fails when initViews finished early and never registered the receiver; the exception
            // is swallowed.
            unregisterReceiver(answerReceiver);
        } catch (Exception e) {

        }
    }

    @Override
    public void onBackPressed() {
        // The caller gets the current paper back under the same key it was sent with. Result code
        // 12001 is used for exams and 12003 for every other type.
        if (paperType == 1) {
            setResult(12001, new Intent().putExtra("action_paper", currentPaper));
        } else {
            setResult(12003, new Intent().putExtra("action_paper", currentPaper));
        }
        super.onBackPressed();
    }

    /**
     * Prepares the paper off the main thread, then hands the result to the UI: mode 0 resets for a
     * new attempt and ends in setupPaperView; mode 1 grades and ends in showPaperResult.
     */
    public void loadPaper(final PaperObj paper, final int mode) {
        if (paperLoadTask != null && !paperLoadTask.isCancelled()) {
            paperLoadTask.cancel(true);
            paperLoadTask = null;
        }
        paperLoadTask = new LoadingTask<PaperObj>(getSupportFragmentManager(), null) {

            @Override
            protected PaperObj doInBackground(Object... objects) {
                try {
                    // An empty or missing paper yields null. showPaperResult returns early on
                    // null.
                    if (paper == null || paper.getQuestions() == null || paper.getQuestions().size() == 0) {
                        return null;
                    }
                    switch (mode) {
                        // Mode 0 clears correctness and every choice, then shuffles each
                        // question's answers in place so a new attempt sees a new order.
                        case 0:
                            paper.setCorrectNum(0);
                            for (PaperQuestion question : paper.getQuestions()) {
                                if (question == null) continue;
                                question.setCorrect(false);
                                List<PaperAnswer> answers = question.getAnswers();
                                if (answers != null && answers.size() != 0) {
                                    for (PaperAnswer answer : answers) {
                                        if (answer == null) continue;
                                        answer.setChoose(false);
                                    }
                                    Collections.shuffle(answers);
                                    question.setAnswers(answers);
                                }
                            }
                            break;
                        // Mode 1 regrades every question from scratch with the same single- and
                        // multi-choice rules as the practise path, after first resetting
                        // correctness to false.
                        case 1:
                            int correctCount = 0;
                            List<PaperQuestion> questions = paper.getQuestions();
                            if (questions != null) {
                                for (PaperQuestion question : questions) {
                                    if (question == null) continue;
                                    question.setCorrect(false);
                                    List<PaperAnswer> answers = question.getAnswers();
                                    if (answers != null && answers.size() != 0) {
                                        if (question.getType() != null && question.getType() == 1) {
                                            for (PaperAnswer answer : answers) {
                                                if (answer != null && answer.isChoose()) {
                                                    question.setCorrect(answer.getIsRight() == null ? true : answer.getIsRight());
                                                    break;
                                                }
                                            }
                                        } else {
                                            boolean isCorrect = false;
                                            for (PaperAnswer answer : answers) {
                                                if (answer != null) {
                                                    if (answer.getIsRight() != null) {
                                                        if (answer.getIsRight()) {
                                                            if (answer.isChoose()) {
                                                                isCorrect = true;
                                                            } else {
                                                                isCorrect = false;
                                                                break;
                                                            }
                                                        } else {
                                                            if (answer.isChoose()) {
                                                                isCorrect = false;
                                                                break;
                                                            }
                                                        }
                                                    } else {
                                                        if (answer.isChoose()) {
                                                            isCorrect = true;
                                                        }
                                                    }
                                                }
                                            }
                                            question.setCorrect(isCorrect);
                                        }
                                        // Only questions that have answers can add to the count;
                                        // questions without answers stay incorrect.
                                        if (question.isCorrect()) {
                                            correctCount++;
                                        }
                                    }
                                }
                            }
                            paper.setCorrectNum(correctCount);
                            // The chronometer was stopped by the caller before this task ran, so
                            // the recorded time is final.
                            paper.setTimeUsed("" + chronometer.getTime());
                            paper.setTotal(paper.getQuestions() != null ? paper.getQuestions().size() : 0);
                            if (paper.getTotal() == 0) {
                                paper.setSubmitMark("100");
                            } else {
                                // Integer percentage, rounded down: 7 correct out of 9 gives 700 /
                                // 9 = 77, stored as "77".
                                paper.setSubmitMark("" + (paper.getCorrectNum() * 100 / paper.getTotal()));
                            }
                            break;

                    }
                } catch (Exception e) {
                    // An exception is only printed, and the paper is still returned with whatever
                    // changes were made before it.
                    e.printStackTrace();
                }

                return paper;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
            }

            @Override
            protected void onPostExecute(PaperObj result) {
                super.onPostExecute(result);
                // Modes other than 0 and 1 return the paper unchanged and update no view.
                switch (mode) {
                    case 0:
                        setupPaperView(result);
                        break;
                    case 1:
                        showPaperResult(result);
                        break;
                }
            }
        };
        // The waiting message passed to the task depends on the mode; other modes get no message.
        switch (mode) {
            case 0:
                paperLoadTask.setMessage(getString(R.string.main_paper_pre_question_wait_tips));
                break;
            case 1:
                paperLoadTask.setMessage(getString(R.string.main_paper_score_wait_tips));
                break;
        }
        // The single-thread executor runs loads one after another, in the order they are started.
        paperLoadTask.executeOnExecutor(getExecutor(), "");
    }

    private Executor getExecutor() {
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
        return executor;
    }

    private void setupPaperView(final PaperObj paper) {
        // A fresh attempt stops any exam countdown and restarts the chronometer. The new reading
        // becomes the baseline for per-question time reports.
        setCountdownRunning(false);
        chronometer.restart();
        lastElapsedTime = chronometer.getTime();
        resultLayout.setVisibility(View.GONE);
        practiseResultLayout.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.VISIBLE);
        viewPager.setVisibility(View.VISIBLE);
        pagerAdapter.setPaper(paper);
        pagerAdapter.setFragmentMode(paperType);
        // Setting the adapter again makes the pager rebuild its pages for the newly prepared
        // paper, which the notify call alone might not do.
        viewPager.setAdapter(pagerAdapter);
        pagerAdapter.notifyDataSetChanged();
        viewPager.setCurrentItem(0);
        int count = paper.getQuestions().size();
        int digits = CommonUtil.getDigitCount(count);
        numberText.setText(String.format("%" + digits + "d", 1) + "/" + count);
        // For exams the first label depends on whether page one is also the last. Practise waits
        // disabled until the receiver enables checking.
        if (paperType == 1) {
            if (count == 1) {
                nextButton.setText(R.string.main_paper_next_step);
            } else {
                nextButton.setText(R.string.main_paper_next_question);
            }

        } else {
            nextButton.setText(R.string.main_paper_find_answer);
            nextButton.setEnabled(false);
        }
    }

    private void showPaperResult(final PaperObj paper) {
        // Shows the exam result panel in place of the pager. The time comes from the stopped
        // chronometer and the mark from grading.
        if (paper == null) return;
        resultLayout.setVisibility(View.VISIBLE);
        bottomLayout.setVisibility(View.GONE);
        viewPager.setVisibility(View.GONE);
        correctCountText.setText(paper.getCorrectNum() + "");
        pastTimeText.setText(TimeUtil.formatDurationZeroPad(chronometer.getTime()));
        if (paper.getSubmitMark() != null) {
            paperScoreText.setText(paper.getSubmitMark());
        } else {
            paperScoreText.setText("");
        }
    }

    private void showPractiseResult(final PaperObj paper) {
        if (paper == null) return;
        practiseResultLayout.setVisibility(View.VISIBLE);
        resultLayout.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.GONE);
        viewPager.setVisibility(View.GONE);
        prectiseCorrectCountText.setText("" + paper.getCorrectNum());
        // The score is the integer percentage of all questions: 8 of 10 gives 80. The best score
        // shows the stored submit mark with a percent sign, or "0%" when none is stored.
        prectisePaperScoreText.setText(paper.getCorrectNum() * 100 / paper.getQuestions().size() + "");
        if (!TextUtils.isEmpty(paper.getSubmitMark())) {
            prectiseBestScoreText.setText(paper.getSubmitMark() + "%");
        } else {
            prectiseBestScoreText.setText("0%");
        }
        // The best-score row is hidden until at least one practise has been counted in totalCount.
        findViewById(R.id.ll_best_score).setVisibility(paper.getTotalCount() <= 0 ? View.GONE : View.VISIBLE);
    }

    private void reportQuestionTime() {
        // Reports the time since the last report and moves the baseline even when nothing is sent.
        // Example: last 30000 and now 45000 reports 15000 for the current question.
        long reportTime = chronometer.getTime() - lastElapsedTime;
        lastElapsedTime = chronometer.getTime();
        PaperQuestion question = pagerAdapter.getQuestion(viewPager.getCurrentItem());
        if (question == null || TextUtils.isEmpty(question.getId())
                || currentPaper == null || TextUtils.isEmpty(currentPaper.getId())) {
            return;
        }
        StatisticsHelper.getInstance().trackExamDuration(question.getId(), currentPaper.getId(), reportTime);
    }

    /**
     * Chronometer reading at the last report or restart; reportQuestionTime subtracts it to get
     * per-question time.
     */
    long lastElapsedTime = 0;

    private void submitPractise() {
        // Any pending submission is cancelled first. Nothing is posted without a paper, a
        // signed-in user and both a uid and a company.
        if (networkRequest != null && !networkRequest.isCanceled()) {
            networkRequest.cancel();
        }
        User user = UserManager.getInstance().getUser();
        if (currentPaper == null || user == null || TextUtils.isEmpty(user.getUid()) || TextUtils.isEmpty(user.getCompany())) {
            return;
        }
        if (practiseSubmitJson == null) {
            practiseSubmitJson = new JSONObject();
        }
        try {
            practiseSubmitJson.put("company", user.getCompany());
            practiseSubmitJson.put("paper", currentPaper.getId());
            practiseSubmitJson.put("user", user.getUid());
            // Sent as a fraction, not a percent: 7 correct of 10 questions gives 0.7.
            practiseSubmitJson.put("correctRate", currentPaper.getCorrectNum() * 1.0 / currentPaper.getQuestions().size() * 1.0);
            practiseSubmitJson.put("correctCount", currentPaper.getCorrectNum());
        } catch (Exception e) {

        }
        UrlDeclaredJsonEntity entity = new UrlDeclaredJsonEntity() {
            JSONObject jsonObject = practiseSubmitJson;

            @Override
            protected int method() {
                return HttpMethod.POST;
            }

            @Override
            public String host() {
                return "submit_practise_url";
            }

            @Override
            public boolean isJsonObject() {
                return true;
            }
        };
        // On success the stored best is merged with this attempt: the rate is replaced when it is
        // not lower, and the mark becomes the larger of old and new percentages. Errors are only
        // logged.
        networkRequest = Network.getInstance().connect(entity, new NetworkListener.JsonListener() {
            @Override
            public void onSuccess(JSONObject data) {
                Log.i("gggggg", data.toString());
                if (currentPaper != null) {
                    if (currentPaper.getTotal() <= 0) {
                        currentPaper.setTotal(currentPaper.getQuestions().size());
                    }
                    // Example: stored mark "60" with rate 0.6 and a new 8 of 10 gives rate 0.8 and
                    // mark max(60, 80) = "80"; a new 5 of 10 fails both tests and leaves them
                    // unchanged.
                    if (!TextUtils.isEmpty(currentPaper.getSubmitMark()) && Integer.parseInt(currentPaper.getSubmitMark()) != 0) {
                        if (currentPaper.getCorrectNum() * 1.0 / currentPaper.getTotal() * 1.0 >= currentPaper.getCorrectRate()
                                || currentPaper.getCorrectNum() * 100 / currentPaper.getTotal() >= Integer.parseInt(currentPaper.getSubmitMark())) {
                            currentPaper.setCorrectRate((float) (currentPaper.getCorrectNum() * 1.0 / currentPaper.getTotal() * 1.0));
                            if (!TextUtils.isEmpty(currentPaper.getSubmitMark())) {
                                currentPaper.setSubmitMark(Integer.valueOf(currentPaper.getSubmitMark()) >= (currentPaper.getCorrectNum() * 100 / currentPaper.getTotal()) ?
                                        currentPaper.getSubmitMark() : ("" + (currentPaper.getCorrectNum() * 100 / currentPaper.getTotal())));
                            } else {
                                currentPaper.setSubmitMark("" + (currentPaper.getCorrectNum() * 100 / currentPaper.getTotal()));
                            }
                        }
                    } else {
                        // With no usable stored mark, this attempt's rate and percentage are
                        // stored directly.
                        currentPaper.setCorrectRate((float) (currentPaper.getCorrectNum() * 1.0 / currentPaper.getTotal() * 1.0));
                        if (!TextUtils.isEmpty(currentPaper.getSubmitMark())) {
                            currentPaper.setSubmitMark(Integer.valueOf(currentPaper.getSubmitMark()) >= (currentPaper.getCorrectNum() * 100 / currentPaper.getTotal()) ?
                                    currentPaper.getSubmitMark() : ("" + (currentPaper.getCorrectNum() * 100 / currentPaper.getTotal())));
                        } else {
                            currentPaper.setSubmitMark("" + (currentPaper.getCorrectNum() * 100 / currentPaper.getTotal()));
                        }
                    }
                }
                // The result is shown again with the updated best score before totalCount is
                // incremented, so the best-score row reflects the count from before this attempt.
                showPractiseResult(currentPaper);
                currentPaper.setTotalCount(currentPaper.getTotalCount() + 1);
            }

            @Override
            public void onError(NetworkError error) {
                Log.i("gggggg", error.toString());
            }
        });
    }

    private void submitExam() {
        // Shares the request field and preconditions with submitPractise. It posts the graded
        // totals from loadPaper mode 1 plus each question's chosen answer ids.
        if (networkRequest != null && !networkRequest.isCanceled()) {
            networkRequest.cancel();
        }
        User user = UserManager.getInstance().getUser();
        if (currentPaper == null || user == null || TextUtils.isEmpty(user.getUid()) || TextUtils.isEmpty(user.getCompany())) {
            return;
        }
        if (examSubmitJson == null) {
            examSubmitJson = new JSONObject();
        }
        try {
            examSubmitJson.put("company", user.getCompany());
            examSubmitJson.put("user", user.getUid());
            examSubmitJson.put("paper", currentPaper.getId());
            examSubmitJson.put("timeUsed", currentPaper.getTimeUsed());
            examSubmitJson.put("mark", currentPaper.getSubmitMark());
            examSubmitJson.put("score", currentPaper.getCorrectNum());
            examSubmitJson.put("total", currentPaper.getTotal());
            // Each question with answers becomes {question: id, answers: [chosen ids]}; unanswered
            // questions send an empty array and questions without answers are left out.
            JSONArray ars = new JSONArray();
            for (PaperQuestion question : currentPaper.getQuestions()) {
                if (question == null) continue;
                List<PaperAnswer> answers = question.getAnswers();
                if (answers != null && answers.size() != 0) {
                    JSONObject questionJson = new JSONObject();
                    JSONArray as = new JSONArray();
                    for (PaperAnswer answer : answers) {
                        if (answer != null && answer.isChoose()) {
                            as.put(answer.getId());
                        }
                    }
                    questionJson.put("question", question.getId());
                    questionJson.put("answers", as);
                    ars.put(questionJson);
                }
            }
            examSubmitJson.put("answers", ars);
            UrlDeclaredJsonEntity entity = new UrlDeclaredJsonEntity() {
                JSONObject jsonObject = examSubmitJson;

                @Override
                protected int method() {
                    return HttpMethod.POST;
                }

                @Override
                public String host() {
                    return "submit_exam_url";
                }

                @Override
                public boolean isJsonObject() {
                    return true;
                }
            };
            networkRequest = Network.getInstance().connect(entity, new NetworkListener.JsonListener() {
                @Override
                public void onSuccess(JSONObject data) {
                    loadingHelper.dismissLoading();
                    try {
                        // A missing code reads as -1 and counts as failure. Only code 0 marks the
                        // paper submitted, stops the countdown and opens the answer dialog; server
                        // text, or a fallback string, is toasted either way.
                        int statusCode = data.optInt("code", -1);
                        String statusMsg = data.optString("message");
                        if (statusCode == 0) {
                            if (TextUtils.isEmpty(statusMsg)) {
                                statusMsg = getString(R.string.main_net_success);
                            }
                            setCountdownRunning(false);
                            commandText.setText(R.string.main_paper_submit_find_answer);
                            currentPaper.setScore(currentPaper.getCorrectNum());
                            currentPaper.setSubmited(true);
                            CommonUtil.showToast(PaperActivity.this, statusMsg, 1000);
                            showAnswerDialog(pagerAdapter.getPaper());
                        } else {
                            if (TextUtils.isEmpty(statusMsg)) {
                                statusMsg = getString(R.string.main_net_fail);
                            }
                            CommonUtil.showToast(PaperActivity.this, statusMsg, 1000);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        CommonUtil.showToast(PaperActivity.this, getString(R.string.main_net_operate_exception), 1000);
                    }
                }

                @Override
                public void onError(NetworkError error) {
                    loadingHelper.dismissLoading();
                    // Server, timeout and other errors each get their own toast. The countdown
                    // keeps running until it completes.
                    if (error instanceof NetworkServerError) {
                        CommonUtil.showToast(getActivity(), getString(R.string.main_net_server_err), 1000);
                    } else if (error instanceof NetworkTimeoutError) {
                        CommonUtil.showToast(getActivity(), getString(R.string.main_net_timeout), 1000);
                    } else {
                        CommonUtil.showToast(getActivity(), getString(R.string.main_net_connect_err), 1000);
                    }
                }
            });
            // The loading dialog is linked to the request that just started, after connect has set
            // networkRequest.
            loadingHelper.showLoading(commitRequestTag, null, networkRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void showAnswerDialog(PaperObj paper) {
        // Any earlier answer dialog is dismissed so that only one is shown. An exception from show
        // is printed instead of ending the activity.
        dismissAnswerDialog();
        answerDialog = PaperDialogFragment.newInstance(paper);
        answerDialog.setCancelable(true);
        try {
            answerDialog.show(getSupportFragmentManager(), answerDialogTag);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void dismissAnswerDialog() {
        // Skips dialogs that were never shown or are already removed, and allows state loss so it
        // can run after state is saved.
        if (answerDialog != null && answerDialog.isAdded()) {
            answerDialog.dismissAllowingStateLoss();
        }
    }

    /**
     * Only practise papers react. The broadcast's flag turns the button on or off, and either way
     * returns the stage to 1 with the "find answer" label.
     */
    BroadcastReceiver answerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null) return;
            if (intent.getAction().equals("type_broadcast_prectise")) {
                if (paperType == 2) {
                    if (intent.getBooleanExtra("broadcast_is_can_submit", false)) {
                        nextButton.setEnabled(true);
                        nextButton.setText(getString(R.string.main_paper_find_answer));
                        practiseStage = 1;
                    } else {
                        nextButton.setEnabled(false);
                        nextButton.setText(getString(R.string.main_paper_find_answer));
                        practiseStage = 1;
                    }
                }
            }
        }
    };
}
