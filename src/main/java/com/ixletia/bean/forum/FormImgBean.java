package com.ixletia.bean.forum;

import java.io.File;
import java.io.Serializable;

/**
 * An image of the post editor: a local file until uploaded, then its url. addSrc marks the add
 * button.
 */
public class FormImgBean implements Serializable {
    private File file;
    private String url;
    private boolean addSrc;

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isAddSrc() {
        return addSrc;
    }

    public void setAddSrc(boolean addSrc) {
        this.addSrc = addSrc;
    }
}
