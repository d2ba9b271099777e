/*
 * Response listing audio columns, each with id, name, cover, creation time and a count. It extends
 * BaseResponse and adds only data.
 */
package com.ixletia.bean;

import com.ixletia.base.BaseResponse;
import java.io.Serializable;
import java.util.List;

public class AudioColumnListBean extends BaseResponse implements Serializable {
    /**
     * Has no setter, so it is null unless filled from outside. getData returns the stored list
     * itself, not a copy.
     */
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean implements Serializable {
        private String id;
        private String name;
        private String coverImage;
        private String createTime;
        private int count;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getCoverImage() {
            return coverImage;
        }

        public String getCreateTime() {
            return createTime;
        }

        public int getCount() {
            return count;
        }
    }
}
