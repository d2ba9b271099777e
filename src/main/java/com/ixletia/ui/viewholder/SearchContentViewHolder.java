/*
 * Copies a search hit's content fields into a new MaterialObj so that ArticleViewHolder's own bind
 * can render it. The constructor passes false to ArticleViewHolder.
 */
package com.ixletia.ui.viewholder;

import android.view.ViewGroup;

import com.ixletia.bean.MaterialObj;
import com.ixletia.bean.WholeSearchBeanJson;

/**
 * Search hit shown as an article row. A null content hides the row.
 */
public class SearchContentViewHolder extends ArticleViewHolder {

    public SearchContentViewHolder(ViewGroup parent) {
        super(parent, false);
    }

    public void bind(WholeSearchBeanJson.DataBean.ContentBean content, boolean last) {
        MaterialObj obj = null;
        // Without content, obj stays null and is still passed on, so the inherited bind decides
        // how an empty row looks.
        if (content != null) {
            obj = new MaterialObj();
            obj.setId(content.getId());
            obj.setName(content.getName());
            obj.setRunningTitle(content.getRunningTitle());
            obj.setAuthor(content.getAuthor());
            obj.setPublisher(content.getPublisher());
            obj.setPublishTime(content.getPublishTime());
            obj.setCoverImage(content.getCoverImage());
            // The hit's default-position value is stored as the article's default image value.
            obj.setDefImg(content.getDefPos());
        }
        bind(obj, last);
    }
}
