/*
 * Builds the left menu panel: a user header with avatar and name, plus rows that open feature
 * screens. onViewCreated binds every row to onClick. For most rows onClick checks that the login
 * state is 1 or 5, records an analytics event with the uid and starts the target screen; otherwise
 * it opens LoginActivity. onResume refreshes the header from UserManager and registers
 * userInfoReceiver for local NOTICE_UPDATE_USER_INFO broadcasts, and onPause unregisters it, so
 * avatar updates arrive only while the fragment is resumed. The power management row is shown only
 * when isChief() is true, and that check is repeated on every resume.
 */
package com.ixletia.ui.view.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.ixletia.R;
import com.ixletia.app.BaseFragment;
import com.ixletia.app.UserManager;
import com.ixletia.base.network.UrlConfiguration;
import com.ixletia.base.network.builder.UrlPlaceHolderBuilder;
import com.ixletia.ui.view.loginreg.LoginActivity;
import com.ixletia.ui.view.menu.ExperienceActivity;
import com.ixletia.ui.view.menu.HistoryMissionActivity;
import com.ixletia.ui.view.menu.InformationCenterActivity;
import com.ixletia.ui.view.menu.ReadRecordActivity;
import com.ixletia.ui.view.menu.SettingActivity;
import com.a.analytics.Analytics;

import greendao.robot.User;

import java.util.HashMap;
import java.util.Map;

import ui.widget.FrescoCircleView;

import utils.LogUtils2;

/**
 * 描述：点击滑动页面左侧顶部的MenuLeftFragment.
 */
public class MenuLeftFragment extends BaseFragment implements View.OnClickListener {

	RelativeLayout personLayout;
	ImageView noticeView;
	FrescoCircleView headView;
	TextView userNameView;
	TextView serverTagView;
	RelativeLayout readRecordLayout;
	RelativeLayout experienceLayout;
	RelativeLayout statisticsLayout;
	RelativeLayout historyMissionLayout;
	RelativeLayout memberManageLayout;
	RelativeLayout settingLayout;
	RelativeLayout pointLayout;//积分
	RelativeLayout awardLayout;//奖励

	RelativeLayout powerManageLayout;//权限管理
	/**
	 * Reused across clicks. Each branch only calls setClass on it, so it never carries extras and
	 * its target is whatever the last click set.
	 */
	Intent intent;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.page_menu_left, container, false);
	}

	@Override
	public void onViewCreated(View rootView, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(rootView, savedInstanceState);
		personLayout = (RelativeLayout)rootView.findViewById(R.id.ll_person);
		noticeView = (ImageView)rootView.findViewById(R.id.iv_notice);
		headView = (FrescoCircleView)rootView.findViewById(R.id.iv_head);
		userNameView = (TextView)rootView.findViewById(R.id.tv_menu_user_name);
		serverTagView = (TextView)rootView.findViewById(R.id.tv_server_tag);

		readRecordLayout = (RelativeLayout)rootView.findViewById(R.id.ll_read_record);
		experienceLayout = (RelativeLayout)rootView.findViewById(R.id.ll_study_experience);
		statisticsLayout = (RelativeLayout)rootView.findViewById(R.id.ll_statistics);
		historyMissionLayout = (RelativeLayout)rootView.findViewById(R.id.ll_history_mission);
		memberManageLayout = (RelativeLayout)rootView.findViewById(R.id.ll_member_manage);
		powerManageLayout = (RelativeLayout)rootView.findViewById(R.id.ll_power_manage);
		settingLayout = (RelativeLayout)rootView.findViewById(R.id.ll_setting);
		pointLayout = (RelativeLayout)rootView.findViewById(R.id.ll_point);
		awardLayout = (RelativeLayout)rootView.findViewById(R.id.ll_award);

		personLayout.setOnClickListener(this);
		noticeView.setOnClickListener(this);
		readRecordLayout.setOnClickListener(this);
		experienceLayout.setOnClickListener(this);
		statisticsLayout.setOnClickListener(this);
		historyMissionLayout.setOnClickListener(this);
		memberManageLayout.setOnClickListener(this);
		powerManageLayout.setOnClickListener(this);
		settingLayout.setOnClickListener(this);
		pointLayout.setOnClickListener(this);
		awardLayout.setOnClickListener(this);

		// Sets the initial state; onResume repeats the check, so a change in role shows up after
		// returning to the menu.
		if(UserManager.getInstance().isChief()){//管理员
			powerManageLayout.setVisibility(View.VISIBLE);
		}else {
			powerManageLayout.setVisibility(View.GONE);
		}

		// 论坛
		rootView.findViewById(R.id.ll_luntan).setVisibility(View.GONE);
		// Hidden rows receive no taps, so this listener has effect only while the row is visible.
		rootView.findViewById(R.id.ll_luntan).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				User user = UserManager.getInstance().getUser();
				// Reads the uid straight from getUser(), relying on a stored user existing when
				// the row is tapped.
				openForumWeb(user.getUid());
			}
		});
	}

	/**
	 * 打开论坛
	 * @param uid
	 */
	private void openForumWeb(String uid) {
		Intent intent = new Intent();
		intent.setClass(getActivity(), WebActivity.class);
		intent.putExtra("action_type", 8);
		intent.putExtra("action_title", "论坛");
		// Fills the "userid" placeholder of the configured luntan_url2 template with the uid. The
		// extras give WebActivity action type 8 and the title, and turn sharing off.
		String url = UrlPlaceHolderBuilder.build(UrlConfiguration.getElementByName("luntan_url2"), "userid", uid);
		intent.putExtra("action_url", url);
		intent.putExtra("action_share", false);
		startActivity(intent);
	}


	@Override
	public void onResume(){
		super.onResume();
		// Registered here and removed in onPause, so the receiver is live only while the fragment
		// is resumed.
		IntentFilter infoFilter = new IntentFilter("NOTICE_UPDATE_USER_INFO");
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(userInfoReceiver, infoFilter);

		// Hidden on every resume regardless of login state.
		serverTagView.setVisibility(View.GONE);
		// States 1 and 5 are the ones this class treats as logged in; onClick and the receiver use
		// the same test.
		if(UserManager.getInstance().getLoginState() == 1 || UserManager.getInstance().getLoginState() == 5){
			User user = UserManager.getInstance().getUser();
			if(user != null){
				// An empty image URL skips loading and shows the default login avatar directly.
				if(!TextUtils.isEmpty(user.getImage())){
					// Uses default_menu_login when the load fails. The target draws the loaded bitmap as
					// a circle instead of a square.
					Glide.with(getActivity()).load(user.getImage()).asBitmap().centerCrop().error(R.drawable.default_menu_login).into(new BitmapImageViewTarget(headView) {
						@Override
						protected void setResource(Bitmap resource) {
							RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(getActivity().getResources(), resource);
							circularBitmapDrawable.setCircular(true);
							headView.setImageDrawable(circularBitmapDrawable);
						}
					});
				}else {
					headView.setImageResource(R.drawable.default_menu_login);
				}

				// An empty name leaves the previous text in place rather than clearing it.
				if(!TextUtils.isEmpty(user.getName())){
					userNameView.setText(user.getName());
				}
				if(UserManager.getInstance().isChief()){//管理员
					powerManageLayout.setVisibility(View.VISIBLE);
				}else {
					powerManageLayout.setVisibility(View.GONE);
				}
			}else {
				userNameView.setText("");
				powerManageLayout.setVisibility(View.GONE);
				headView.setImageResource(R.drawable.default_menu_login);
			}
		}else {// 未登录
			userNameView.setText("");
			powerManageLayout.setVisibility(View.GONE);
			headView.setImageResource(R.drawable.default_menu_login);
		}
	}



	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public void onPause(){
		super.onPause();
		// Pairs with the registration in onResume.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(userInfoReceiver);
	}

	@Override
	public void onDestroyView(){
		super.onDestroyView();
		// Unregisters again when the view is torn down; the field is assigned when the fragment is
		// constructed.
		if(userInfoReceiver != null) LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(userInfoReceiver);
	}

	@Override
	public void onClick(View view) {
		// Each tracking branch replaces this with a fresh map, so events never share entries.
		Map<String,Object> map = new HashMap<>();
		switch (view.getId()) {
		case R.id.iv_notice:// 个人信息中局
			if (UserManager.getInstance().getLoginState() == 1 || UserManager.getInstance().getLoginState() == 5) {
				if (intent == null) intent = new Intent();
				intent.setClass(getActivity(), InformationCenterActivity.class);
				// Request code 0 is used for every screen this fragment starts.
				startActivityForResult(intent, 0);
			}else {
				gotoLogin();
			}

			break;

		case R.id.ll_read_record://阅读记录
			if (UserManager.getInstance().getLoginState() == 1 || UserManager.getInstance().getLoginState() == 5) {
				map = new HashMap<>();
				// Logged-in branches call getUser().getUid() directly, relying on a stored user
				// existing for states 1 and 5.
				map.put("uid", UserManager.getInstance().getUser().getUid());
				Analytics.trackEvent(getActivity(), "reading_history", map);

				if (intent == null) intent = new Intent();
				intent.setClass(getActivity(), ReadRecordActivity.class);
				startActivityForResult(intent, 0);
			}else {
				gotoLogin();
			}
			break;


		case R.id.ll_study_experience://学习心得
			if (UserManager.getInstance().getLoginState() == 1 || UserManager.getInstance().getLoginState() == 5) {
				map = new HashMap<>();
				map.put("uid", UserManager.getInstance().getUser().getUid());
				Analytics.trackEvent(getActivity(), "study_heart", map);

				if (intent == null) intent = new Intent();
				intent.setClass(getActivity(), ExperienceActivity.class);
				startActivityForResult(intent, 0);
			}else {
				gotoLogin();
			}

			break;

		case R.id.ll_statistics://学习统计
			if (UserManager.getInstance().getLoginState() == 1 || UserManager.getInstance().getLoginState() == 5) {
				map = new HashMap<>();
				map.put("uid", UserManager.getInstance().getUser().getUid());
				Analytics.trackEvent(getActivity(), "study_statistics", map);

				if (intent == null) intent = new Intent();
				intent.setClass(getActivity(), StatisticsWebActivity.class);
				startActivityForResult(intent, 0);

			}else {
				gotoLogin();
			}

			break;

		case R.id.ll_history_mission://历史任务
			if (UserManager.getInstance().getLoginState() == 1 || UserManager.getInstance().getLoginState() == 5) {
				map = new HashMap<>();
				map.put("uid", UserManager.getInstance().getUser().getUid());
				Analytics.trackEvent(getActivity(), "historical_task", map);

				if (intent == null) intent = new Intent();
				intent.setClass(getActivity(), HistoryMissionActivity.class);
				startActivityForResult(intent, 0);

			}else {
				gotoLogin();
			}

			break;

		case R.id.ll_person:// 个人信息
			if (UserManager.getInstance().getLoginState() == 1 || UserManager.getInstance().getLoginState() == 5) {
				if (intent == null) intent = new Intent();
				intent.setClass(getActivity(), PersonActivity.class);
				startActivityForResult(intent, 0);
			}else {
				gotoLogin();
			}

			break;

		case R.id.ll_power_manage://权限管理
			if (UserManager.getInstance().getLoginState() == 1 || UserManager.getInstance().getLoginState() == 5) {
				if (intent == null) intent = new Intent();
				intent.setClass(getActivity(), PowerManageActivity.class);
				startActivityForResult(intent, 0);

			}else {
				gotoLogin();
			}

			break;

		// Settings is the only row opened without a login check; with no user, the tracked uid is
		// an empty string.
		case R.id.ll_setting://设置
			map = new HashMap<>();
			map.put("uid", UserManager.getInstance().getUser() == null ? "" : UserManager.getInstance().getUser().getUid());
			Analytics.trackEvent(getActivity(), "set", map);

			if (intent == null) intent = new Intent();
			intent.setClass(getActivity(), SettingActivity.class);
			startActivityForResult(intent, 0);
			break;

		case R.id.ll_point://积分
			if (UserManager.getInstance().getLoginState() == 1 || UserManager.getInstance().getLoginState() == 5) {
				map = new HashMap<>();
				map.put("uid", UserManager.getInstance().getUser() == null ? "" : UserManager.getInstance().getUser().getUid());
				Analytics.trackEvent(getActivity(), "integral_management", map);

				if (intent == null) intent = new Intent();
				intent.setClass(getActivity(), PointWebActivity.class);
				startActivityForResult(intent, 0);

			}else {
				gotoLogin();
			}

			break;

		case R.id.ll_award://兑换记录
			if (UserManager.getInstance().getLoginState() == 1 || UserManager.getInstance().getLoginState() == 5) {
				map = new HashMap<>();
				map.put("uid",UserManager.getInstance().getUser() == null ? "" : UserManager.getInstance().getUser().getUid() );
				Analytics.trackEvent(getActivity(), "record_exchange", map);

				User user = UserManager.getInstance().getUser();
				// Exchange records need both uid and company; without either, the tap does nothing
				// after the event has already been tracked.
				if(user == null || TextUtils.isEmpty(user.getUid()) || TextUtils.isEmpty(user.getCompany())){
					return;
				}

				// A local intent shadows the shared field, so the extras set here do not carry
				// over to later clicks.
				Intent intent = new Intent();
				intent.setClass(getActivity(), WebActivity.class);
				intent.putExtra("action_type", 5);
				intent.putExtra("action_share", false);
				// Fills the "company" placeholder of the configured template, then fills the "uid"
				// placeholder in that result.
				String url = UrlPlaceHolderBuilder.build(UrlConfiguration.getElementByName("get_integral_exchange_record_url"), "company", user.getCompany());
				url = UrlPlaceHolderBuilder.build(url, "uid", user.getUid());
				intent.putExtra("action_url", url);
				startActivity(intent);
			}else {
				gotoLogin();
			}

			break;
		default:
			break;
		}
	}

	/**
	 * Starts the login screen with the same request code 0 as the feature screens.
	 */
	private void gotoLogin(){
		Intent intent = new Intent(getActivity(), LoginActivity.class);
		startActivityForResult(intent, 0);
	}


	/**
	 * Refreshes only the avatar on NOTICE_UPDATE_USER_INFO; the name is updated on the next
	 * onResume.
	 */
	private BroadcastReceiver userInfoReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Checks the action even though the filter registered in onResume matches only this
			// one.
			if(intent != null && intent.getAction().equals("NOTICE_UPDATE_USER_INFO")){
				LogUtils2.log("noticeReceiver", "更新用户信息");
				if(UserManager.getInstance().getLoginState() == 1 || UserManager.getInstance().getLoginState() == 5){
					User user = UserManager.getInstance().getUser();
					if(user != null){
						// Unlike onResume, there is no error drawable here, and an empty image
						// falls back to default_persion_head instead of default_menu_login.
						if(!TextUtils.isEmpty(user.getImage())) {
							Glide.with(getActivity()).load(user.getImage()).asBitmap().centerCrop().into(new BitmapImageViewTarget(headView) {
								@Override
								protected void setResource(Bitmap resource) {
									RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(getActivity().getResources(), resource);
									circularBitmapDrawable.setCircular(true);
									headView.setImageDrawable(circularBitmapDrawable);
								}
							});
						}else {
							headView.setImageResource(R.drawable.default_persion_head);
						}
					}
				}
			}
		}
	};
}
