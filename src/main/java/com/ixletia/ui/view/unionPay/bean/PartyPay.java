package com.ixletia.ui.view.unionPay.bean;

import java.io.Serializable;

/**
 * A party dues record. payType 1 is the monthly dues for payCycle, 2 an additional payment;
 * arAmount is due, apAmount paid; payTime is in milliseconds.
 */
public class PartyPay implements Serializable {
    private String id;
    private String userName;
    private int payType;
    private String payCycle;
    private String additionalDesc;
    private double arAmount;
    private double apAmount;
    private int payMode;
    private long payTime;
    private String auditUserName;

    public String getId() {
        return id;
    }

    public String getUserName() {
        return userName;
    }

    public int getPayType() {
        return payType;
    }

    public String getPayCycle() {
        return payCycle;
    }

    public String getAdditionalDesc() {
        return additionalDesc;
    }

    public double getArAmount() {
        return arAmount;
    }

    public double getApAmount() {
        return apAmount;
    }

    public int getPayMode() {
        return payMode;
    }

    public long getPayTime() {
        return payTime;
    }

    public String getAuditUserName() {
        return auditUserName;
    }
}
