package com.ixletia.ui.viewholder;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixletia.R;
import com.ixletia.bean.VoteUser;

/**
 * Text row in a vote result list, showing an answer and, for some types, the voter's name. type is
 * fixed per holder and picks the layout. bind sets the content margins, texts and the bottom
 * divider.
 */
public class VoteUserViewHolder2 extends BaseViewHolder {

    TextView contentText;
    TextView nameText;
    View lineView;
    /**
     * 1 hides the name and uses even side margins; any other value shows the name.
     */
    int type;

    public VoteUserViewHolder2(ViewGroup parent, int type) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_textview, parent, false));
        contentText = (TextView) itemView.findViewById(R.id.tv_content);
        nameText = (TextView) itemView.findViewById(R.id.tv_name);

        lineView = itemView.findViewById(R.id.line);
        this.type = type;
    }

    public void bind(VoteUser user, boolean isEnd) {
        if (user != null) {
            // isEnd hides the divider on the last row.
            if (isEnd) {
                lineView.setVisibility(View.GONE);
            } else {
                lineView.setVisibility(View.VISIBLE);
            }
            if (type == 1) {
                nameText.setVisibility(View.GONE);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) contentText.getLayoutParams();
                // Type 1 has no name column, so the content gets x30 margins on both sides.
                layoutParams.setMargins((int)itemView.getContext().getResources().getDimension(R.dimen.x30),(int)itemView.getContext().getResources().getDimension(R.dimen.y30),(int)itemView.getContext().getResources().getDimension(R.dimen.x30),(int)itemView.getContext().getResources().getDimension(R.dimen.y30));
                contentText.setLayoutParams(layoutParams);
                // Empty input clears whatever text a recycled row last showed.
                if (!TextUtils.isEmpty(user.getInput())) {
                    contentText.setText(user.getInput());
                } else {
                    contentText.setText("");
                }
            } else {
                nameText.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) contentText.getLayoutParams();
                // Other types use a right margin of x280 to leave space for the name column.
                layoutParams.setMargins((int)itemView.getContext().getResources().getDimension(R.dimen.x30),(int)itemView.getContext().getResources().getDimension(R.dimen.y30),(int)itemView.getContext().getResources().getDimension(R.dimen.x280),(int)itemView.getContext().getResources().getDimension(R.dimen.y30));
                contentText.setLayoutParams(layoutParams);
                if (!TextUtils.isEmpty(user.getInput())) {
                    contentText.setText(user.getInput());
                } else {
                    contentText.setText("");
                }
                // Empty names are likewise cleared.
                if (!TextUtils.isEmpty(user.getUserName())) {
                    nameText.setText(user.getUserName());
                } else {
                    nameText.setText("");
                }
            }
        } else {
            // A null user clears both texts, but the divider and margins keep their last values.
            nameText.setText("");
            contentText.setText("");
        }
    }

}
