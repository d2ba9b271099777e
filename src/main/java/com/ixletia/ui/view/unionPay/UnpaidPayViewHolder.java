/*
 * Holds the views of one unpaid-record row and fills them from a PartyPay in bind(): the amount
 * due, a pay-cycle or overpay label, and an optional instruction. A tap on the pay text hands the
 * record bound most recently to the SelectListener, which receives null if bind() has not yet been
 * called or was called with null.
 */
package com.ixletia.ui.view.unionPay;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixletia.R;
import com.ixletia.ui.listener.SelectListener;
import com.ixletia.ui.view.unionPay.bean.PartyPay;

public class UnpaidPayViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    TextView costText;
    TextView monthText;
    TextView payButton;
    TextView instructionText;
    View dividerLine;

    /**
     * Record from the last bind() call, handed to the listener by onClick().
     */
    PartyPay partyPay;
    SelectListener listener;

    public UnpaidPayViewHolder(ViewGroup parent,SelectListener l) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_party_pay_no, parent, false));

        costText = (TextView) itemView.findViewById(R.id.tv_cost);
        monthText = (TextView) itemView.findViewById(R.id.tv_month);
        payButton = (TextView) itemView.findViewById(R.id.tv_pay);
        instructionText = (TextView) itemView.findViewById(R.id.tv_instruction);
        dividerLine = itemView.findViewById(R.id.line);
        // Only the pay text is wired to this holder, and the listener may be null, in which case
        // taps are ignored.
        payButton.setOnClickListener(this);
        listener = l;
    }

    @Override
    public void onClick(View v) {
        if(v == payButton){
            if(listener!=null){
                listener.onSelect(partyPay);
            }
        }
    }

    public void bind(PartyPay _partyPay, boolean isHeader) {
        partyPay = _partyPay;
        if(partyPay!=null){
            // A negative amount due blanks the text; otherwise the must-pay label is followed by
            // "¥" and the amount, so 30 reads label + "¥30".
            if (partyPay.getArAmount() >= 0) {
                costText.setText(itemView.getContext().getString(R.string.main_party_must) + "¥" + partyPay.getArAmount());
            }else{
                costText.setText("");
            }
            // Pay type 1 shows the cycle plus a suffix and hides the instruction. Type 2 shows the
            // overpay label and the instruction built from getAdditionalDesc(). Other types leave
            // both views as they were.
            if (partyPay.getPayType() == 1) {
                instructionText.setVisibility(View.GONE);
                if(!TextUtils.isEmpty(partyPay.getPayCycle())){
                    monthText.setText(partyPay.getPayCycle() + itemView.getContext().getString(R.string.main_party_pay));
                }else{
                    monthText.setText("");
                }

            } else if (partyPay.getPayType() == 2) {
                instructionText.setVisibility(View.VISIBLE);
                instructionText.setText(itemView.getContext().getString(R.string.main_study_event_instruction, partyPay.getAdditionalDesc()));
                monthText.setText(itemView.getContext().getString(R.string.main_party_member_overpay));
            }
            // A header row hides its divider instead of recoloring it as the paid row does.
            if(isHeader){
                dividerLine.setVisibility(View.GONE);
            }else{
                dividerLine.setVisibility(View.VISIBLE);
            }
        }else{
            // A null record clears the texts and hides the instruction, while the divider keeps
            // its previous visibility.
            instructionText.setVisibility(View.GONE);
            monthText.setText("");
            costText.setText("");
        }

    }

}
