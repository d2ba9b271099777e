/*
 * One entry of the "events" array in the tracking configuration. ConfigLoader.parseConfigEvents
 * fills it from the keys id, name, path, pk, cur_class_name, app_version and take_effect. The
 * resulting list is passed to BindingStore.
 */
package com.sdk.analytics.model;

/**
 * 类说明：配置实体类
 */
public class ConfigView {
    private String id;
    private String name;
    private String path;
    private String pk;
    /**
     * Comes from the "cur_class_name" key.
     */
    private String curClassName;
    /**
     * Comes from the "app_version" key, read with getString.
     */
    private String appVersion;
    /**
     * Comes from the JSON boolean "take_effect". It is false when the field is not set.
     */
    private boolean takeEffect;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getCurClassName() {
        return curClassName;
    }

    public void setCurClassName(String curClassName) {
        this.curClassName = curClassName;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public boolean isTakeEffect() {
        return takeEffect;
    }

    public void setTakeEffect(boolean takeEffect) {
        this.takeEffect = takeEffect;
    }

    public void setPk(String pk) {
        this.pk = pk;
    }

    @Override
    public String toString() {
        // Output leaves out pk.
        return "ConfigView [id=" + id + ", name=" + name + ", path=" + path + ", cur_class_name=" + curClassName + ", app_version=" + appVersion + ", take_effect=" + takeEffect + "]";
    }
}
