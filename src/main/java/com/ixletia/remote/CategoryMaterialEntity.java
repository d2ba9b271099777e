/*
 * Describes a GET request for one topic's material. The topic's company and id fill the two fields
 * marked as URL placeholders, and host() names the target as category_material_url.
 */
package com.ixletia.remote;

import com.ixletia.base.network.RestfulUrlPlaceHolder;
import com.ixletia.bean.Topic;

final class CategoryMaterialEntity extends UrlDeclaredStringEntity {

    @RestfulUrlPlaceHolder
    String company;

    @RestfulUrlPlaceHolder
    String category;

    CategoryMaterialEntity(Topic topic) {
        company = topic.company;
        category = topic.id;
    }

    @Override
    protected int method() {
        return HttpMethod.GET;
    }

    @Override
    public String host() {
        return "category_material_url";
    }
}
