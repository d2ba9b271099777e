/*
 * Shows one paper question's answers in a vertical list and keeps their chosen flags in step with
 * taps. newInstance packs the question and a mode number into the arguments, and onViewCreated
 * unpacks them, builds the adapter and attaches a selection listener. Question type 1 allows a
 * single choice; any other non-null type allows several. In mode 2 the listener also counts chosen
 * answers and broadcasts whether submission is possible. Choices are written onto the PaperAnswer
 * objects of the question the adapter was given, so a data-set refresh redraws them.
 */
package com.ixletia.ui.view.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixletia.R;
import com.ixletia.app.BaseFragment;
import com.ixletia.ui.adapter.PaperQuestionAdapter;
import com.ixletia.ui.listener.SelectListener;

import greendao.robot.PaperAnswer;
import greendao.robot.PaperQuestion;

public class PaperQuestionFragment extends BaseFragment {

    RecyclerView recyclerView;
    RelativeLayout answerErrorLayout;
    PaperQuestionAdapter adapter;
    PaperQuestion question;
    int type;
    TextView correctAnswerView, answerView;
    String answerText = "";
    int chosenCount = 0;//选中个数
    int extraCount = 0;
    public PaperQuestionFragment() {
    }

    /**
     * The question travels as a Serializable argument, so the fragment rebuilds its state from
     * arguments rather than from fields.
     */
    public static PaperQuestionFragment newInstance(PaperQuestion question, int type) {
        PaperQuestionFragment paperQuestionFragment = new PaperQuestionFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("question", question);
        bundle.putInt("args_type", type);
        paperQuestionFragment.setArguments(bundle);
        return paperQuestionFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.page_question, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        answerErrorLayout = (RelativeLayout) view.findViewById(R.id.ll_answer_error);
        correctAnswerView = (TextView) view.findViewById(R.id.tv_answer_correct);
        answerView = (TextView) view.findViewById(R.id.tv_the_answer);

        // Without arguments the fragment shows an empty question in mode 0, and no listener is
        // attached.
        Bundle bundle = getArguments();
        if (bundle != null) {
            question = (PaperQuestion) bundle.getSerializable("question");
            type = (int) bundle.get("args_type");
        } else {
            question = null;
            type = 0;
        }
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new PaperQuestionAdapter();
        // The adapter gets the same question object the listeners modify, so their changes to the
        // answers appear after notifyDataSetChanged.
        adapter.setQuestion(question);
        recyclerView.setAdapter(adapter);
        if (question != null) {
            if (type == 2) {//只有答题了才可以提交
                // A question whose type is null gets no listener, so taps on it change nothing.
                if (question.getType() != null) {
                    adapter.setListener(new SelectListener<PaperAnswer>() {
                        @Override
                        public void onSelect(PaperAnswer t) {
                            Log.i("mmmmmmm", t.toString());
                            chosenCount = 0;//先清零，在重新计算
                            if (t != null && question != null && question.getAnswers() != null && question.getAnswers().size() > 0) {
                                // The tapped answer takes the flag carried by t and every other
                                // answer is cleared. Example: A is chosen and B is tapped as
                                // chosen, giving A false, B true and a count of 1; tapping B again
                                // unchosen gives a count of 0.
                                if (question.getType() == 1) {//单选只能选中一个
                                    for (PaperAnswer answer : question.getAnswers()) {
                                        // Answers are matched by id using equals, not by object
                                        // identity, so t may be a different instance from the list
                                        // entry.
                                        if (answer.getId().equals(t.getId())) {
                                            answer.setChoose(t.isChoose());
                                        } else {
                                            answer.setChoose(false);
                                        }
                                        if (answer.isChoose()) {
                                            chosenCount++;
                                        }
                                    }
                                } else {//多选可以选择多个
                                    // Only the tapped answer changes, and the count covers every
                                    // chosen answer. Example: A is chosen and C is tapped as
                                    // chosen, so A and C are chosen and the count is 2.
                                    for (PaperAnswer answer : question.getAnswers()) {
                                        if (answer.getId().equals(t.getId())) {
                                            answer.setChoose(t.isChoose());
                                        }
                                        if (answer.isChoose()) {
                                            chosenCount++;
                                        }
                                    }
                                }
                                // A system-wide broadcast with the "type_broadcast_prectise"
                                // action is sent on every tap: its submit flag is true when at
                                // least one answer is chosen, false otherwise.
                                if (chosenCount > 0) {
                                    Intent intent = new Intent("type_broadcast_prectise");
                                    intent.putExtra("broadcast_is_can_submit", true);
                                    getContext().sendBroadcast(intent);
                                } else {
                                    Intent intent = new Intent("type_broadcast_prectise");
                                    intent.putExtra("broadcast_is_can_submit", false);
                                    getContext().sendBroadcast(intent);
                                }
                                // The list is redrawn after each tap so the cleared answers in
                                // single-choice mode disappear from view.
                                adapter.notifyDataSetChanged();
                            }
                        }
                    });
                }
            } else {
                // Outside mode 2 the same selection rules apply, but nothing is counted or
                // broadcast.
                if (question.getType() != null) {
                    adapter.setListener(new SelectListener<PaperAnswer>() {
                        @Override
                        public void onSelect(PaperAnswer t) {
                            if (t != null && question != null && question.getAnswers() != null && question.getAnswers().size() > 0) {
                                if (question.getType() == 1) {//单选只能选中一个
                                    for (PaperAnswer answer : question.getAnswers()) {
                                        if (answer.getId().equals(t.getId())) {
                                            answer.setChoose(t.isChoose());
                                        } else {
                                            answer.setChoose(false);
                                        }
                                    }
                                } else {//多选可以选择多个
                                    for (PaperAnswer answer : question.getAnswers()) {
                                        if (answer.getId().equals(t.getId())) {
                                            answer.setChoose(t.isChoose());
                                        }
                                    }
                                }
                                adapter.notifyDataSetChanged();
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * onResume, onPause and onDestroyView only call through to the superclass and keep no state of
     * their own.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
