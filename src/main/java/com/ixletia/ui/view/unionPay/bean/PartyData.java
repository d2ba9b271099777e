/*
 * Holds one page of dues records; the next page is requested as pageNum + 1.
 */
package com.ixletia.ui.view.unionPay.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One page of dues records.
 */
public class PartyData implements Serializable {
    private int pageNum;
    private ArrayList<PartyPay> list;

    public int getPageNum() {
        return pageNum;
    }

    public ArrayList<PartyPay> getList() {
        return list;
    }
}
