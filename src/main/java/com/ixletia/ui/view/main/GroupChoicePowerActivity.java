/*
 * Lists the current user's group members, leaving out any member flagged as chief and sorting the
 * rest by pinyin, so that one can be picked for permission handling. onCreate creates the
 * DialogHelper before initViews, because loadUsers, called from initViews, shows and dismisses its
 * loading dialog through it. Picking a member loads that member's group privileges, then opens
 * PowerPersonActivity with them. The pick also logs a permission_allocation analytics event. The
 * destroyed flag is set in onDestroy, and it stops late privilege callbacks from starting screens
 * or showing toasts.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.a.analytics.Analytics;
import com.ixletia.R;
import com.ixletia.app.BaseActivity;
import com.ixletia.app.BaseApplication;
import com.ixletia.app.UserManager;
import com.ixletia.base.network.Network;
import com.ixletia.base.network.NetworkListener;
import com.ixletia.base.network.RestfulUrlPlaceHolder;
import com.ixletia.base.network.VolleyManager;
import com.ixletia.base.network.error.NetworkError;
import com.ixletia.base.network.error.NetworkServerError;
import com.ixletia.base.network.error.NetworkTimeoutError;
import com.ixletia.bean.PersonPower;
import com.ixletia.bean.RoomInfo;
import com.ixletia.remote.UrlDeclaredStringEntity;
import com.ixletia.ui.adapter.UserAdapter;
import com.ixletia.ui.listener.PersonPowerListener;
import com.ixletia.ui.listener.SelectListener;
import com.ixletia.ui.view.dataRequest.GroupPrivilegeManager;

import greendao.robot.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import utils.CommonUtil;
import utils.DialogHelper;
import utils.PinyinSorter;

public class GroupChoicePowerActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_member_auth);

		createFragmentHelper();
		initViews();
	}

	private void createFragmentHelper() {
		fragmentHelper = new DialogHelper(getSupportFragmentManager());
	}

	private void initViews() {
		recyclerView = (RecyclerView) findViewById(R.id.rv_list);
		backButton = (ImageView) findViewById(R.id.iv_left);
		titleView = (TextView) findViewById(R.id.tv_title);
		tabNameView = (TextView) findViewById(R.id.tv_tab_name);
		tabPositionView = (TextView) findViewById(R.id.tv_tab_position);
		tabChoiceView = (TextView) findViewById(R.id.tv_tab_choice);

		// The position column is hidden by default in this layout and is shown on this screen.
		tabPositionView.setVisibility(View.VISIBLE);

		tabChoiceView.setText(getString(R.string.main_handle));
		titleView.setText(getString(R.string.main_page_group_manager));

		backButton.setOnClickListener(this);

		// Copies the column's current layout params, then pins it to the right edge with an x90
		// right margin, centered vertically.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(tabChoiceView.getLayoutParams());
		params.setMargins(0, 0, getResources().getDimensionPixelSize(R.dimen.x90), 0);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		tabChoiceView.setLayoutParams(params);

		layoutManager = new LinearLayoutManager(this);
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(layoutManager);

		userAdapter = new UserAdapter();
		recyclerView.setAdapter(userAdapter);

		loadUsers();

		userAdapter.setListener(new SelectListener() {
			@Override
			public void onSelect(Object obj) {
				// The picked item is passed straight to openPowerPerson, which reads its group and
				// uid.
				User u = (User) obj;
				openPowerPerson(u);

				final Map<String, Object> permissionMap= new HashMap<>();
				// allocation_uid is added only when a user was picked; uid is the signed-in
				// user's.
				if(u != null){
					permissionMap.put("allocation_uid",u.getUid());
				}
				permissionMap.put("uid",UserManager.getInstance().getUser().getUid());
				Analytics.trackEvent(BaseApplication.getInstance(),"permission_allocation",permissionMap);

			}
		});
	}

	/**
	 * Needs a non-null user. On success, passes the privilege list, the user and tag_from_type 2
	 * to PowerPersonActivity.
	 */
	public void openPowerPerson(final User u) {
		//读取用户的权限列表
		GroupPrivilegeManager groupPrivilegeManager = new GroupPrivilegeManager();
		groupPrivilegeManager.loadGroupPrivilege(powerRequest, fragmentHelper, u.getGroup(), u.getUid(), new PersonPowerListener() {
			@Override
			public void onPowersLoaded(ArrayList<PersonPower> powers) {
				// The callback may arrive after onDestroy; it then does nothing.
				if (destroyed) {
					return;
				}
				Intent intent = new Intent();
				intent.setClass(GroupChoicePowerActivity.this, PowerPersonActivity.class);
				intent.putExtra("tag_from_type", 2);
				intent.putExtra("tag_power_person", powers);
				intent.putExtra("tag_power_person_user", u);
				startActivityForResult(intent, 0);
			}

			@Override
			public void onError(String e) {
				if (destroyed) {
					return;
				}
				CommonUtil.showToast(GroupChoicePowerActivity.this, e, 1000);
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v == backButton) {
			onBackPressed();
		}
	}

	/**
	 * Runs only for a signed-in user with a non-empty group. It cancels any earlier user request
	 * first, so that only one load is in flight.
	 */
	public void loadUsers() {
		final User u = UserManager.getInstance().getUser();
		if (u != null && !TextUtils.isEmpty(u.getGroup())) {
			if (userRequest != null && !userRequest.isCanceled()) {
				userRequest.cancel();
			}

			// A GET request built on the room_info_url host; the annotated groupid field supplies
			// the user's group.
			UrlDeclaredStringEntity entity = new UrlDeclaredStringEntity() {
				@Override
				public String host() {
					return "room_info_url";
				}

				// GET
				@Override
				protected int method() {
					return HttpMethod.GET;
				}

				@RestfulUrlPlaceHolder
				String groupid = u.getGroup();
			};

			userRequest = Network.getInstance().connect(entity, new NetworkListener.JsonListener() {
				@Override
				public void onSuccess(JSONObject json) {
					// The loading dialog is dismissed on both success and error.
					fragmentHelper.dismissLoading();

					// A missing code reads as -1. Any non-zero code leaves the list as it was,
					// with no message.
					int code = json.optInt("code", -1);
					if (code == 0) {
						RoomInfo roomInfo = VolleyManager.sGson.fromJson(json.optString("data"), RoomInfo.class);
						//去除群管理员
						ArrayList<User> ulist = new ArrayList<User>();
						// Members whose isChief() is true are left out before sorting.
						for (int i=0; i<roomInfo.Users.size(); i++) {
							if (!roomInfo.Users.get(i).isChief()) {
								ulist.add(roomInfo.Users.get(i));
							}
						}
						ulist = PinyinSorter.sortUsersByPinyin(ulist);
						userAdapter.setUsers(ulist);
						userAdapter.notifyDataSetChanged();
					}
				}

				@Override
				public void onError(NetworkError error) {
					fragmentHelper.dismissLoading();

					// Server and timeout errors get their own messages; every other error shows
					// the connection error.
					if (error instanceof NetworkServerError) {
						CommonUtil.showToast(GroupChoicePowerActivity.this, getString(R.string.main_net_server_err), 1000);
					} else if (error instanceof NetworkTimeoutError) {
						CommonUtil.showToast(GroupChoicePowerActivity.this, getString(R.string.main_net_timeout), 1000);
					} else {
						CommonUtil.showToast(GroupChoicePowerActivity.this, getString(R.string.main_net_connect_err), 1000);
					}
				}
			});

			// Shown after connect, so that the helper receives the live request handle.
			fragmentHelper.showLoading("http_request_all_user", null, userRequest);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Read by the privilege callbacks in openPowerPerson.
		destroyed = true;

		if (userRequest != null && !userRequest.isCanceled()) {
			userRequest.cancel();
		}

		if (powerRequest != null && !powerRequest.isCanceled()) {
			powerRequest.cancel();
		}

		if (fragmentHelper != null) {
			fragmentHelper.dismissLoading();
		}
	}

	ImageView backButton;
	TextView titleView;

	TextView tabNameView;
	TextView tabPositionView;
	TextView tabChoiceView;

	RecyclerView recyclerView;
	LinearLayoutManager layoutManager;

	UserAdapter userAdapter;

	DialogHelper fragmentHelper;
	Network.Cancelable userRequest;
	/**
	 * Passed to loadGroupPrivilege and cancelled in onDestroy if pending.
	 */
	Network.Cancelable powerRequest;
	boolean destroyed;
	final String requestTag = "http_request_all_user";
}
