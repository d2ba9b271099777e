/*
 * Response holding a list of MissionRecord entries in data, on top of whatever BaseResponse
 * defines.
 */
package com.ixletia.bean;

import com.ixletia.base.BaseResponse;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * ## 今日推荐阅读 Json
 */

public class RecommendReadBean extends BaseResponse implements Serializable {

    /**
     * Null until set; Java serialization of an instance also writes this list and its elements.
     */
    private ArrayList<MissionRecord> data;

    public ArrayList<MissionRecord> getData() {
        return data;
    }

    public void setData(ArrayList<MissionRecord> data) {
        this.data = data;
    }
}
