/*
 * Base for JSON requests. It sends the current user's group, company and uid as headers, with an
 * empty string for each null field. With no current user, the parent class's headers are used.
 */
package com.ixletia.remote;

import com.ixletia.app.UserManager;
import com.ixletia.base.network.entity.UrlDeclaredBaseJsonEntity;

import greendao.robot.User;

import java.util.HashMap;
import java.util.Map;

/**
 * 使用 URL 定义请求参数的接口类
 */
public abstract class UrlDeclaredJsonEntity extends UrlDeclaredBaseJsonEntity {
    @Override
    public Map<String, String> getHeaders() {
        User user = UserManager.getInstance().getUser();
        // When a user exists, the returned map replaces the parent's headers rather than adding to
        // them.
        if (user != null) {
            HashMap<String ,String> headers = new HashMap<>();
            headers.put("group",user.getGroup() == null ? "" : user.getGroup());
            headers.put("company",user.getCompany() == null ? "" : user.getCompany());
            headers.put("uid",user.getUid() == null ? "" : user.getUid());
            return  headers;
        }
        return super.getHeaders();
    }
}
