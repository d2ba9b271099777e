package com.ixletia.bean;

import com.ixletia.base.BaseResponse;
import java.io.Serializable;
import java.util.List;

/**
 * The news pages: name is the tab title, source the page id.
 */
public class NewDynamicModelJsonBean extends BaseResponse implements Serializable {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean implements Serializable {
        private String name;
        private String source;

        public String getName() {
            return name;
        }

        public String getSource() {
            return source;
        }
    }
}
