/*
 * Its one method, build, takes a string entity and does no work.
 */
package com.ixletia.base.network;

import com.ixletia.base.network.entity.UrlDeclaredBaseStringEntity;

public class UrlBuilderFactory {

    public void build(UrlDeclaredBaseStringEntity entity) {}

}
