/*
 * BaseTopic subtype whose categoryType defaults to "category".
 */
package com.ixletia.bean;

public class StudyCenterTopic extends BaseTopic{

    public String companyId;
    public String categoryType = "category";
    public String coverLowAspectRatio; // 图片降采样的宽高比（宽/高
}
