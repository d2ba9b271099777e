/*
 * Shows the labels passed in under TAG_AUTH_TAGS in a three-column grid and routes a tap to a
 * publishing screen. Labels whose names match one of six string resources open fixed screens, and
 * each of the first five passes type_from_group_activity 2. Any other label is allowed only for a
 * chief, or when the GroupPowerModel map grants GA. It then branches on the label's type.
 * fragmentHelper is created last in onCreate and is used only by the MeetingRequest call made on a
 * later tap.
 */
package com.ixletia.ui.view.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixletia.R;
import com.ixletia.app.BaseActivity;
import com.ixletia.app.UserManager;
import com.ixletia.base.network.Network;
import com.ixletia.bean.AuthTag;
import com.ixletia.bean.GroupPowerModel;
import com.ixletia.bean.GroupUserInfo;
import com.ixletia.ui.adapter.AuthTagAdapter;
import com.ixletia.ui.listener.SelectListener;
import com.ixletia.ui.listener.ValueErrorListener;
import com.ixletia.ui.view.dataRequest.MeetingRequest;

import greendao.robot.User;

import java.util.ArrayList;

import ui.widget.WrappableGridLayoutManager;

import utils.CommonUtil;
import utils.DialogHelper;

public class GroupChoiceTagActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_group_choice_tag);

		readAuthTags();
		initViews();
		fragmentHelper = new DialogHelper(getSupportFragmentManager());
	}

	private void readAuthTags() {
		// Unchecked cast of the intent extra; authTags stays null if the extra is missing.
		authTags = (ArrayList) getIntent().getSerializableExtra("TAG_AUTH_TAGS");
	}

	private void initViews() {
		backButton = (ImageView) findViewById(R.id.iv_left);
		titleView = (TextView) findViewById(R.id.tv_title);

		backButton.setOnClickListener(this);
		titleView.setText(getString(R.string.main_event_choose_tag));

		recyclerView = (RecyclerView) findViewById(R.id.rv_list);

		gridLayoutManager = new WrappableGridLayoutManager(this, 3);
		gridLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(gridLayoutManager);

		tagAdapter = new AuthTagAdapter();
		recyclerView.setAdapter(tagAdapter);
		// The grid is filled once, from the labels read from the intent.
		tagAdapter.setAuthTags(authTags);
		tagAdapter.notifyDataSetChanged();

		tagAdapter.setListener(new SelectListener() {
			@Override
			public void onSelect(Object obj) {
				AuthTag tag = (AuthTag) obj;
				final String name = tag.getName();
				// Unboxed by the type > 0 test below, so labels reaching that branch need a
				// non-null type.
				final Integer type = tag.getType();
				// Labels are matched by display text, so a label's name must equal the string
				// resource exactly to take a fixed route.
				if (name.equals(getString(R.string.main_three_meeting_one_class))) {
					Intent intent = new Intent(GroupChoiceTagActivity.this, GroupMeetingActivity.class);
					intent.putExtra("type_from_group_activity", 2);
					// The three GroupMeetingActivity routes differ only in tag_meeting_type: 1, 7
					// and 6.
					intent.putExtra("tag_meeting_type", 1);
					startActivity(intent);
				} else if (name.equals(getString(R.string.main_party_democratic_life_meeting))) {
					Intent intent = new Intent(GroupChoiceTagActivity.this, GroupMeetingActivity.class);
					intent.putExtra("type_from_group_activity", 2);
					intent.putExtra("tag_meeting_type", 7);
					startActivity(intent);
				} else if (name.equals(getString(R.string.main_party_inner_party_voting))) {
					Intent intent = new Intent(GroupChoiceTagActivity.this, GroupVoteActivity.class);
					intent.putExtra("type_from_group_activity", 2);
					intent.setClass(getActivity(), GroupVoteActivity.class);
					startActivity(intent);
				} else if (name.equals(getString(R.string.main_party_day_activities))) {
					Intent intent = new Intent(GroupChoiceTagActivity.this, GroupMeetingActivity.class);
					intent.putExtra("type_from_group_activity", 2);
					intent.putExtra("tag_meeting_type", 6);
					startActivity(intent);
				} else if (name.equals(getString(R.string.main_menu_study_experience))) {
					Intent intent = new Intent(GroupChoiceTagActivity.this, GroupExperienceActivity.class);
					intent.putExtra("type_from_group_activity", 2);
					startActivity(intent);
				} else if(name.equals(getString(R.string.main_menu_recommend_read))) {
					RecommendReadAct.start(GroupChoiceTagActivity.this);
				} else {
					// Boolean.TRUE.equals treats a missing or null GA entry as no permission. A
					// null map also means no permission, unless the user is chief.
					User u = UserManager.getInstance().getUser();
					if ((u != null && u.isChief()) || (GroupPowerModel.getInstance().getMap() != null
							&& Boolean.TRUE.equals(GroupPowerModel.getInstance().getMap().get("GA")))) {
						// A positive type opens the model-based meeting editor after the room's
						// users are loaded into GroupUserCache. Type 0 or below opens the plain
						// event editor with the tag name.
						if (type > 0) {
							new MeetingRequest().getRoomInfo(request, u, fragmentHelper, new ValueErrorListener() {
								@Override
								public void onValue(Object value) {
									GroupUserInfo groupUserInfo = (GroupUserInfo) value;
									GroupUserCache.setUsers(groupUserInfo.getUsers());
									GroupMeetingNewModelAct.start(GroupChoiceTagActivity.this, type, name);
								}

								@Override
								public void onError(String error) {
									CommonUtil.showToast(GroupChoiceTagActivity.this, error, 1000);
								}
							});
						} else {
							Intent intent = new Intent(GroupChoiceTagActivity.this, EventEditActivity.class);
							intent.putExtra("EXTRA_TAG", name);
							// The editor's tag row offers the branch's labels to pick another tag from.
							ArrayList<String> names = new ArrayList<>();
							// The list includes every label shown here, the tapped one too.
							for (AuthTag label : authTags) {
								names.add(label.getName());
							}
							intent.putExtra("tag_extra_list", names);
							// Whatever result this returns is dropped, since onActivityResult
							// below is empty.
							startActivityForResult(intent, 0);
						}
					} else {
						// Shown when the user is neither chief nor granted GA.
						CommonUtil.showToast(GroupChoiceTagActivity.this, getString(R.string.main_group_publish_no_power), 1000);
					}
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void onClick(View v) {
		if (v == backButton) {
			onBackPressed();
		}
	}

	ImageView backButton;
	TextView titleView;
	DialogHelper fragmentHelper;

	RecyclerView recyclerView;
	WrappableGridLayoutManager gridLayoutManager;
	AuthTagAdapter tagAdapter;

	ArrayList<AuthTag> authTags;
	/**
	 * Passed to getRoomInfo for the model-based meeting route.
	 */
	Network.Cancelable request;
}
