/*
 * Serializable topic record with public id, name, cover image and URL fields.
 */
package com.ixletia.bean;

import java.io.Serializable;

public class BaseTopic implements Serializable {
    public String id;
    public String name;
    public String coverImage;
    public String url;
}
