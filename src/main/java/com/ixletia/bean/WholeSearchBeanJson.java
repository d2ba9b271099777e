package com.ixletia.bean;

import java.io.Serializable;
import java.util.List;

public class WholeSearchBeanJson implements Serializable {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    /**
     * One search hit: type is the kind ("article", "book" ...), content the material.
     */
    public static class DataBean implements Serializable {
        private String type;
        private ContentBean content;

        public String getType() {
            return type;
        }

        public ContentBean getContent() {
            return content;
        }

        public static class ContentBean implements Serializable {
            private String id;
            private String name;
            private String runningTitle;
            private String author;
            private String publisher;
            private String publishTime;
            private String coverImage;
            private int defPos;

            public String getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public String getRunningTitle() {
                return runningTitle;
            }

            public String getAuthor() {
                return author;
            }

            public String getPublisher() {
                return publisher;
            }

            public String getPublishTime() {
                return publishTime;
            }

            public String getCoverImage() {
                return coverImage;
            }

            public int getDefPos() {
                return defPos;
            }

            public void setDefPos(int defPos) {
                this.defPos = defPos;
            }
        }
    }
}
