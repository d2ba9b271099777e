/*
 * Holds the views of one paid-record row and fills them from a PartyPay in bind(). Taps on the
 * delete text go to a PartyPayClickListener, which receives the record bound most recently. The
 * constructor sets the delete text's visibility once for each holder, and bind() never changes it.
 * A delete tap before the first bind(), or after bind(null), hands the listener null.
 */
package com.ixletia.ui.view.unionPay;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixletia.R;
import com.ixletia.ui.view.unionPay.bean.PartyPay;

import utils.TimeUtil;

public class PaidPayViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    TextView costText;
    TextView monthText;
    TextView timeText;
    TextView methodText;
    TextView instructionText;
    View dividerLine;
    TextView monthTwoText;
    TextView chargeText;
    TextView deleteButton;
    RelativeLayout chargeLayout;
    View dividerLine1;
    boolean showDelete;

    /**
     * Record from the last bind() call, read by onClick(); it is null before the first bind and
     * after bind(null).
     */
    PartyPay partyPay;
    /**
     * May be null; onClick() then ignores delete taps.
     */
    PartyPayClickListener listener;

    public PaidPayViewHolder(ViewGroup parent, PartyPayClickListener c, boolean _showDelete) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_party_pay_yes, parent, false));
        costText = (TextView) itemView.findViewById(R.id.tv_cost);
        monthText = (TextView) itemView.findViewById(R.id.tv_month);
        timeText = (TextView) itemView.findViewById(R.id.tv_time);
        methodText = (TextView) itemView.findViewById(R.id.tv_method);
        instructionText = (TextView) itemView.findViewById(R.id.tv_instruction);
        dividerLine = itemView.findViewById(R.id.line);
        monthTwoText = (TextView) itemView.findViewById(R.id.tv_month_two);
        chargeText = (TextView) itemView.findViewById(R.id.tv_charge);
        deleteButton = (TextView) itemView.findViewById(R.id.tv_del);
        chargeLayout = (RelativeLayout) itemView.findViewById(R.id.rl_charge);
        dividerLine1 = itemView.findViewById(R.id.line1);

        // Only the delete text gets this holder as its click listener, so onClick() acts on
        // nothing else.
        deleteButton.setOnClickListener(this);
        // The second month line is always shown; bind() only changes its text and never hides it.
        monthTwoText.setVisibility(View.VISIBLE);
        showDelete = _showDelete;
        if(_showDelete){
            deleteButton.setVisibility(View.VISIBLE);
        }else{
            deleteButton.setVisibility(View.GONE);
        }
        listener = c;
    }

    @Override
    public void onClick(View v) {
        if(v==deleteButton){
            if(listener!=null) listener.onClick(partyPay);
        }
    }

    public void bind(PartyPay _partyPay, boolean isHeader) {
        partyPay = _partyPay;
        if (partyPay != null) {
            // A negative amount blanks the text. Zero and above show the real-paid label followed
            // by "¥" and the amount, so an amount of 50 reads label + "¥50".
            if (partyPay.getApAmount() >= 0) {
                costText.setText(itemView.getContext().getString(R.string.main_party_real) + "¥" + partyPay.getApAmount());
            } else {
                costText.setText("");
            }
            // The charge row and the line1 divider appear only when an audit user name exists;
            // otherwise both are hidden and chargeText keeps whatever it held.
            if(TextUtils.isEmpty(partyPay.getAuditUserName())){
                dividerLine1.setVisibility(View.GONE);
                chargeLayout.setVisibility(View.GONE);
            }else{
                dividerLine1.setVisibility(View.VISIBLE);
                chargeLayout.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(partyPay.getAuditUserName())) {
                    chargeText.setText(itemView.getContext().getString(R.string.main_party_member_pay_charge_people) + partyPay.getAuditUserName());
                }else{
                    chargeText.setText("");
                }
            }

            // The user name goes into monthText; a null or empty name clears it.
            if (!TextUtils.isEmpty(partyPay.getUserName())) {
                monthText.setText(partyPay.getUserName());
            }else{
                monthText.setText("");
            }
            // A negative pay time blanks the text, while 0 is still formatted through TimeUtil.
            if (partyPay.getPayTime() >= 0) {
                timeText.setText(TimeUtil.formatDateMinute(partyPay.getPayTime()));
            }else{
                timeText.setText("");
            }

            // Pay mode 1 and pay mode 2 each get their own label, and every other value, including
            // 0, gets the other-pay label.
            if (partyPay.getPayMode() == 1) {
                methodText.setText(itemView.getContext().getString(R.string.main_party_member_union_pay));
            } else if (partyPay.getPayMode() == 2) {
                methodText.setText(itemView.getContext().getString(R.string.main_party_member_money_pay));
            } else {
                methodText.setText(itemView.getContext().getString(R.string.main_party_member_other_pay));
            }
            // Pay type 1 hides the instruction and shows the pay cycle plus a suffix. Pay type 2
            // shows the instruction formatted with getAdditionalDesc() and the overpay label. Any
            // other type leaves both views as a recycled row last set them.
            if (partyPay.getPayType() == 1) {
                instructionText.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(partyPay.getPayCycle())) {
                    monthTwoText.setText(partyPay.getPayCycle() + itemView.getContext().getString(R.string.main_party_pay));
                } else {
                    monthTwoText.setText("");
                }
            } else if (partyPay.getPayType() == 2) {
                instructionText.setVisibility(View.VISIBLE);
                instructionText.setText(itemView.getContext().getString(R.string.main_study_event_instruction, partyPay.getAdditionalDesc()));
                monthTwoText.setText(itemView.getContext().getString(R.string.main_party_member_overpay));
            }
            // A header row gets a white divider, and every other row gets the group background
            // color.
            if (isHeader) {
                dividerLine.setBackgroundColor(itemView.getContext().getResources().getColor(R.color.white));
            } else {
                dividerLine.setBackgroundColor(itemView.getContext().getResources().getColor(R.color.background_group));
            }
        }else {
            // A null record blanks the texts and hides the instruction and the charge row. Both
            // dividers keep their previous color and visibility.
            instructionText.setVisibility(View.GONE);
            monthText.setText("");
            costText.setText("");
            timeText.setText("");
            methodText.setText("");
            monthTwoText.setText("");
            chargeLayout.setVisibility(View.GONE);
        }
    }

}
