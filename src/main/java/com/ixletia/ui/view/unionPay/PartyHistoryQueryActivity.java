/*
 * Shows payment totals and two payment-list fragments for one chosen month, starting with the
 * month before the current one. initViews derives that month, requests the totals through
 * requestCallback and shows the first tab. The month picker in onClick changes queryMonth and
 * recomputes isLastMonth. It then pushes both into any existing fragments, requests totals again
 * and re-shows the current tab. Totals arrive in onTotalAmountResult, which posts a PayAmount to
 * handler4, and handler4 writes the amounts into the text views and the circular chart.
 */
package com.ixletia.ui.view.unionPay;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixletia.R;
import com.ixletia.app.BaseActivity;
import com.ixletia.app.UserManager;
import com.ixletia.ui.listener.StringListener;
import com.ixletia.ui.view.unionPay.bean.PayAmount;

import greendao.robot.User;

import java.math.BigDecimal;
import java.util.Date;

import utils.DialogHelper;
import utils.PickerUtils;
import utils.TimeUtil;

public class PartyHistoryQueryActivity extends BaseActivity
		implements View.OnClickListener
{
	TextView totalAmountView;
	TextView monthAllView;
	TextView internetView;
	TextView notInternetView;
	TextView payNoView;
	TextView payYesView;
	TextView timeView;
	ImageView timeImage;
	TextView titleText;
	TextView rightText;
	ImageView leftImage;
	RelativeLayout payNoLayout;
	RelativeLayout payYesLayout;
	RelativeLayout timeLayout;
	FrameLayout container;
	PartyPayListFragment yesPayFragment;
	ChiefUnpaidFragment noPayFragment;
	View yesLine;
	View noLine;
	CircularStatisticsView statisticsView;//弧形圈圈
	/**
	 * Tab 1 holds yesPayFragment (PartyPayListFragment) and tab 2 holds noPayFragment
	 * (ChiefUnpaidFragment). switchTab sets this value, and the month picker reuses it to re-show
	 * the same tab.
	 */
	int currentTab;
	DialogHelper loadingHelper;
	String queryMonth;
	/**
	 * True when queryMonth equals the month before the current one. New fragments get it as an
	 * argument, and yesPayFragment gets it through a setter when the month changes.
	 */
	boolean isLastMonth = false;

	@Override protected void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_chief_party_pay);
		initViews();

	}

	private void initViews()
	{
		loadingHelper = new DialogHelper(getSupportFragmentManager());

		titleText = (TextView) findViewById(R.id.tv_title);
		rightText = (TextView) findViewById(R.id.tv_right);
		totalAmountView = (TextView) findViewById(R.id.tv_all);
		monthAllView = (TextView) findViewById(R.id.tv_month_all);
		internetView = (TextView) findViewById(R.id.tv_internet);
		notInternetView = (TextView) findViewById(R.id.tv_not_internet);
		payNoView = (TextView) findViewById(R.id.tv_pay_no);
		payYesView = (TextView) findViewById(R.id.tv_pay_yes);
		leftImage = (ImageView) findViewById(R.id.iv_left);
		container = (FrameLayout) findViewById(R.id.fl_container);
		payNoLayout = (RelativeLayout) findViewById(R.id.rl_pay_no);
		payYesLayout = (RelativeLayout) findViewById(R.id.rl_pay_yes);
		timeLayout = (RelativeLayout) findViewById(R.id.rl_time);
		timeView = (TextView) findViewById(R.id.tv_time);
		timeImage = (ImageView) findViewById(R.id.iv_time);
		noLine = findViewById(R.id.line_pay_no);
		yesLine = findViewById(R.id.line_pay_yes);
		statisticsView = (CircularStatisticsView) findViewById(
				R.id.circularStatisticsView);

		timeLayout.setVisibility(View.VISIBLE);
		timeView.setOnClickListener(this);
		timeImage.setOnClickListener(this);
		monthAllView.setText(getString(R.string.main_party_pay_all));
		// Steps back one month from the current year-month text: month 01 becomes month 12 of the
		// previous year, and any other month is decremented and re-padded, so 07 becomes 06.
		String time = TimeUtil.formatYearMonth(new Date().getTime());
		try
		{
			String[] times = time.split("-");
			if(times[1].equals("01"))
			{
				times[0] = "" + (Integer.parseInt(times[0]) - 1);
				times[1] = "12";
			}
			else
			{
				times[1] = String.format("%02d", Integer.parseInt(times[1]) - 1);
			}
			time = times[0] + "-" + times[1];
			queryMonth = time;
			timeView.setText(queryMonth);
			isLastMonth = true;
			User user = UserManager.getInstance().getUser();
			requestCallback.requestTotalAmount(user.getGroup(), user.getCompany(),
					queryMonth, queryMonth);
		}
		catch(Exception e)
		{
			// A failure above, such as a null user or date text without a dash, is only logged.
			// The totals request is then skipped, but the tabs are still set up below.
			e.printStackTrace();
		}

		titleText.setText(getString(R.string.main_party_pay_old_query));
		payYesLayout.setOnClickListener(this);
		payNoLayout.setOnClickListener(this);
		leftImage.setOnClickListener(this);
		timeView.setOnClickListener(this);
		timeImage.setOnClickListener(this);
		payNoView.setText(getString(R.string.main_party_member_pay_people_inf_yes));
		payYesView.setText(getString(R.string.main_party_member_pay_people_inf_no));
		// Fragments that the FragmentManager restored after recreation are found again by tag, so
		// switchTab reuses them instead of adding duplicates.
		noPayFragment = (ChiefUnpaidFragment) getSupportFragmentManager().findFragmentByTag("tag_party_chief_no_pay");
		yesPayFragment = (PartyPayListFragment) getSupportFragmentManager().findFragmentByTag("tag_party_chief_yes_pay");
		// Tab 1 is the tab that onClick binds to rl_pay_no.
		currentTab = 1;
		switchTab(currentTab);
	}

	/**
	 * Recomputes the previous month the same way initViews does and compares year and month as
	 * strings. The picked value therefore matches only when it uses a dash separator and a
	 * two-digit month.
	 */
	private void updateLastMonthFlag(String timeNow)
	{
		String[] times = TimeUtil.formatYearMonth(new Date().getTime()).split("-");
		if(times[1].equals("01"))
		{
			times[0] = "" + (Integer.parseInt(times[0]) - 1);
			times[1] = "12";
		}
		else
		{
			times[1] = String.format("%02d", Integer.parseInt(times[1]) - 1);
		}

		String[] nowTimes = timeNow.split("-");
		if(times[0].equals(nowTimes[0]) && times[1].equals(nowTimes[1]))
		{
			isLastMonth = true;
		}
		else
		{
			isLastMonth = false;
		}
	}

	/**
	 * Hides both known fragments and shows the requested one in a single transaction.
	 * commitAllowingStateLoss avoids the exception a plain commit throws once state is saved, and
	 * executePendingTransactions applies the change at once.
	 */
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

	/**
	 * The arguments carry the month and the last-month flag only when a fragment is created. Later
	 * month changes reach the fragments through their setters in onClick.
	 */
	private void addFragment(Fragment baseFragment, String fragTag)
	{
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		Bundle bundle = new Bundle();
		bundle.putString("type_fragment_activity", queryMonth);
		if(isLastMonth)
		{
			bundle.putBoolean("type_fragment_activity_is_last_month",
					true);
		}
		else
		{
			bundle.putBoolean("type_fragment_activity_is_last_month",
					false);
		}
		baseFragment.setArguments(bundle);
		ft.add(R.id.fl_container, baseFragment, fragTag);
		ft.commitAllowingStateLoss();
		fm.executePendingTransactions();
	}

	/**
	 * Creates a tab's fragment on first use and shows it. The active tab's layout is marked
	 * selected and disabled, so tapping it again delivers no click, and the other layout is
	 * re-enabled. Indexes other than 1 and 2 only update currentTab.
	 */
	private void switchTab(int index)
	{
		currentTab = index;
		switch(currentTab)
		{
			case 1:
				if(yesPayFragment == null)
				{
					yesPayFragment = new PartyPayListFragment();
					addFragment(yesPayFragment, "tag_party_chief_yes_pay");
				}
				showFragment(yesPayFragment);
				payYesLayout.setSelected(false);
				payYesLayout.setEnabled(true);
				noLine.setBackgroundColor(
						getResources().getColor(R.color.red_bg5));
				yesLine.setBackgroundColor(
						getResources().getColor(R.color.bg_gray_party));
				payNoLayout.setSelected(true);
				payNoLayout.setEnabled(false);
				break;
			case 2:
				if(noPayFragment == null)
				{
					noPayFragment = new ChiefUnpaidFragment();
					addFragment(noPayFragment, "tag_party_chief_no_pay");
				}
				showFragment(noPayFragment);
				payYesLayout.setSelected(true);
				payYesLayout.setEnabled(false);
				yesLine.setBackgroundColor(
						getResources().getColor(R.color.red_bg5));
				noLine.setBackgroundColor(
						getResources().getColor(R.color.bg_gray_party));
				payNoLayout.setSelected(false);
				payNoLayout.setEnabled(true);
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
			case R.id.tv_time:
			case R.id.iv_time:
				// In the picker callback, yesPayFragment receives both the month and the
				// last-month flag before refreshing. noPayFragment receives only the month.
				PickerUtils.showMonthPicker(this,
						new StringListener()
						{
							@Override public void onResult(final String result)
							{
								timeView.setText(result);
								queryMonth = result;

								updateLastMonthFlag(result);

								if(yesPayFragment != null)
								{
									yesPayFragment.setFragmentType(queryMonth);
									yesPayFragment.setLastMonth(isLastMonth);
									yesPayFragment.onRefresh();
								}
								if(noPayFragment != null)
								{
									noPayFragment.setFragmentType(queryMonth);
									noPayFragment.onRefresh();
								}
								User user = UserManager.getInstance().getUser();
								requestCallback.requestTotalAmount(user.getGroup(),
										user.getCompany(), result, result);
								// Both fragments may already exist here; this re-shows the current
								// tab and reapplies its styling.
								switchTab(currentTab);
							}
						});
				break;
			case R.id.rl_pay_no:
				switchTab(1);
				break;
			case R.id.rl_pay_yes:
				switchTab(2);
				break;
		}
	}

	/**
	 * Dismisses any loading dialog still open from a pending totals request and drops the fragment
	 * references.
	 */
	@Override protected void onDestroy()
	{
		super.onDestroy();
		if(loadingHelper != null)
		{
			loadingHelper.dismissLoading();
		}
		if(noPayFragment != null)
		{
			noPayFragment = null;
		}
		if(yesPayFragment != null)
		{
			yesPayFragment = null;
		}
	}

	/**
	 * Created on the main thread while the activity is constructed, so these view updates run
	 * there. Each sum is rounded half-up to two places, so 3.456 shows as 3.46 and 0 shows as
	 * 0.00. A negative sum leaves the previous text of its view unchanged.
	 */
	Handler handler4 = new Handler()
	{
		@Override public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			if(msg != null)
			{
				PayAmount payAmount = (PayAmount) msg.obj;
				if(payAmount != null)
				{
					//                        总金额
					if(payAmount.getSumTotalPayAmount() >= 0)
					{
						BigDecimal bigDecimal = new BigDecimal(
								payAmount.getSumTotalPayAmount())
								.setScale(2, BigDecimal.ROUND_HALF_UP);
						totalAmountView.setText("¥" + bigDecimal.toPlainString());
					}
					//                        在线总金额
					if(payAmount.getSumOnlinePayAmount() >= 0)
					{
						BigDecimal bigDecimal = new BigDecimal(
								payAmount.getSumOnlinePayAmount())
								.setScale(2, BigDecimal.ROUND_HALF_UP);
						String scale = bigDecimal.toPlainString();
						internetView.setText(
								PartyHistoryQueryActivity.this.getString(R.string.main_party_pay_internet)
										+ scale);
					}
					//                        离线总金额
					if(payAmount.getSumOfflinePayAmount() >= 0)
					{
						BigDecimal bigDecimal = new BigDecimal(
								payAmount.getSumOfflinePayAmount())
								.setScale(2, BigDecimal.ROUND_HALF_UP);
						String scale = bigDecimal.toPlainString();
						notInternetView.setText(
								PartyHistoryQueryActivity.this.getString(R.string.main_party_pay_not_internet)
										+ scale);
					}
					statisticsView.setReminderText("");
					statisticsView.setProgressText("");
					// The chart takes the total and the offline sum as floats. Its reminder color
					// depends only on whether the total is above zero.
					statisticsView.setAmounts(
							(float) payAmount.getSumTotalPayAmount(),
							(float) payAmount.getSumOfflinePayAmount());


					if(payAmount.getSumTotalPayAmount() > 0)
					{
						statisticsView.setReminderColor(Color.parseColor("#fff63637"));
					}
					else
					{
						statisticsView.setReminderColor(Color.parseColor("#ffe2e2e2"));
					}
					statisticsView.setProgressColor(Color.parseColor("#fffccaca"));
					statisticsView.setCircleWidth(
							(int) getResources().getDimension(R.dimen.x68));
				}
			}
		}
	};

	PartyPayApi.TotalAmountRequest requestCallback = new PartyPayApi.TotalAmountRequest()
	{
		@Override public void requestTotalAmount(String group, String company,
				String month, String yearToGroup)
		{
			super.requestTotalAmount(group, company, month, yearToGroup);
			// Every request opens a loading dialog, and onTotalAmountResult dismisses it.
			loadingHelper.showLoading("http_all_pay_amount_info", null,
					cancelable);
		}

		@Override protected void onTotalAmountResult(PayAmount payAmount,
				String hint)
		{
			if(loadingHelper != null)
			{
				loadingHelper.dismissLoading();
			}
			// A null result is replaced by a PayAmount with all three sums at 0. The screen then
			// shows 0.00 figures instead of keeping the previous month's totals.
			if(payAmount != null)
			{
				Message message = handler4.obtainMessage();
				message.obj = payAmount;
				handler4.sendMessage(message);
			}
			else
			{
				PayAmount notNetAmount = new PayAmount();
				notNetAmount.setSumOfflinePayAmount(0);
				notNetAmount.setSumOnlinePayAmount(0);
				notNetAmount.setSumTotalPayAmount(0);
				Message message = handler4.obtainMessage();
				message.obj = notNetAmount;
				handler4.sendMessage(message);
			}
		}
	};
}
