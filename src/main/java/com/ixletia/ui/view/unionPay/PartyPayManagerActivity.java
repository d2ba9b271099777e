/*
 * Dues overview for a branch chief. On creation it requests the total, online and offline amounts
 * for the user's group and company in the current year-month. amountCallback shows a loading
 * dialog, then posts the result to amountHandler, which formats the figures into text views and
 * feeds the circular statistics view. A null result is replaced by zeros first. Below the figures,
 * switchTab swaps an unpaid-members fragment and a paid-members fragment in one container. Each
 * fragment is added on first use and reused after that.
 */
package com.ixletia.ui.view.unionPay;

import android.content.Intent;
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
import com.ixletia.ui.view.unionPay.bean.PayAmount;

import greendao.robot.User;
import utils.DialogHelper;
import utils.TimeUtil;

import java.math.BigDecimal;
import java.util.Date;

public class PartyPayManagerActivity extends BaseActivity implements View.OnClickListener {

    TextView titleView;
    TextView historyButton;
    TextView allAmountView;
    TextView internetView;
    TextView notInternetView;
    TextView unpaidView;
    TextView paidView;
    ImageView backButton;
    RelativeLayout unpaidLayout;
    RelativeLayout paidLayout;
    FrameLayout container;

    DialogHelper requestHelper;

    ChiefUnpaidFragment noPayFragment;
    PartyPayListFragment yesPayFragment;

    CircularStatisticsView statisticsView;

    /**
     * Tab 2 is the paid list. Every other value, including the initial 1, selects the unpaid list.
     */
    int currentTab;

    View unpaidLine;
    View paidLine;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_chief_party_pay);
        initViews();
    }

    private void initViews() {
        requestHelper = new DialogHelper(getSupportFragmentManager());
        titleView = (TextView) findViewById(R.id.tv_title);
        historyButton = (TextView) findViewById(R.id.tv_right);
        allAmountView = (TextView) findViewById(R.id.tv_all);
        internetView = (TextView) findViewById(R.id.tv_internet);
        notInternetView = (TextView) findViewById(R.id.tv_not_internet);
        unpaidView = (TextView) findViewById(R.id.tv_pay_no);
        paidView = (TextView) findViewById(R.id.tv_pay_yes);
        backButton = (ImageView) findViewById(R.id.iv_left);
        container = (FrameLayout) findViewById(R.id.fl_container);
        unpaidLayout = (RelativeLayout) findViewById(R.id.rl_pay_no);
        paidLayout = (RelativeLayout) findViewById(R.id.rl_pay_yes);
        paidLine=findViewById(R.id.line_pay_yes);
        unpaidLine=findViewById(R.id.line_pay_no);
        statisticsView = (CircularStatisticsView) findViewById(R.id.circularStatisticsView);
        titleView.setText(getString(R.string.main_party_pay_manager));
        historyButton.setVisibility(View.VISIBLE);
        historyButton.setText(getString(R.string.main_party_pay_old_query));
        paidLayout.setOnClickListener(this);
        unpaidLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);
        historyButton.setOnClickListener(this);


        unpaidView.setText(getString(R.string.main_party_member_pay_people_inf_no));
        paidView.setText(getString(R.string.main_party_member_pay_people_inf_yes));
        // A logged-in user is required, because getGroup and getCompany are called on the result
        // without a null check.
        User user = UserManager.getInstance().getUser();
        Date date = new Date();
        // Begin and end are both the current year-month, so the totals cover that single month.
        amountCallback.requestTotalAmount(user.getGroup(), user.getCompany(), TimeUtil.formatYearMonth(date.getTime()), TimeUtil.formatYearMonth(date.getTime()));
        // Looking up fragments by tag reuses ones the fragment manager restored after recreation,
        // so switchTab does not add a second copy.
        noPayFragment = (ChiefUnpaidFragment) getSupportFragmentManager().findFragmentByTag("tag_party_chief_no_pay");
        yesPayFragment = (PartyPayListFragment) getSupportFragmentManager().findFragmentByTag("tag_party_chief_yes_pay");
        currentTab = 1;
        switchTab(currentTab);
    }

    /**
     * 显示某一个Fragment
     */
    private void showFragment(Fragment fragment) {
        // Hides both known fragments and then shows the requested one, so exactly one is visible
        // in the container.
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // 隐藏两个Fragment
        if (noPayFragment != null) {
            transaction.hide(noPayFragment);
        }
        if (yesPayFragment != null) {
            transaction.hide(yesPayFragment);
        }
        // 显示传入的Fragment
        transaction.show(fragment);
        transaction.commitAllowingStateLoss();
        // Runs the commit right away so the visibility change is in place before switchTab updates
        // the tab styling.
        manager.executePendingTransactions();
    }

    /**
     * 添加某一个Fragment
     */
    private void addFragment(Fragment fragment, String tag) {

        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        Bundle mBundle = new Bundle();
        // Every new fragment gets the current year-month and a last-month flag of true. The
        // arguments are set before the add, which the fragment API requires.
        mBundle.putString("type_fragment_activity", TimeUtil.formatYearMonth(new Date().getTime()));
        mBundle.putBoolean("type_fragment_activity_is_last_month", true);
        fragment.setArguments(mBundle);
        transaction.add(R.id.fl_container, fragment, tag);
        transaction.commitAllowingStateLoss();
        manager.executePendingTransactions();
    }


    private void switchTab(int type) {
        currentTab = type;
        // The selected tab's layout is disabled, so tapping it again does nothing. Its underline
        // gets the highlight color, and the other tab is re-enabled and greyed.
        if (type == 2) {
            if (yesPayFragment == null) {
                yesPayFragment = new PartyPayListFragment();
                addFragment(yesPayFragment, "tag_party_chief_yes_pay");
            }
            showFragment(yesPayFragment);

            paidLayout.setSelected(true);
            paidLayout.setEnabled(false);
            paidLine.setBackgroundColor(getResources().getColor(R.color.red_bg5));
            unpaidLine.setBackgroundColor(getResources().getColor(R.color.bg_gray_party));
            unpaidLayout.setSelected(false);
            unpaidLayout.setEnabled(true);

        } else {
            if (noPayFragment == null) {
                noPayFragment = new ChiefUnpaidFragment();
                addFragment(noPayFragment, "tag_party_chief_no_pay");
            }

            showFragment(noPayFragment);

            paidLine.setBackgroundColor(getResources().getColor(R.color.bg_gray_party));
            unpaidLine.setBackgroundColor(getResources().getColor(R.color.red_bg5));
            paidLayout.setSelected(false);
            paidLayout.setEnabled(true);
            unpaidLayout.setSelected(true);
            unpaidLayout.setEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left://返回
                onBackPressed();
                break;
            case R.id.rl_pay_no://支部缴费人员未缴费人员信息
                switchTab(1);
                break;
            case R.id.rl_pay_yes://支部缴费人员已缴费人员信息
                switchTab(2);
                break;
            case R.id.tv_right:
                // Opens the history query screen.
                startActivity(new Intent(this, PartyHistoryQueryActivity.class));
                break;
        }
    }

    Handler amountHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The Message itself is never null when it comes from amountCallback, which always
            // posts a PayAmount.
            if (msg == null) {
                return;
            }

            PayAmount payAmount = (PayAmount) msg.obj;
            if (payAmount != null) {
                // Negative totals leave the previous text as it is. A zero total shows "¥0.00".
                if (payAmount.getSumTotalPayAmount() >= 0) {
                    BigDecimal b = new BigDecimal(payAmount.getSumTotalPayAmount());
                    // Rounds half up to two places: 12.125 becomes 12.13, and 30 shows as "¥30.00".
                    String total = b.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
                    allAmountView.setText("¥" + total);
                }

                if (payAmount.getSumOnlinePayAmount() >= 0) {
                    // Online and offline amounts use the same half-up rounding to two decimal
                    // places and are appended to their label strings.
                    BigDecimal b = new BigDecimal(payAmount.getSumOnlinePayAmount());
                    String total = b.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
                    internetView.setText(getString(R.string.main_party_pay_internet) + total);
                }

                if (payAmount.getSumOfflinePayAmount() >= 0) {
                    BigDecimal b = new BigDecimal(payAmount.getSumOfflinePayAmount());
                    String total = b.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
                    notInternetView.setText(getString(R.string.main_party_pay_not_internet) + total);
                }

                statisticsView.setReminderText("");
                statisticsView.setProgressText("");
                // 传入合计金额与线下合计金额
                statisticsView.setAmounts((float) payAmount.getSumTotalPayAmount(), (float) payAmount.getSumOfflinePayAmount());
                // One reminder color is used for a positive total and another for zero or
                // negative.
                if (payAmount.getSumTotalPayAmount() > 0) {
                    statisticsView.setReminderColor(Color.parseColor("#fff63637"));
                } else {
                    statisticsView.setReminderColor(Color.parseColor("#ffe2e2e2"));
                }
                statisticsView.setProgressColor(Color.parseColor("#fffccaca"));
                statisticsView.setCircleWidth((int) getResources().getDimension(R.dimen.x68));
            }
        }
    };

    PartyPayApi.TotalAmountRequest amountCallback = new PartyPayApi.TotalAmountRequest() {
        @Override
        protected void onTotalAmountResult(PayAmount payAmount, String msg) {
            if (requestHelper != null) {
                requestHelper.dismissLoading();
            }
            if (payAmount != null) {
                Message message = amountHandler.obtainMessage();
                message.obj = payAmount;
                amountHandler.sendMessage(message);
            } else {
                // A null result becomes all-zero amounts, so the texts show 0.00 instead of
                // keeping stale or empty values.
                PayAmount nonAmount = new PayAmount();
                nonAmount.setSumOfflinePayAmount(0);
                nonAmount.setSumOnlinePayAmount(0);
                nonAmount.setSumTotalPayAmount(0);
                Message message = amountHandler.obtainMessage();
                message.obj = nonAmount;
                amountHandler.sendMessage(message);
            }
        }

        @Override
        public void requestTotalAmount(String party, String campus, String billingCycleBegin, String billingCycleEnd) {
            super.requestTotalAmount(party, campus, billingCycleBegin, billingCycleEnd);
            // The loading dialog is shown after the request is issued, and onTotalAmountResult
            // dismisses it.
            requestHelper.showLoading("http_all_pay_amount_info", null, cancelable);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Dismisses any loading dialog still open when the activity is destroyed.
        if (requestHelper != null) {
            requestHelper.dismissLoading();
        }

        // Clears the fragment references. The fragments themselves stay with the fragment manager.
        if (noPayFragment != null) {
            noPayFragment = null;
        }

        if (yesPayFragment != null) {
            yesPayFragment = null;
        }

    }

}
