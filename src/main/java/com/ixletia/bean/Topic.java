/*
 * BaseTopic subtype built empty, from explicit values, or by copying a RecommendTopic or
 * StudyCenterTopic.
 */
package com.ixletia.bean;

public class Topic extends BaseTopic {

    public String company;
    public String type = "category";

    public Topic() {
    }

    /**
     * Copies the shared BaseTopic fields and takes type unchanged from the source, with companyId
     * becoming company.
     */
    public Topic(RecommendTopic data) {

        coverImage = data.coverImage;
        id = data.id;
        name = data.name;
        url = data.url;
        company = data.companyId;
        type = data.type;

    }

    public Topic(StudyCenterTopic categoryTopic){
        coverImage = categoryTopic.coverImage ;
        id = categoryTopic.id;
        name = categoryTopic.name;
        url = categoryTopic.url;
        company = categoryTopic.companyId;
        type = categoryTopic.categoryType;
        // Maps categoryType to type: "basic" or "valueadd" give "category", "publicity" gives
        // "external_link", and any other value, such as "video", keeps the copy made above. A null
        // categoryType throws NullPointerException at this first equals.
        if(categoryTopic.categoryType.equals("basic")){
            type = "category";
        }else if(categoryTopic.categoryType.equals("valueadd")){
            type = "category";
        }else if(categoryTopic.categoryType.equals("publicity")){
            type = "external_link";  //外部连接
        }else if(categoryTopic.categoryType.equals("basic_link")){
            type = "basic_link";
        }else if(categoryTopic.categoryType.equals("audioType")){
            type = "audioType";
        }
    }


    /**
     * Argument order differs from the field order: bannerUrl is stored as coverImage.
     */
    public Topic(String company, String type, String bannerUrl, String id, String name, String url) {
        this.company = company;
        this.type = type;
        coverImage = bannerUrl;
        this.id = id;
        this.name = name;
        this.url = url;
    }
}
