/*
 * Draws one answer bubble in the online talk list: the answer entries go into a nested vertical
 * list, and a bottom bar asks whether the answer helped. The bar has three looks, picked by the
 * talk's solve type: a single grey "solved" pill, a single grey "unsolved" pill, or separate yes
 * and no buttons. A yes or no tap writes the new solve type back into the talk object before
 * calling the caller's listener. That order means a later rebind draws the answered state and
 * further taps are ignored.
 */
package com.ixletia.ui.viewholder;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixletia.R;
import com.ixletia.bean.OnLineTalkBean;
import com.ixletia.bean.OnlineTalkCommonQuestionBean;
import com.ixletia.ui.adapter.CommonQuestionAdapter;

import java.util.List;

import utils.DensityUtils;

public class AnswerViewHolder2 extends RecyclerView.ViewHolder {

    RecyclerView answerView;
    CommonQuestionAdapter answerAdapter;
    TextView yesText;
    TextView noText;
    LinearLayout yesLayout;
    LinearLayout noLayout;

    public AnswerViewHolder2(ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_online_talk_answer, parent, false));
        answerView = (RecyclerView) itemView.findViewById(R.id.rv_answer);
        yesText = (TextView) itemView.findViewById(R.id.tv_bottom_yes);
        noText = (TextView) itemView.findViewById(R.id.tv_bottom_no);
        yesLayout = (LinearLayout) itemView.findViewById(R.id.ll_bottom_yes);
        noLayout = (LinearLayout) itemView.findViewById(R.id.ll_bottom_no);
    }

    /**
     * Called on every bind, so all layout, background and icon values below are set again each
     * time; a recycled row then never keeps the previous talk's bar.
     */
    public void bind(final OnLineTalkBean talk, final View.OnClickListener yesListener, final View.OnClickListener noListener) {
        List<OnlineTalkCommonQuestionBean.DataBean> answerList = talk.getAnswerList();
        // Stops the nested list from taking focus away from the outer list.
        answerView.setFocusable(false);
        answerView.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.VERTICAL, false));
        // A new adapter is built per bind around the talk's answer list, so nothing from the last
        // bound talk survives.
        answerAdapter = new CommonQuestionAdapter(answerList);
        answerView.setAdapter(answerAdapter);
        // 666: answered as solved, 777: answered as unsolved, anything else: not answered yet
        if (talk.getAnswerListSolveType() == 666) {
            yesText.setText("已解决");
            // The single answered pill is widened to 110 dp because it holds an icon plus text,
            // against 56 dp for a plain yes button.
            yesLayout.getLayoutParams().width = DensityUtils.dip2px(itemView.getContext(), 110);
            yesText.setCompoundDrawablePadding(20);
            yesText.setCompoundDrawablesWithIntrinsicBounds(itemView.getContext().getResources().getDrawable(R.drawable.icon_online_talk_solve), null, null, null);
            yesLayout.setBackground(itemView.getResources().getDrawable(R.drawable.shape_online_talk_bottom_gray));
            noLayout.setVisibility(View.GONE);
        } else if (talk.getAnswerListSolveType() == 777) {
            yesText.setText("未解决");
            yesText.setCompoundDrawablePadding(20);
            yesLayout.getLayoutParams().width = DensityUtils.dip2px(itemView.getContext(), 110);
            yesText.setCompoundDrawablesWithIntrinsicBounds(itemView.getContext().getResources().getDrawable(R.drawable.icon_online_talk_unsolve), null, null, null);
            yesLayout.setBackground(itemView.getResources().getDrawable(R.drawable.shape_online_talk_bottom_gray));
            yesLayout.setVisibility(View.VISIBLE);
            noLayout.setVisibility(View.GONE);
        } else {
            // Not answered yet: plain yes and no buttons on a white background, with any icon left
            // from an answered state removed.
            yesText.setText("是");
            noText.setText("否");
            yesLayout.setBackground(itemView.getResources().getDrawable(R.drawable.shape_online_talk_bottom_white));
            yesLayout.getLayoutParams().width = DensityUtils.dip2px(itemView.getContext(), 56);
            yesText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            yesLayout.setVisibility(View.VISIBLE);
            noLayout.setVisibility(View.VISIBLE);
        }

        // The listeners close over this talk, so a tap always acts on the talk bound last.
        yesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Once the talk holds either answered code, taps do nothing, so an answer is sent
                // at most once per talk object.
                if (talk.getAnswerListSolveType() == 666 || talk.getAnswerListSolveType() == 777) {
                    return;
                }

                // The state is written before the callback so the caller can refresh the row and
                // see the solved look.
                talk.setAnswerListSolveType(666);
                yesListener.onClick(v);
            }
        });
        noLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (talk.getAnswerListSolveType() == 666 || talk.getAnswerListSolveType() == 777) {
                    return;
                }

                // Same as the yes path, but records the unsolved code 777.
                talk.setAnswerListSolveType(777);
                noListener.onClick(v);
            }
        });
    }

}
