/*
 * Search response whose data reuses the BooksBean type from RecommendReadChooseBookListJson, so
 * search results and list results share one element type.
 */
package com.ixletia.bean;

import com.ixletia.base.BaseResponse;

import java.util.List;

public class RecommendReadChooseBookSearchJson extends BaseResponse {

    /**
     * Null until setData is called; the given list is stored as is.
     */
    private List<RecommendReadChooseBookListJson.DataBean.BooksBean> data;

    public List<RecommendReadChooseBookListJson.DataBean.BooksBean> getData() {
        return data;
    }

    public void setData(List<RecommendReadChooseBookListJson.DataBean.BooksBean> data) {
        this.data = data;
    }

}
