/*
 * Serializable holder for one user's module privileges in a group, plus a static builder that
 * turns a list of PersonPower entries into the JSON object for a privilege update.
 */
package com.ixletia.bean;

import android.text.TextUtils;

import greendao.robot.User;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserGroupPriv implements Serializable {
    private String userID;
    private String groupID;
    private ArrayList<ModulePriv> modules;
    private boolean editable;

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getGroupID() {
        return groupID;
    }

    public void setGroupID(String groupID) {
        this.groupID = groupID;
    }

    public ArrayList<ModulePriv> getModules() {
        return modules;
    }

    public void setModules(ArrayList<ModulePriv> modules) {
        this.modules = modules;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }


    /**
     * Builds an object with opUserID from login, userID and groupID from user, and a modules array
     * of ModulePriv JSON entries. It returns null instead of throwing on any failure.
     */
    public static JSONObject setGroupObject(ArrayList<PersonPower> arrayList, User user, User login) {
        try {
            JSONObject groupJson = new JSONObject();
            groupJson.put("opUserID", (login).getUid());
            groupJson.put("userID", user.getUid());
            groupJson.put("groupID", user.getGroup());
            JSONArray moduleArray = new JSONArray();

            for (PersonPower power : arrayList
                    ) {
                // An entry with a non-empty tag ID whose object is a String adds one module entry.
                // An entry with a tag ID but a non-String object, or with no tag ID but a String
                // object, adds nothing.
                if (!TextUtils.isEmpty(power.getTagID()) && power.getObject() instanceof String) {
                    moduleArray.put(ModulePriv.setJsonObject(power.getTagID(), power.getPrivValue()));
                } else if (TextUtils.isEmpty(power.getTagID()) && !(power.getObject() instanceof String)) {
                    ArrayList<PersonPower> powers = (ArrayList<PersonPower>) power.getObject();

                    for (int i = 0; i < powers.size(); i++) {
                        moduleArray.put(ModulePriv.setJsonObject(powers.get(i).getTagID(), powers.get(i).getPrivValue()));
                    }
                }
            }
            groupJson.put("modules", moduleArray);
            return groupJson;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
