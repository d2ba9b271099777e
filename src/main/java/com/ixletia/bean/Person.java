/*
 * Carries a person's uid, name and avatar, and the static setMeetingPerson copies these three
 * fields into a new org.json JSONObject.
 */
package com.ixletia.bean;

import java.io.Serializable;
import org.json.JSONException;
import org.json.JSONObject;

public class Person implements Serializable {
    private String uid;
    private String name;
    private String avatar;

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

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    /**
     * The person as the meeting requests send it: uid, name and avatar.
     */
    public static JSONObject setMeetingPerson(Person person) {
        // person must not be null; a null argument throws NullPointerException at the first put,
        // which the catch below does not handle.
        JSONObject json = new JSONObject();
        try {
            // With org.json, putting a null value removes that key, so a field that is null is
            // left out of the object.
            json.put("uid", person.uid);
            json.put("name", person.name);
            json.put("avatar", person.avatar);
        } catch (JSONException e) {
            // On failure the stack trace is printed and the object built so far is still returned.
            e.printStackTrace();
        }
        return json;
    }
}
