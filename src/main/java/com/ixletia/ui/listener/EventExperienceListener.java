/*
 * Callbacks that deliver an EventExperience, either alone or with an int duration.
 */
package com.ixletia.ui.listener;

import com.ixletia.bean.EventExperience;

public interface EventExperienceListener {
    public void onExperience(EventExperience obj);
    public void onExperienceWithPoints(EventExperience obj, int duration);
}
