/*
 * Serializable holder for a single image string in a public field.
 */
package com.ixletia.bean;

import java.io.Serializable;

public class Banner implements Serializable {

    public String image;
}
