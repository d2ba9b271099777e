package com.ixletia.bean.forum;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * What the post editor holds: the text and the images, the first of them the add button.
 */
public class FormCreateDataBean implements Serializable {
    private String itemEtContent;
    private ArrayList<FormImgBean> imgs;

    public String getItemEtContent() {
        return itemEtContent;
    }

    public void setItemEtContent(String itemEtContent) {
        this.itemEtContent = itemEtContent;
    }

    public ArrayList<FormImgBean> getImgs() {
        return imgs;
    }

    public void setImgs(ArrayList<FormImgBean> imgs) {
        this.imgs = imgs;
    }
}
