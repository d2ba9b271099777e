/*
 * Wraps a BaseResponse with a DataBean holding a single int style; data stays null until filled,
 * so check it before calling getStyle.
 */
package com.ixletia.bean;

import com.ixletia.base.BaseResponse;
import java.io.Serializable;

public class NewDynamicStyleJsonBean extends BaseResponse implements Serializable {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean implements Serializable {
        private int style;

        public int getStyle() {
            return style;
        }
    }
}
