/*
 * Fills one payment-record row from a PartyPay with the amount, the payment time, a payment-mode
 * label, a cycle or extra-description text, and a divider line. The constructor inflates the row
 * layout, and the field initializers look up its child views once. That leaves bindData only
 * setting text and visibility, so it can run again each time the holder is reused for another
 * record.
 */
package com.ixletia.ui.view.unionPay;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixletia.R;
import com.ixletia.ui.view.unionPay.bean.PartyPay;

import utils.TimeUtil;

public class PaidViewHolder extends RecyclerView.ViewHolder{

    /**
     * Field initializers run after super() has stored the inflated row in itemView, so these
     * lookups find the row's own views.
     */
    TextView costView = itemView.findViewById(R.id.tv_cost);
    TextView monthView = itemView.findViewById(R.id.tv_month);
    TextView timeView = itemView.findViewById(R.id.tv_time);
    TextView methodView = itemView.findViewById(R.id.tv_method);
    TextView instructionView = itemView.findViewById(R.id.tv_instruction);
    View lineView = itemView.findViewById(R.id.line);
    public PaidViewHolder(ViewGroup parent){
        super(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_party_pay_yes,parent,false));
    }

    public void bindData(PartyPay payBean, boolean isLast){
        if(payBean!=null){
            // A negative amount or time counts as absent and clears the text, while zero still
            // shows; e.g. amount 0 gives the real-amount label followed by "¥0".
            if(payBean.getApAmount()>=0){
                costView.setText(itemView.getContext().getString(R.string.main_party_real)+"¥"+payBean.getApAmount());
            }else{
                costView.setText("");
            }
            if(payBean.getPayTime()>=0){
                timeView.setText(TimeUtil.formatDateMinute(payBean.getPayTime()));
            }else{
                timeView.setText("");
            }


            // Modes 1 and 2 each pick their own label, and any other value, including 0, gets the
            // generic third label.
            if(payBean.getPayMode()== 1){
                methodView.setText(itemView.getContext().getString(R.string.main_party_member_union_pay));
            }else if(payBean.getPayMode()==2){
                methodView.setText(itemView.getContext().getString(R.string.main_party_member_money_pay));
            }else{
                methodView.setText(itemView.getContext().getString(R.string.main_party_member_other_pay));
            }

            // Type 1 shows the cycle with a suffix and hides the instruction. Type 2 shows the
            // instruction, with additionalDesc passed as the format argument, and a fixed month
            // label.
            if(payBean.getPayType() == 1){
                instructionView.setVisibility(View.GONE);
                if(!TextUtils.isEmpty(payBean.getPayCycle())){
                    monthView.setText(payBean.getPayCycle()+itemView.getContext().getString(R.string.main_party_pay));
                }else{
                    monthView.setText("");
                }
            }else if(payBean.getPayType() == 2){
                instructionView.setVisibility(View.VISIBLE);
                instructionView.setText(itemView.getContext().getString(R.string.main_study_event_instruction,payBean.getAdditionalDesc()));
                monthView.setText(itemView.getContext().getString(R.string.main_party_member_overpay));
            }
            // The last row hides its divider so that no line trails under the list.
            if(isLast){
                lineView.setVisibility(View.GONE);
            }else{
                lineView.setVisibility(View.VISIBLE);
            }
        }else{
            // A null record clears every text view and hides the instruction.
            instructionView.setVisibility(View.GONE);
            monthView.setText("");
            costView.setText("");
            timeView.setText("");
            methodView.setText("");
        }
    }
}
