/*
 * Holds three summed payment amounts as doubles (total, online and offline), each with a plain
 * getter and setter.
 */
package com.ixletia.ui.view.unionPay.bean;

import java.io.Serializable;

/**
 * Implements Serializable with no declared serialVersionUID, so the runtime derives one from the
 * class's shape.
 */
public class PayAmount implements Serializable{

    /**总支付金额 **/
    private double sumTotalPayAmount;

    /**线上支付金额**/
    private double sumOnlinePayAmount;

    /**线下支付金额**/
    private double sumOfflinePayAmount;


    public double getSumTotalPayAmount() {
        return sumTotalPayAmount;
    }

    public void setSumTotalPayAmount(double sumTotalPayAmount) {
        this.sumTotalPayAmount = sumTotalPayAmount;
    }

    public double getSumOnlinePayAmount() {
        return sumOnlinePayAmount;
    }

    public void setSumOnlinePayAmount(double sumOnlinePayAmount) {
        this.sumOnlinePayAmount = sumOnlinePayAmount;
    }

    public double getSumOfflinePayAmount() {
        return sumOfflinePayAmount;
    }

    public void setSumOfflinePayAmount(double sumOfflinePayAmount) {
        this.sumOfflinePayAmount = sumOfflinePayAmount;
    }
}
