/*
 * Hosts two payment-list tabs for the current member and a link to the payment manager screen that
 * only some users see. initViews resolves the views, decides whether the manager link is visible,
 * restores or creates the fragment for currentTab, and registers payReceiver. A
 * "tag_broadcast_receive_pay" broadcast then updates both fragments and jumps to tab 1, and
 * onDestroy unregisters the receiver.
 */
package com.ixletia.ui.view.unionPay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixletia.R;
import com.ixletia.app.BaseActivity;
import com.ixletia.app.UserManager;
import com.ixletia.bean.GroupPowerModel;

import greendao.robot.User;

/**
 * 党员交费
 */
public class PartyMemberPayActivity extends BaseActivity
		implements View.OnClickListener
{
	TextView titleText;
	TextView rightText;
	ImageView leftImage;
	RelativeLayout payNoLayout;
	RelativeLayout payYesLayout;
	PartyMemberUnpaidFragment yesPayFragment;
	PartyMemberPaidFragment noPayFragment;
	View yesLine;
	View noLine;
	/**
	 * Starts at 0, which switchTab handles in its default branch with PartyMemberPaidFragment.
	 * Only 1 selects PartyMemberUnpaidFragment.
	 */
	int currentTab = 0;

	@Override protected void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_party_member_pay);
		initViews();
	}

	private void initViews()
	{
		titleText = (TextView) findViewById(R.id.tv_title);
		rightText = (TextView) findViewById(R.id.tv_right);
		leftImage = (ImageView) findViewById(R.id.iv_left);
		payNoLayout = (RelativeLayout) findViewById(R.id.rl_pay_no);
		payYesLayout = (RelativeLayout) findViewById(R.id.rl_pay_yes);
		noLine = findViewById(R.id.line_pay_no);
		yesLine = findViewById(R.id.line_pay_yes);

		rightText.setOnClickListener(this);
		payYesLayout.setOnClickListener(this);
		payNoLayout.setOnClickListener(this);
		leftImage.setOnClickListener(this);
		titleText.setText(getString(R.string.main_group_party_pay));
		rightText.setText(getString(R.string.main_party_pay_manager));

		User user = UserManager.getInstance().getUser();
		try
		{
			// The manager link shows for a chief, or when GroupPowerModel's map has "PP" set to
			// true. An absent "PP" key unboxes null and throws; the catch absorbs it and leaves
			// the visibility the layout defines.
			if((user != null && user.isChief()) || (GroupPowerModel.getInstance().getMap()
					!= null && GroupPowerModel.getInstance().getMap().get
					("PP")))
			{
				rightText.setVisibility(View.VISIBLE);
			}
			else
			{
				rightText.setVisibility(View.GONE);
			}
		}catch(Exception e){
			e.printStackTrace();
		}

		// Fragments restored after recreation are found by tag, so switchTab reuses them instead
		// of adding a second copy.
		yesPayFragment = (PartyMemberUnpaidFragment) getSupportFragmentManager().findFragmentByTag("tag_party_member_yes_pay");
		noPayFragment = (PartyMemberPaidFragment) getSupportFragmentManager().findFragmentByTag("tag_party_member_no_pay");
		switchTab(currentTab);
		IntentFilter filter = new IntentFilter();
		filter.addAction("tag_broadcast_receive_pay");
		// payReceiver is a field set during construction, so it already exists when it is
		// registered here.
		registerReceiver(payReceiver, filter);
	}

	private void showFragment(Fragment baseFragment)
	{
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		if(noPayFragment != null)
		{
			ft.hide(noPayFragment);
		}
		if(yesPayFragment != null)
		{
			ft.hide(yesPayFragment);
		}
		ft.show(baseFragment);
		ft.commitAllowingStateLoss();
		fm.executePendingTransactions();
	}

	private void addFragment(Fragment baseFragment, String fragTag)
	{
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.add(R.id.fl_container, baseFragment, fragTag);
		ft.commitAllowingStateLoss();
		fm.executePendingTransactions();
	}

	/**
	 * Any index other than 1 falls into the default branch. The active tab's layout is marked
	 * selected and disabled, so tapping it again delivers no click.
	 */
	private void switchTab(int index)
	{
		currentTab = index;
		switch(currentTab)
		{
			case 1:
				if(yesPayFragment == null)
				{
					yesPayFragment = new PartyMemberUnpaidFragment();
					addFragment(yesPayFragment,
							"tag_party_member_yes_pay");
				}
				showFragment(yesPayFragment);
				payYesLayout.setSelected(true);
				payYesLayout.setEnabled(false);
				yesLine.setBackgroundColor(
						getResources().getColor(R.color.red_bg5));
				noLine.setBackgroundColor(
						getResources().getColor(R.color.bg_gray_party));
				payNoLayout.setSelected(false);
				payNoLayout.setEnabled(true);
				break;
			default:
				if(noPayFragment == null)
				{
					noPayFragment = new PartyMemberPaidFragment();
					addFragment(noPayFragment, "tag_party_member_no_pay");
				}
				showFragment(noPayFragment);
				payYesLayout.setSelected(false);
				payYesLayout.setEnabled(true);
				noLine.setBackgroundColor(
						getResources().getColor(R.color.red_bg5));
				yesLine.setBackgroundColor(
						getResources().getColor(R.color.bg_gray_party));
				payNoLayout.setSelected(true);
				payNoLayout.setEnabled(false);
				break;
		}
	}

	@Override public void onClick(View v)
	{
		switch(v.getId())
		{
			case R.id.iv_left:
				onBackPressed();
				break;
			case R.id.tv_right:
				startActivity(new Intent(this, PartyPayManagerActivity.class));
				break;
			case R.id.rl_pay_no:
				switchTab(0);
				break;
			case R.id.rl_pay_yes:
				switchTab(1);
				break;
		}
	}

	@Override protected void onDestroy()
	{
		super.onDestroy();
		// unregisterReceiver throws if the receiver was never registered, for example when
		// onCreate failed before reaching registerReceiver; the exception is ignored.
		try
		{
			unregisterReceiver(payReceiver);
		}
		catch(Exception e)
		{
		}
	}

	private BroadcastReceiver payReceiver = new BroadcastReceiver()
	{
		@Override public void onReceive(Context context, Intent intent)
		{
			if(intent == null)
			{
				return;
			}
			if(intent.getAction() == null)
			{
				return;
			}
			// A payment broadcast removes the selected payment from PartyMemberPaidFragment,
			// refreshes PartyMemberUnpaidFragment and switches to tab 1. A fragment not yet
			// created skips its update, but switchTab then creates the tab 1 fragment.
			if(intent.getAction().equals("tag_broadcast_receive_pay"))
			{
				if(noPayFragment != null)
				{
					noPayFragment.removeSelectedPay();
				}
				if(yesPayFragment != null)
				{
					yesPayFragment.onRefresh();
				}
				currentTab = 1;
				switchTab(currentTab);
			}
		}
	};
}
