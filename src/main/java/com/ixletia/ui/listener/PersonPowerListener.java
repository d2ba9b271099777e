/*
 * Result callbacks that deliver either the loaded list of PersonPower entries or an error message.
 */
package com.ixletia.ui.listener;

import com.ixletia.bean.PersonPower;

import java.util.ArrayList;

public interface PersonPowerListener {
    public void onPowersLoaded(ArrayList<PersonPower> powers);
    public void onError(String message);
}
