/*
 * Serializable data holder for a user. The long constructor sets 21 fields, and two more,
 * pinyinName and partyGroupSelected, are not constructor arguments and start as null and false.
 * Every field has a plain get/set pair with no checks, so any String or Integer field may be null,
 * and a User built with the no-argument constructor has all reference fields null.
 */
package greendao.robot;

import java.io.Serializable;

/**
 * A user (member) as the server sends it; the logged-in user is stored under its uid.
 */
public class User implements Serializable {

    private static final long serialVersionUID = 1L;

    private String uid;
    private String name;
    private String account;
    private String phone;
    private String email;
    private String image;
    /**
     * Boxed, so an unset gender is null rather than 0, and unboxing it without a check throws
     * NullPointerException.
     */
    private Integer gender;
    private String company;
    private String group;
    private String groupName;
    private String department;
    private String title;
    private String titleId;
    private String titleInParty;
    /**
     * Spelled with a capitalised ID, unlike titleId and populationTypeId; its accessors follow the
     * same spelling.
     */
    private String titleInPartyBranchID;
    private String titleInPartyBranchName;
    private String populationType;
    private String populationTypeId;
    private String partyGroup;
    private String tag;
    /**
     * Primitive, so it is false unless set and cannot represent a missing value.
     */
    private boolean chief;

    /** Not stored; the DAO leaves it out. */
    private String pinyinName;
    /**
     * Not a constructor argument, so it starts false on every new User and changes only through
     * setPartyGroupSelected.
     */
    private boolean partyGroupSelected;

    public User() {
    }

    /**
     * Parameters follow the field declaration order. Most of them are Strings, so swapping two
     * adjacent arguments still compiles and stores values in the wrong fields.
     */
    public User(String uid, String name, String account, String phone, String email, String image, Integer gender, String company, String group, String groupName, String department, String title, String titleId, String titleInParty, String titleInPartyBranchID, String titleInPartyBranchName, String populationType, String populationTypeId, String partyGroup, String tag, boolean chief) {
        this.uid = uid;
        this.name = name;
        this.account = account;
        this.phone = phone;
        this.email = email;
        this.image = image;
        this.gender = gender;
        this.company = company;
        this.group = group;
        this.groupName = groupName;
        this.department = department;
        this.title = title;
        this.titleId = titleId;
        this.titleInParty = titleInParty;
        this.titleInPartyBranchID = titleInPartyBranchID;
        this.titleInPartyBranchName = titleInPartyBranchName;
        this.populationType = populationType;
        this.populationTypeId = populationTypeId;
        this.partyGroup = partyGroup;
        this.tag = tag;
        this.chief = chief;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public Integer getGender() {
        return gender;
    }

    public void setGender(Integer gender) {
        this.gender = gender;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitleId() {
        return titleId;
    }

    public void setTitleId(String titleId) {
        this.titleId = titleId;
    }

    public String getTitleInParty() {
        return titleInParty;
    }

    public void setTitleInParty(String titleInParty) {
        this.titleInParty = titleInParty;
    }

    public String getTitleInPartyBranchID() {
        return titleInPartyBranchID;
    }

    public void setTitleInPartyBranchID(String titleInPartyBranchID) {
        this.titleInPartyBranchID = titleInPartyBranchID;
    }

    public String getTitleInPartyBranchName() {
        return titleInPartyBranchName;
    }

    public void setTitleInPartyBranchName(String titleInPartyBranchName) {
        this.titleInPartyBranchName = titleInPartyBranchName;
    }

    public String getPopulationType() {
        return populationType;
    }

    public void setPopulationType(String populationType) {
        this.populationType = populationType;
    }

    public String getPopulationTypeId() {
        return populationTypeId;
    }

    public void setPopulationTypeId(String populationTypeId) {
        this.populationTypeId = populationTypeId;
    }

    public String getPartyGroup() {
        return partyGroup;
    }

    public void setPartyGroup(String partyGroup) {
        this.partyGroup = partyGroup;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public boolean isChief() {
        return chief;
    }

    public void setChief(boolean chief) {
        this.chief = chief;
    }

    /**
     * Null until setPinyinName is called, since no constructor fills it.
     */
    public String getPinyinName() {
        return pinyinName;
    }

    public void setPinyinName(String pinyinName) {
        this.pinyinName = pinyinName;
    }

    /**
     * Stays false on any User built by either constructor until setPartyGroupSelected(true) is
     * called.
     */
    public boolean isPartyGroupSelected() {
        return partyGroupSelected;
    }

    public void setPartyGroupSelected(boolean partyGroupSelected) {
        this.partyGroupSelected = partyGroupSelected;
    }

}
