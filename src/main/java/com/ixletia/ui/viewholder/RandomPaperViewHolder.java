/*
 * Shows one stored random paper in a row_random_test row and routes its two taps to PaperListener.
 * The start view calls onRandomPaperSelected and the delete icon calls onRandomPaperUpdated, each
 * with the item last given to bind. bind writes the creation time, a title built from the paper's
 * title (or a default string) followed by its id, and an optional question count.
 */
package com.ixletia.ui.viewholder;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixletia.R;
import com.ixletia.ui.listener.PaperListener;

import greendao.robot.RandomPaper;
import utils.TimeUtil;

public class RandomPaperViewHolder extends BaseViewHolder implements
        OnClickListener {
    private TextView titleView;
    private TextView dateView;
    private TextView startButton;
    private ImageView deleteIcon;
    PaperListener listener;
    RandomPaper randomPaper;

    public RandomPaperViewHolder(ViewGroup parent,
            PaperListener listener) {
        super(LayoutInflater.from(parent.getContext()).inflate(
                R.layout.row_random_test, parent, false));
        this.listener = listener;
        titleView = (TextView) itemView.findViewById(R.id.tv_name);
        dateView = (TextView) itemView.findViewById(R.id.tv_date);
        deleteIcon = (ImageView) itemView.findViewById(R.id.iv_del);
        startButton = (TextView) itemView.findViewById(R.id.tv_start);
        deleteIcon.setOnClickListener(this);
        startButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == startButton) {
            if (listener != null) {
                listener.onRandomPaperSelected(randomPaper);
            }
        } else if (v == deleteIcon) {
            if (listener != null) {
                listener.onRandomPaperUpdated(randomPaper);
            }
        }
    }

    public void bind(RandomPaper randomPaper) {
        this.randomPaper = randomPaper;
        if (randomPaper != null) {
            startButton.setVisibility(View.VISIBLE);
            // A null or non-positive createTime leaves the date blank instead of formatting it.
            if (randomPaper.getCreateTime() != null
                    && randomPaper.getCreateTime() > 0) {
                dateView.setText(TimeUtil.formatDateDot(randomPaper
                        .getCreateTime().longValue()));
            } else {
                dateView.setText("");
            }
            // The id is always appended to the title, so title "Mock" with id 7 gives "Mock7".
            // With no title, the main_paper_random_name string comes before the id.
            if (TextUtils.isEmpty(randomPaper.getTitle())) {
                titleView.setText(getString(R.string.main_paper_random_name) + randomPaper.getId());
            } else {
                titleView.setText(randomPaper.getTitle() + randomPaper.getId());
            }
            // The count suffix is appended only when the count is above 0, after the title and id.
            if (randomPaper.getCount() != null
                    && randomPaper.getCount().intValue() > 0) {
                titleView.append(formatString(
                        R.string.main_paper_random_question_count_format,
                        randomPaper.getCount()));
            }
        } else {
            // For a null item, the start button is hidden and both texts are blanked. The delete
            // icon stays visible and still calls the listener, passing null.
            startButton.setVisibility(View.GONE);
            dateView.setText("");
            titleView.setText("");
        }
    }
}
