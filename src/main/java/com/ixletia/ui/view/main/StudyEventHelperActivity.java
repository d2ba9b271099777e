package com.ixletia.ui.view.main;

import android.os.Bundle;

import com.ixletia.base.network.UrlConfiguration;

/**
 * The group helper page (the help icon on the group tab and the picture in the group help dialog)
 * shown in the web screen; the title comes from the page.
 */
public class StudyEventHelperActivity extends WebActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("action_url", UrlConfiguration.getElementByName("get_study_event_helper_url"));
        getIntent().putExtra("action_share", false);
        super.onCreate(savedInstanceState);
    }
}
