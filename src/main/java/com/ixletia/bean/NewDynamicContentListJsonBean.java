/*
 * Wraps one DataBean in a BaseResponse. The DataBean carries an item type, a single character
 * entry and two lists, all typed with the CarouselsBean class nested in
 * NewDynamicStyle1ListJsonBean.
 */
package com.ixletia.bean;

import com.ixletia.base.BaseResponse;

import java.util.List;

public class NewDynamicContentListJsonBean extends BaseResponse {

    /**
     * itemType is a plain int, so nothing here ties it to these two values; 0 and 1 only mean
     * something to code that compares against them.
     */
    public static final int BANNER_ITEM = 0;
    public static final int CONTENT_ITEM = 1;

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Static nested, so it needs no outer instance and can be built alone; unlike the other beans
     * here it does not implement Serializable.
     */
    public static class DataBean {

        private int itemType;
        private NewDynamicStyle1ListJsonBean.DataBean.DetailBean.CarouselsBean character;
        private List<NewDynamicStyle1ListJsonBean.DataBean.DetailBean.CarouselsBean> carousels;
        private List<NewDynamicStyle1ListJsonBean.DataBean.DetailBean.CarouselsBean> characters;

        public int getItemType() {
            return itemType;
        }

        public void setItemType(int itemType) {
            this.itemType = itemType;
        }

        public NewDynamicStyle1ListJsonBean.DataBean.DetailBean.CarouselsBean getCharacter() {
            return character;
        }

        public void setCharacter(NewDynamicStyle1ListJsonBean.DataBean.DetailBean.CarouselsBean character) {
            this.character = character;
        }

        public void setCarousels(List<NewDynamicStyle1ListJsonBean.DataBean.DetailBean.CarouselsBean> carousels) {
            this.carousels = carousels;
        }

        public void setCharacters(List<NewDynamicStyle1ListJsonBean.DataBean.DetailBean.CarouselsBean> characters) {
            this.characters = characters;
        }

        public List<NewDynamicStyle1ListJsonBean.DataBean.DetailBean.CarouselsBean> getCarousels() {
            return carousels;
        }

        public List<NewDynamicStyle1ListJsonBean.DataBean.DetailBean.CarouselsBean> getCharacters() {
            return characters;
        }

    }
}
