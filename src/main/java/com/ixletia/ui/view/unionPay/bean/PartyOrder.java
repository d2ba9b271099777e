package com.ixletia.ui.view.unionPay.bean;

import java.io.Serializable;

/**
 * A payment order: tn is the payment plugin's transaction number; txnStatus 1 and 2 mean it is
 * already paid.
 */
public class PartyOrder implements Serializable {
    private String orderId;
    private String tn;
    private int txnStatus;

    public String getOrderId() {
        return orderId;
    }

    public String getTn() {
        return tn;
    }

    public int getTxnStatus() {
        return txnStatus;
    }
}
