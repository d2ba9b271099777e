/*
 * Serializable sign-in counts and flags for one user or group, filled through setters.
 */
package com.ixletia.bean;

import java.io.Serializable;

public class SigninQuantity implements Serializable{

    /**
     * interiorQuantity : 0
     * allQuantity : 2
     * isSignin : false
     */

    private int interiorQuantity;
    private int allQuantity;
    /**
     * Defaults to false, like isPermit; the boolean accessors drop the "is" prefix only in the
     * setter names setSignin and setPermit.
     */
    private boolean isSignin;
    private boolean isPermit;//允许手工签到

    public int getInteriorQuantity() {
        return interiorQuantity;
    }

    public void setInteriorQuantity(int interiorQuantity) {
        this.interiorQuantity = interiorQuantity;
    }

    public int getAllQuantity() {
        return allQuantity;
    }

    public void setAllQuantity(int allQuantity) {
        this.allQuantity = allQuantity;
    }

    public boolean isSignin() {
        return isSignin;
    }

    public void setSignin(boolean signin) {
        isSignin = signin;
    }

    public boolean isPermit() {
        return isPermit;
    }

    /**
     * Stores the flag without looking at isSignin, so both flags can be true at once.
     */
    public void setPermit(boolean permit) {
        isPermit = permit;
    }

}
