/*
 * Pairs an option id with an inputStr value; both fields have only getters.
 */
package com.ixletia.bean;

import java.io.Serializable;

public class GroupOption implements Serializable {
    private String optID;
    private String inputStr;

    public String getOptID() {
        return optID;
    }

    public String getInputStr() {
        return inputStr;
    }
}
