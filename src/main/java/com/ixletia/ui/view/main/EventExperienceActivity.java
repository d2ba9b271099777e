/*
 * Shows a list of Experience records: it fetches them from the server, caches them in a local
 * database through ExperienceOpenHelper, then reads them back sorted newest first. A non-empty
 * reply replaces the whole cache; an empty reply clears it and opens the edit screen with request
 * code 1000 instead. Every return from a child screen reloads from the database, except that a
 * 1000 return with result 11005 and an empty cache finishes this activity. The database read runs
 * as a LoadingTask on a single-thread executor; onDestroy cancels the task and the request and
 * shuts the executor down.
 */
package com.ixletia.ui.view.main;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixletia.R;
import com.ixletia.app.BaseActivity;
import com.ixletia.app.UserManager;
import com.ixletia.base.network.Network;
import com.ixletia.base.network.NetworkListener;
import com.ixletia.base.network.VolleyManager;
import com.ixletia.base.network.error.NetworkError;
import com.ixletia.base.network.error.NetworkServerError;
import com.ixletia.base.network.error.NetworkTimeoutError;
import com.ixletia.bean.EventExperience;
import com.ixletia.db.helper.ExperienceOpenHelper;
import com.ixletia.remote.UrlDeclaredJsonEntity;
import com.ixletia.ui.adapter.ExperienceAdapter2;
import com.ixletia.ui.listener.SelectListener;
import com.google.gson.reflect.TypeToken;

import greendao.robot.Experience;
import greendao.robot.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

import utils.CommonUtil;
import utils.DialogHelper;
import utils.LoadingTask;

public class EventExperienceActivity extends BaseActivity implements View.OnClickListener {

    ImageView backButton;
    ImageView rightIcon;

    TextView titleText;
    TextView emptyTip;
    TextView addTipText;
    TextView addText;

    RecyclerView experienceList;

    ExperienceAdapter2 experienceAdapter;

    /**
     * Created lazily by getDbHelper; used on both the UI thread and the loader thread.
     */
    private ExperienceOpenHelper dbHelper;
    /**
     * Starts null; the background load assigns this field as well as returning the list.
     */
    ArrayList<Experience> experiences = null;
    /**
     * Taken from the launching intent and forwarded unchanged to the detail and edit screens.
     */
    EventExperience experience;
    final String requestTag = "request_reading_get";

    Executor executor;
    /**
     * The live network request, cancelled before a new one starts and in onDestroy.
     */
    Network.Cancelable request;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_title_recyclerview);

        initData();
        initViews();
    }

    private ExperienceOpenHelper getDbHelper() {
        if (dbHelper == null) {
            dbHelper = new ExperienceOpenHelper();
        }
        return dbHelper;
    }

    DialogHelper loadingDialog;

    private void initData() {
        loadingDialog = new DialogHelper(getSupportFragmentManager());
        executor = Executors.newSingleThreadExecutor();
        experience = (EventExperience) getIntent().getSerializableExtra("tag_extra_experience");
    }

    private void initViews() {
        backButton      = (ImageView) findViewById(R.id.iv_left);
        rightIcon       = (ImageView) findViewById(R.id.iv_right);
        addTipText      = (TextView) findViewById(R.id.tv_tips_add);
        addTipText.setVisibility(View.VISIBLE);
        titleText       = (TextView) findViewById(R.id.tv_title);
        addText         = (TextView) findViewById(R.id.tv_right);
        experienceList  = (RecyclerView) findViewById(R.id.list);
        emptyTip        = (TextView) findViewById(R.id.tv_null_tip);

        titleText.setText(getString(R.string.main_menu_study_experience));
        backButton.setOnClickListener(this);
        rightIcon.setOnClickListener(this);
        rightIcon.setVisibility(View.GONE);
        addText.setText("新增");
        Resources resource = this.getResources();
        Drawable image = resource.getDrawable(R.drawable.icon_xuexixinde_addbtn);

        // setCompoundDrawables draws nothing unless the drawable has bounds, so they are set to
        // its minimum size.
        image.setBounds(0, 0, image.getMinimumWidth(), image.getMinimumHeight());
        addText.setCompoundDrawables(image, null, null, null);

        addText.setVisibility(View.VISIBLE);
        addText.setCompoundDrawablePadding(10);
        addText.setOnClickListener(this);


        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(OrientationHelper.VERTICAL);
        experienceList.setLayoutManager(linearLayoutManager);
        experienceAdapter = new ExperienceAdapter2();
        // Still null at this point; real data reaches the adapter only after the fetch and the
        // database load.
        experienceAdapter.setExperiences(experiences);
        experienceList.setAdapter(experienceAdapter);
        requestExperiences();

        experienceAdapter.setListener(new SelectListener<Experience>() {
            @Override
            public void onSelect(Experience experience) {
                Intent intent = new Intent(EventExperienceActivity.this, EventExperienceDetailActivity.class);
                intent.putExtra("EXTRA_EXPERIENCE_DATA", experience);
                // Names the activity's field explicitly because the callback parameter of the same
                // name shadows it.
                intent.putExtra("tag_extra_experience", EventExperienceActivity.this.experience);
                startActivityForResult(intent, 0);
            }
        });
    }

    /**
     * Cancels any earlier request, then returns at once, with no dialog and no change to the list,
     * when there is no user or the user has no uid.
     */
    private void requestExperiences() {
        if (request != null && !request.isCanceled()) {
            request.cancel();
        }

        final User currentUser = UserManager.getInstance().getUser();
        if (currentUser == null || TextUtils.isEmpty(currentUser.getUid())) {
            return;
        }

        try {
            // The entity carries the uid in its field user, and host() returns get_reading_url.
            UrlDeclaredJsonEntity entity = new UrlDeclaredJsonEntity() {
                String user = currentUser.getUid();

                @Override
                public String host() {
                    return "get_reading_url";
                }
            };
            request = Network.getInstance().connect(entity, new NetworkListener.JsonListener() {
                @Override
                public void onSuccess(JSONObject result) {
                    loadingDialog.dismissLoading();
                    String defaultMsg = null;
                    String showMsg = null;
                    try {
                        defaultMsg = result.optString("message");
                        // A missing code reads as -1, so only an explicit 0 counts as success;
                        // otherwise the server message is shown, or main_net_fail when it is
                        // empty.
                        int rtnCode = result.optInt("code", -1);
                        if (rtnCode == 0) {
                            ArrayList<Experience> experiences = VolleyManager.sGson.fromJson(result.optString("data"),
                                    new TypeToken<List<Experience>>() {
                                    }.getType());
                            // The cache is emptied and refilled in one transaction, then the
                            // screen reloads from the database rather than using the reply
                            // directly.
                            if (experiences != null && experiences.size() > 0) {
                                getDbHelper().deleteAll();
                                getDbHelper().insertOrReplaceInTx(experiences);
                                loadExperiencesFromDb();
                            } else {
                                // A null or empty list clears the cache and opens the edit screen
                                // with request code 1000, so onActivityResult can close this
                                // screen if the cache is still empty afterwards.
                                if (editIntent == null) {
                                    editIntent = new Intent();
                                }
                                getDbHelper().deleteAll();
                                editIntent.setClass(EventExperienceActivity.this, EventExperienceEditActivity.class);
                                editIntent.putExtra("tag_extra_experience", EventExperienceActivity.this.experience);
                                startActivityForResult(editIntent, 1000);
                            }
                        } else {
                            showMsg = TextUtils.isEmpty(defaultMsg) ? getString(R.string.main_net_fail) : defaultMsg;
                            CommonUtil.showToast(EventExperienceActivity.this.getActivity(), showMsg, 1000);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        String netOperation = getString(R.string.main_net_operate_exception);
                        CommonUtil.showToast(EventExperienceActivity.this.getActivity(), netOperation, 1000);
                    }

                }

                @Override
                public void onError(NetworkError error) {
                    loadingDialog.dismissLoading();
                    // Server errors and timeouts get their own toasts; any other error type shows
                    // the connection error.
                    if (error instanceof NetworkServerError) {
                        CommonUtil.showToast(getActivity(), getString(R.string.main_net_server_err), 1000);
                    } else if (error instanceof NetworkTimeoutError) {
                        CommonUtil.showToast(getActivity(), getString(R.string.main_net_timeout), 1000);
                    } else {
                        CommonUtil.showToast(getActivity(), getString(R.string.main_net_connect_err), 1000);
                    }
                }
            });
            // The dialog is keyed by requestTag and holds the request, and both callbacks dismiss
            // it.
            loadingDialog.showLoading(requestTag, null, request);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    LoadingTask loadTask;
    /**
     * Cancels an unfinished load, then reads every cached row on the executor and shows them, or
     * the empty tip when there are none.
     */
    private void loadExperiencesFromDb() {
        if (loadTask != null && !loadTask.isCancelled()) {
            loadTask.cancel(true);
            loadTask = null;
        }

        loadTask = new LoadingTask<ArrayList<Experience>>(getSupportFragmentManager(), null) {

            @Override
            protected ArrayList<Experience> doInBackground(Object[] params) {
                return loadExperiences(params);
            }

            protected ArrayList<Experience> loadExperiences(Object... params) {
                try {
                    experiences = (ArrayList<Experience>) getDbHelper().loadAll();

                    // newest first
                    Collections.sort(experiences, new Comparator<Experience>() {
                        @Override
                        public int compare(Experience experience1, Experience experience2) {
                            return compareByCreateTime(experience1, experience2);
                        }

                        public int compareByCreateTime(Experience event1, Experience event2) {
                            // Compares the second item to the first, so later create times come
                            // first: times 5 and 9 sort as 9, 5.
                            return event2.getCreateTime().compareTo(event1.getCreateTime());
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return experiences;
            }

            @Override
            protected void onPostExecute(ArrayList<Experience> dataList) {
                super.onPostExecute(dataList);
                // A null or empty result hides the list and shows the empty tip, leaving the
                // adapter's old data in place.
                if (dataList == null || dataList.size() == 0) {
                    experienceList.setVisibility(View.GONE);
                    emptyTip.setVisibility(View.VISIBLE);
                } else {
                    experienceList.setVisibility(View.VISIBLE);
                    emptyTip.setVisibility(View.GONE);
                    experienceAdapter.setExperiences(dataList);
                    experienceAdapter.notifyDataSetChanged();
                }

            }
        };

        // The single argument is ignored by loadExperiences.
        loadTask.executeOnExecutor(executor, "");

    }

    /**
     * One intent reused for every launch of the edit screen; its class and extra are set again
     * each time.
     */
    Intent editIntent;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_right:
            case R.id.tv_right:
                if (editIntent == null) {
                    editIntent = new Intent();
                }
                editIntent.setClass(EventExperienceActivity.this, EventExperienceEditActivity.class);
                editIntent.putExtra("tag_extra_experience", EventExperienceActivity.this.experience);
                // Request code 0, so onActivityResult simply reloads on return.
                startActivityForResult(editIntent, 0);
                break;
            case R.id.iv_left:
                onBackPressed();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the edit screen opened for an empty reply uses 1000; any other return reloads the
        // list.
        if (requestCode == 1000) {
            if (resultCode == 11005) {
                // Result 11005 with the cache still empty means there is nothing to list, so this
                // screen closes instead.
                if ((ArrayList<Experience>) getDbHelper().loadAll() != null
                        && ((ArrayList<Experience>) getDbHelper().loadAll()).size() > 0) {
                   loadExperiencesFromDb();
                } else {
                    finish();
                }
            } else {
                loadExperiencesFromDb();
            }
        } else {
            loadExperiencesFromDb();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the load and the request and hides the dialog before shutting the executor down,
        // so callbacks do not touch a destroyed screen.
        if (loadTask != null && !loadTask.isCancelled()) {
            loadTask.cancel(true);
            loadTask = null;
        }
        loadingDialog.dismissLoading();

        if (request != null && !request.isCanceled()) {
            request.cancel();
        }
        if (executor instanceof ExecutorService) {
            ((ExecutorService) executor).shutdown();
        }
    }
}
