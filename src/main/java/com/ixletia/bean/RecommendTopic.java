/*
 * BaseTopic subtype adding public category, company and type fields.
 */
package com.ixletia.bean;

/**
 * 向导推荐朋友圈内容
 */

public class RecommendTopic extends BaseTopic {
    public String categoryType;
    public String companyId;
    /**
     * Defaults to "category" unless overwritten.
     */
    public String type="category";
}
