/*
 * Holds the base address for each backend service. UrlConfiguration fills it with Gson from a JSON
 * string and then copies each getter's value into its domain map under the matching key.
 */
package com.ixletia.base.network;

public class PropertiesBean {
    /**
     * chat, chatLogin and crash have built-in defaults that the constructor does not set. Only
     * their setters change them.
     */
    private String chat = "http://chat.example:8082";
    private String chatLogin = "http://chat.example:80";
    /**
     * The remaining addresses start null unless the constructor or a setter sets them.
     */
    private String base;
    private String update;
    private String partyPay;
    private String exam;
    private String crash = "http://203.0.113.10:8085";
    private String statics;
    private String device;
    private String h5;

    /**
     * partyPay takes base's value only at construction. A later setBase does not change partyPay.
     */
    public PropertiesBean(String base,String update,String exam,String statics,String h5,String device){
        this.base=base;
        this.update=update;
        this.exam=exam;
        this.statics=statics;
        this.h5=h5;
        this.device=device;
        this.partyPay=base;
    }

    public String getChat() {
        return chat;
    }

    public void setChat(String chat) {
        this.chat = chat;
    }

    public String getChatLogin() {
        return chatLogin;
    }

    public void setChatLogin(String chatLogin) {
        this.chatLogin = chatLogin;
    }

    public String getBase() {
        return base;
    }

    public void setBase(String base) {
        this.base = base;
    }

    public String getUpdate() {
        return update;
    }

    public void setUpdate(String update) {
        this.update = update;
    }

    public String getExam() {
        return exam;
    }

    public void setExam(String exam) {
        this.exam = exam;
    }

    public String getCrash() {
        return crash;
    }

    public void setCrash(String crash) {
        this.crash = crash;
    }

    public String getStatics() {
        return statics;
    }

    public void setStatics(String statics) {
        this.statics = statics;
    }

    public String getH5() {
        return h5;
    }

    public void setH5(String h5) {
        this.h5 = h5;
    }

    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public String getPartyPay() {
        return partyPay;
    }

    /**
     * Sets partyPay separately from base.
     */
    public void setPartyPay(String partyPay) {
        this.partyPay = partyPay;
    }
}
