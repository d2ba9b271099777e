/*
 * Shows an editable list of PersonPower entries taken from the launching Intent, together with an
 * optional target User and a fromType that picks the title and whether the confirm button is
 * shown. The one powerList is changed in place by three paths. Adapter onAdd replaces the entry
 * that has the same tag id. Adapter onRemove opens PersonThreeMeetingActivity with an entry's
 * object list. onActivityResult writes the list that activity returns into the first entry without
 * a tag id. Confirm sends the whole list through GroupPrivilegeManager and closes the screen once
 * the save succeeds.
 */
package com.ixletia.ui.view.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixletia.R;
import com.ixletia.app.BaseActivity;
import com.ixletia.app.UserManager;
import com.ixletia.base.network.Network;
import com.ixletia.bean.PersonPower;
import com.ixletia.ui.adapter.PersonPowerListAdapter;
import com.ixletia.ui.listener.ListResultListener;
import com.ixletia.ui.listener.ItemActionListener;
import com.ixletia.ui.view.dataRequest.GroupPrivilegeManager;

import greendao.robot.User;

import utils.CommonUtil;
import utils.DialogHelper;

import java.util.ArrayList;

public class PowerPersonActivity extends BaseActivity implements View.OnClickListener {

    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    ImageView leftIcon;
    TextView titleView;
    TextView tabNameView, tabChoiceView;
    TextView rightView;

    PersonPowerListAdapter adapter;

    /**
     * Read from the Intent, then edited in place by the adapter callbacks and onActivityResult;
     * the save sends the list in its current state.
     */
    ArrayList<PersonPower> powerList;

    DialogHelper dialogUtils;

    Network.Cancelable request;

    /**
     * Optional target user: the title falls back to the logged-in user's name when it is null, and
     * onRemove forwards it only when present.
     */
    User user;

    /**
     * Any value other than 1 or 2, including the default 0, matches neither branch in initView, so
     * the views keep their layout state.
     */
    int fromType = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_member_auth);

        // initData must run first because initView reads fromType, user and powerList.
        initData();

        initView();
    }

    private void initData() {
        powerList = (ArrayList<PersonPower>)
                getIntent().getSerializableExtra("tag_power_person");
        user = (User)getIntent().getSerializableExtra("tag_power_person_user");

        dialogUtils = new DialogHelper(getSupportFragmentManager());

        fromType = getIntent().getIntExtra("tag_from_type", 0);
    }

    private void initView() {
        recyclerView = (RecyclerView) findViewById(R.id.rv_list);
        leftIcon = (ImageView) findViewById(R.id.iv_left);
        titleView = (TextView) findViewById(R.id.tv_title);
        tabNameView = (TextView) findViewById(R.id.tv_tab_name);
        tabChoiceView = (TextView) findViewById(R.id.tv_tab_choice);
        rightView = (TextView) findViewById(R.id.tv_right);

        rightView.setText(getString(R.string.main_dlg_confirm));

        // 2: opened from power management, 1: opened from the main screen
        if(fromType == 2) {
            rightView.setVisibility(View.VISIBLE);
            if(user != null) {
                titleView.setText(getString(R.string.main_name_permission_handle, user.getName()));
            } else if(UserManager.getInstance().getUser() != null){
                titleView.setText(getString(R.string.main_name_permission_handle, UserManager.getInstance().getUser().getName()));
            }
        } else if(fromType == 1) {
            rightView.setVisibility(View.GONE);
            titleView.setText(getString(R.string.main_power_have_group_choice));
            tabChoiceView.setVisibility(View.GONE);
        }
        tabNameView.setText(getString(R.string.main_power));
        rightView.setOnClickListener(this);
        leftIcon.setOnClickListener(this);

        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new PersonPowerListAdapter();
        recyclerView.setAdapter(adapter);
        // The adapter gets fromType too, and it is passed again on every later refresh.
        adapter.setData(powerList, fromType);
        adapter.notifyDataSetChanged();

        adapter.setListener(new ItemActionListener() {
            @Override
            public void onAdd(Object object) {
                if(object instanceof PersonPower) {
                    PersonPower mPersonPower = (PersonPower)object;
                    // Entries with an empty tag id are skipped, and only the first match is
                    // replaced; for tag ids ["a", "", "b"] and an incoming "b", index 2 is
                    // replaced and the loop stops.
                    for(int i = 0; i < powerList.size(); i++) {
                        if(!TextUtils.isEmpty(powerList.get(i).getTagID())) {
                            // If the incoming entry's tag id is null, equals returns false, so
                            // nothing is replaced.
                            if(powerList.get(i).getTagID().equals(mPersonPower.getTagID())) {
                                powerList.set(i, mPersonPower);
                                adapter.setData(powerList, fromType);
                                adapter.notifyDataSetChanged();
                                break;
                            }
                        }
                    }
                }
            }

            @Override
            public void onRemove(Object object) {
                PersonPower personPower = (PersonPower)object;
                Intent intent = new Intent(PowerPersonActivity.this, PersonThreeMeetingActivity.class);
                intent.putExtra("tag_from_type", fromType);
                // The entry's object is cast to ArrayList and passed on; request code 0 is not
                // checked when the result comes back.
                intent.putExtra("tag_three_meeting_one_class", (ArrayList)(personPower.getObject()));
                if(user != null) {
                    intent.putExtra("tag_power_person_user", user);
                }
                startActivityForResult(intent, 0);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                this.onBackPressed();
                break;
            case R.id.tv_right:
                GroupPrivilegeManager manager = new GroupPrivilegeManager();
                // The save receives the current list, the target user (which may be null), the
                // dialog helper and the request field.
                manager.savePrivileges(powerList, user, dialogUtils, request, new ListResultListener() {
                    @Override
                    public void onListLoaded(ArrayList dataList) {
                        CommonUtil.showToast(PowerPersonActivity.this, getString(R.string.main_set_power_success), 1000);
                        // Leaves the screen only after a successful save; on error the screen
                        // stays open and only the message is shown.
                        PowerPersonActivity.this.onBackPressed();
                    }

                    @Override
                    public void onError(String msg) {
                        CommonUtil.showToast(PowerPersonActivity.this, msg, 1000);
                    }
                });

                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only result code 11010 is handled, and the request code is ignored, so any child that
        // finishes with that code updates the list.
        if(resultCode != 11010) {
            return;
        }

        if(data != null) {
            ArrayList privilegeList = (ArrayList) data.getSerializableExtra("tag_three_meeting_reset_list");
            for(int i = 0; i < powerList.size(); i++) {
                // The target is the first entry that has an empty tag id and whose object is not a
                // String; for [tag "x"], [tag "", object "text"], [tag "", object list], index 2
                // is updated and the loop stops.
                if (TextUtils.isEmpty(powerList.get(i).getTagID())) {
                    if (powerList.get(i).getObject() instanceof String) {
                        continue;
                    } else {
                        PersonPower mPersonPower = powerList.get(i);
                        // If the result had no list extra, privilegeList is null and that null is
                        // stored in the entry.
                        mPersonPower.setObject(privilegeList);
                        powerList.set(i, mPersonPower);
                        adapter.setData(powerList, fromType);
                        adapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
        }
    }
}
