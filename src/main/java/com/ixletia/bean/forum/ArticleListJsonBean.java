package com.ixletia.bean.forum;

import com.ixletia.base.BaseResponse;
import java.util.ArrayList;

public class ArticleListJsonBean extends BaseResponse {
    private ArrayList<ArticleBean> data;

    public ArrayList<ArticleBean> getData() {
        return data;
    }
}
