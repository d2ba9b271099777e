package com.ixletia.ui.view.unionPay;

import android.view.ViewGroup;

import com.ixletia.ui.listener.SelectListener;
import com.ixletia.ui.view.unionPay.bean.PartyPay;

/**
 * An unpaid-record row whose pay button creates the UnionPay order for the record at once, through
 * the given request, instead of opening the detail screen.
 */
public class CreateOrderViewHolder extends UnpaidPayViewHolder {

    public CreateOrderViewHolder(ViewGroup parent, final PartyPayApi.CreateOrderRequest request) {
        super(parent, new SelectListener<PartyPay>() {
            @Override
            public void onSelect(PartyPay partyPay) {
                if (request != null && partyPay != null) {
                    request.createOrder(partyPay.getId());
                }
            }
        });
    }
}
