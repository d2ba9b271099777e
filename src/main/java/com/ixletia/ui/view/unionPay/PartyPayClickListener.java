package com.ixletia.ui.view.unionPay;

/**
 * Receives the payment record of the row whose button was tapped (PaidPayViewHolder's delete).
 */
public interface PartyPayClickListener {

    void onClick(Object object);
}
