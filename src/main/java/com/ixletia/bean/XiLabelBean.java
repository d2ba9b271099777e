package com.ixletia.bean;

import com.ixletia.base.BaseResponse;
import java.io.Serializable;
import java.util.List;

public class XiLabelBean extends BaseResponse implements Serializable {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean implements Serializable {
        private List<LimitBean> limit;
        private List<NolimitBean> nolimit;

        public List<LimitBean> getLimit() {
            return limit;
        }

        public List<NolimitBean> getNolimit() {
            return nolimit;
        }

        public static class LimitBean implements Serializable {
            private String id;
            private String name;

            public String getId() {
                return id;
            }

            public String getName() {
                return name;
            }
        }

        public static class NolimitBean implements Serializable {
            private String id;
            private String name;

            public String getId() {
                return id;
            }

            public String getName() {
                return name;
            }
        }
    }
}
