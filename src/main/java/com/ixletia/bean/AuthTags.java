/*
 * Serializable holder for a member-auth flag and two AuthTag lists, tags and labels. The lists are
 * stored and returned as the same references, so changes made by callers show through, and both
 * are null until set.
 */
package com.ixletia.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class AuthTags implements Serializable {
    private boolean memberAuth;
    private ArrayList<AuthTag> tags;
    private ArrayList<AuthTag> labels;

    public boolean isMemberAuth() {
        return memberAuth;
    }

    public void setMemberAuth(boolean memberAuth) {
        this.memberAuth = memberAuth;
    }

    public ArrayList<AuthTag> getTags() {
        return tags;
    }

    public void setTags(ArrayList<AuthTag> tags) {
        this.tags = tags;
    }

    public ArrayList<AuthTag> getLabels() {
        return labels;
    }

    public void setLabels(ArrayList<AuthTag> labels) {
        this.labels = labels;
    }
}
