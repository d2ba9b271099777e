/*
 * Holds one party group's id, name, group text, leader uid and member list, plus a select flag
 * that callers change through setSelect. getUser searches members by uid, so passing getLeader()
 * to it gives the leader's User when the leader is in the list.
 */
package com.ixletia.bean;

import greendao.robot.User;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * A party group of a branch; leader is the leader's uid.
 */
public class PartyGroup implements Serializable {
    private String id;
    private String name;
    private String group;
    private String leader;
    /**
     * Stored apart from members, so nothing here makes it equal members.size().
     */
    private int memberQuantity;
    /**
     * May be null until setMembers is called; getUser treats null as an empty group.
     */
    private ArrayList<User> members;
    /**
     * Starts false; only setSelect changes it.
     */
    private boolean select;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getGroup() {
        return group;
    }

    public String getLeader() {
        return leader;
    }

    public void setLeader(String leader) {
        this.leader = leader;
    }

    public int getMemberQuantity() {
        return memberQuantity;
    }

    public ArrayList<User> getMembers() {
        return members;
    }

    public void setMembers(ArrayList<User> members) {
        this.members = members;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    /**
     * The member with this uid, or null when there is none.
     */
    public User getUser(String uid) {
        // Returning null here keeps a null uid from throwing at uid.equals below.
        if (members == null || uid == null) {
            return null;
        }
        // The first match wins, so if two members share a uid the earlier one is returned.
        for (User member : members) {
            // Null entries are skipped, and calling equals on uid rather than on getUid() means a
            // member with no uid never matches.
            if (member != null && uid.equals(member.getUid())) {
                return member;
            }
        }
        return null;
    }
}
