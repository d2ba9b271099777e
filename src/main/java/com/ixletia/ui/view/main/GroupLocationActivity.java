/*
 * Lets the user pick a saved group location or type a new one and returns it to the caller under
 * "tag_extra_location" with result code 13021. initData reads the starting text from the intent,
 * then initViews prefills the input, attaches GroupLocationAdapter and loads the group's saved
 * locations through GroupLocationApi. The adapter's onStart callback returns the tapped location,
 * and onFinish deletes it on the server and then removes it from the local list. The save icon
 * stores the typed text as a new saved location and reloads the list, while the confirm text
 * returns the typed text directly. Each request's Cancelable is cancelled in onDestroy.
 */
package com.ixletia.ui.view.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixletia.R;
import com.ixletia.app.BaseActivity;
import com.ixletia.app.UserManager;
import com.ixletia.base.network.Network;
import com.ixletia.bean.GroupLocation;
import com.ixletia.ui.adapter.GroupLocationAdapter;
import com.ixletia.ui.listener.ConfirmDialogListener;
import com.ixletia.ui.listener.ListResultListener;
import com.ixletia.ui.listener.StringActionListener;
import com.ixletia.ui.listener.TwoActionListener;
import com.ixletia.ui.view.dataRequest.GroupLocationApi;
import com.ixletia.ui.view.dialog.MessageDialogFragment;

import greendao.robot.User;

import java.util.ArrayList;

import utils.CommonUtil;
import utils.DialogHelper;

/**
 * 编辑小组地点
 */
public class GroupLocationActivity extends BaseActivity implements View.OnClickListener {
    TextView titleText;
    TextView confirmText;
    ImageView backButton;
    ImageView setLocationButton;
    ImageView locationTipIcon;
    EditText locationInput;
    RecyclerView locationList;
    LinearLayoutManager layoutManager;
    GroupLocationAdapter adapter;
    /**
     * Holds the list from the last load; it is null until a load succeeds, and the delete callback
     * then falls back to the adapter's list.
     */
    ArrayList<GroupLocation> locations;
    DialogHelper requestTracker;
    GroupLocationApi dataRequest = new GroupLocationApi();
    /**
     * The three Cancelables are passed to the load, delete and add requests, and each is cancelled
     * in onDestroy if set and still live.
     */
    Network.Cancelable loadRequest;
    Network.Cancelable selectRequest;
    Network.Cancelable saveRequest;
    MessageDialogFragment tipsDialog;
    /**
     * Starts empty but is overwritten in initData with the intent extra, which may be null;
     * TextUtils.isEmpty in initViews covers both cases.
     */
    String initialLocation = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_group_location);
        initData();
        initViews();
    }

    private void initData() {
        initialLocation = getIntent().getStringExtra("tag_extra_location");
    }

    private void initViews() {
        // The tracker must exist before loadLocations, because every GroupLocationApi call
        // receives it.
        requestTracker = new DialogHelper(getSupportFragmentManager());

        locationInput = (EditText) findViewById(R.id.et_location);
        locationList = (RecyclerView) findViewById(R.id.rv_list);
        titleText = (TextView) findViewById(R.id.tv_title);
        confirmText = (TextView) findViewById(R.id.tv_right);
        backButton = (ImageView) findViewById(R.id.iv_left);
        setLocationButton = (ImageView) findViewById(R.id.iv_set_location);
        locationTipIcon = (ImageView) findViewById(R.id.iv_location_tip);
        // The right-hand title text is made visible and used as the confirm button.
        confirmText.setVisibility(View.VISIBLE);
        titleText.setText(getString(R.string.main_group_edit_location));
        confirmText.setText(getString(R.string.main_dlg_confirm));
        confirmText.setOnClickListener(this);
        backButton.setOnClickListener(this);
        setLocationButton.setOnClickListener(this);

        if (!TextUtils.isEmpty(initialLocation)) { locationInput.setText(initialLocation); }
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        locationList.setLayoutManager(layoutManager);
        adapter = new GroupLocationAdapter();
        locationList.setAdapter(adapter);
        loadLocations();
        // onStart means an item was picked and finishes with its name; onFinish means an item
        // should be deleted.
        adapter.setListener(new TwoActionListener() {
            @Override
            public void onStart(Object target) {
                GroupLocation item = (GroupLocation) target;
                if (item != null) { finishWithLocation(item.getName()); }
            }

            @Override
            public void onFinish(Object obj) {
                final GroupLocation location = (GroupLocation) obj;
                User mine = UserManager.getInstance().getUser();
                // Without a user or a group id no delete request is sent.
                if (mine == null || TextUtils.isEmpty(mine.getGroup())) { return; }
                if (location != null) {
                    dataRequest.removeLocation(mine.getGroup(), location.getId(), requestTracker, selectRequest, new StringActionListener() {
                        @Override
                        public void onAccept(String w) {
                            // Removes only the first entry whose id matches the deleted one,
                            // refreshes the adapter and hides the tip icon once the list is empty.
                            if (locations == null) { locations = adapter.getLocations(); }
                            if (locations != null) {
                                for (int i = 0; i < locations.size(); i++) {
                                    if (locations.get(i).getId().equals(location.getId())) {
                                        locations.remove(i);
                                        adapter.setLocations(locations);
                                        adapter.notifyDataSetChanged();
                                        if (locations == null || locations.size() == 0) {
                                            locationTipIcon.setVisibility(View.GONE);
                                        } else { locationTipIcon.setVisibility(View.VISIBLE); }
                                        break;
                                    }
                                }
                            }
                        }

                        @Override
                        public void onReject(String errMsg) {
                            CommonUtil.showToast(GroupLocationActivity.this, errMsg, 1000);
                        }
                    });
                }
            }
        });
    }

    /**
     * Loads the saved locations for the user's group and does nothing without a user or group. An
     * empty or null result hides the tip icon, and errors are ignored, so the list on screen stays
     * as it was.
     */
    private void loadLocations() {
        User mine = UserManager.getInstance().getUser();
        if (mine == null || TextUtils.isEmpty(mine.getGroup())) { return; }
        dataRequest.fetchLocations(mine.getGroup(), "", requestTracker, loadRequest, new ListResultListener() {
            @Override
            public void onListLoaded(ArrayList locs) {
                if (locs == null || locs.size() == 0) {
                    locationTipIcon.setVisibility(View.GONE);
                } else { locationTipIcon.setVisibility(View.VISIBLE); }
                // The raw list from the listener becomes the shared list that delete edits in
                // place.
                locations = locs;
                adapter.setLocations(locations);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String message) {

            }
        });
    }

    /**
     * Hands the chosen text back under the same key the caller used to pass the starting location,
     * with result code 13021, and closes the screen.
     */
    private void finishWithLocation(String location) {
        Intent intent = new Intent();
        intent.putExtra("tag_extra_location", location);
        setResult(13021, intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                onBackPressed();
                break;
            case R.id.tv_right:
                // Input is trimmed before checking and returning. For example, "  Room 3 " returns
                // "Room 3", while spaces alone show the tip dialog.
                if (TextUtils.isEmpty(locationInput.getText().toString().trim())) {
                    showTipsDialog(getString(R.string.main_group_edit_location_tip));
                } else { finishWithLocation(locationInput.getText().toString().trim()); }
                break;
            case R.id.iv_set_location:
                // Saving uses the same trimmed-input rule, but with its own empty-input message.
                if (TextUtils.isEmpty(locationInput.getText().toString().trim())) {
                    showTipsDialog(getString(R.string.main_group_save_location_null_tip));
                } else {
                    saveLocation(locationInput.getText().toString().trim());
                }
                break;
        }
    }

    /**
     * Dismisses any dialog shown under "TipsDialogFragment" before showing a new one. The negative
     * label is empty, and both buttons just close the dialog.
     */
    private void showTipsDialog(String content) {
        tipsDialog = (MessageDialogFragment) getSupportFragmentManager().findFragmentByTag("TipsDialogFragment");
        if (tipsDialog != null) {
            tipsDialog.dismissAllowingStateLoss();
        }
        tipsDialog = MessageDialogFragment.newInstance(getString(R.string.main_dlg_tips), content, "", getString(R.string.main_dlg_confirm), true);
        tipsDialog.setButtonListener(new ConfirmDialogListener() {
            @Override
            public void onNegative(DialogFragment f) {
                f.dismissAllowingStateLoss();
            }

            @Override
            public void onPositive(DialogFragment f) {
                f.dismissAllowingStateLoss();
            }

            @Override
            public void onCancel() {

            }
        });
        tipsDialog.show(getSupportFragmentManager(), "TipsDialogFragment");
    }

    private void saveLocation(String location) {
        User mine = UserManager.getInstance().getUser();
        if (mine == null) { return; }
        // Only a null user stops the request here. On success the whole list is fetched again
        // through loadLocations rather than changed locally, and the server's message is shown.
        dataRequest.addLocation(mine.getGroup(), mine.getUid(), location, requestTracker, saveRequest, new StringActionListener() {
            @Override
            public void onAccept(String w) {
                loadLocations();
                CommonUtil.showToast(GroupLocationActivity.this, w, 1000);
            }

            @Override
            public void onReject(String errMsg) {
                CommonUtil.showToast(GroupLocationActivity.this, errMsg, 1000);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops replies from arriving after the activity is gone, because these
        // callbacks do not check whether it was destroyed.
        if (loadRequest != null && !loadRequest.isCanceled()) { loadRequest.cancel(); }
        if (selectRequest != null && !selectRequest.isCanceled()) { selectRequest.cancel(); }
        if (saveRequest != null && !saveRequest.isCanceled()) { saveRequest.cancel(); }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // On ACTION_DOWN the keyboard is hidden if the touch falls outside the focused EditText,
        // and then normal dispatch runs. Other actions go to the window first, and to onTouchEvent
        // if the window does not consume them.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isTouchOutsideEditText(v, event)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(event);
        }
        if (getWindow().superDispatchTouchEvent(event)) {
            return true;
        }
        return onTouchEvent(event);
    }

    /**
     * Checks the touch against the view's rectangle in window coordinates; edge touches count as
     * outside, and a null or non-EditText view gives false.
     */
    public boolean isTouchOutsideEditText(View v, MotionEvent event) {
        if ((v != null) && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            return ((event.getX() <= left || event.getX() >= right || event.getY() <= top || event.getY() >= bottom));
        }
        return false;
    }

}
