/*
 * Wraps a list of common questions, each with an id, name, URL and voteItemSelect flag. The id,
 * name and flag have setters but the URL does not, so a caller can rename or reselect an item but
 * not change its address.
 */
package com.ixletia.bean;

import java.io.Serializable;
import java.util.List;

public class OnlineTalkCommonQuestionBean implements Serializable {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean implements Serializable {
        private String id;
        private String name;
        private String url;
        /**
         * Defaults to false, so every item starts unselected; clearing the other items when one is
         * chosen is left to the caller.
         */
        private boolean voteItemSelect;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getUrl() {
            return url;
        }

        public boolean isVoteItemSelect() {
            return voteItemSelect;
        }

        public void setVoteItemSelect(boolean voteItemSelect) {
            this.voteItemSelect = voteItemSelect;
        }
    }
}
