/*
 * Shows one party-dues bill passed in the intent and takes it through payment with the UnionPay
 * plugin. A tap on pay creates an order through orderCallback. onOrderCreated stores the order
 * and, when it carries a transaction number, posts that number to payHandler, which launches the
 * plugin. The plugin's answer comes back in onActivityResult, where a success starts a status
 * query for the stored order, and statusCallback then opens PartyPayResultActivity. Both requests
 * show a loading dialog, which their result callbacks or onDestroy dismiss.
 */
package com.ixletia.ui.view.unionPay;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixletia.R;
import com.ixletia.app.BaseActivity;
import com.ixletia.ui.view.unionPay.bean.PartyOrder;
import com.ixletia.ui.view.unionPay.bean.PartyPay;
import com.unionpay.UPPayAssistEx;

import utils.CommonUtil;
import utils.DialogHelper;

public class PartyMemberPayDetailActivity extends BaseActivity implements View.OnClickListener {

    TextView titleView;
    TextView costView;
    TextView instructionView;
    TextView payButton;
    ImageView backButton;

    /**
     * Bill read from the "intent_string_to_pay" extra in initPayHelper. initViews and the pay
     * click use it without a null check, so the extra must be present.
     */
    PartyPay payInfo;

    /**
     * Set in onOrderCreated and read in onActivityResult to get the order id for the status query.
     */
    PartyOrder order;

    /**
     * Shows and dismisses the loading dialogs around the order and status requests.
     */
    DialogHelper requestHelper;

    // 传给银联支付控件的模式参数
    public final String payEnvironment = "00";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_pay_detail);
        // initPayHelper must run first because initViews reads payInfo.
        initPayHelper();
        initViews();
    }

    private void initPayHelper() {
        requestHelper = new DialogHelper(getSupportFragmentManager());
        payInfo = (PartyPay) getIntent().getSerializableExtra("intent_string_to_pay");
    }
    private void initViews(){
        titleView=(TextView)findViewById(R.id.tv_title);
        costView=(TextView)findViewById(R.id.tv_cost);
        instructionView=(TextView)findViewById(R.id.tv_instruction);
        payButton=(TextView)findViewById(R.id.tv_pay);
        backButton=(ImageView)findViewById(R.id.iv_left);
        backButton.setOnClickListener(this);
        payButton.setOnClickListener(this);
        titleView.setText(getString(R.string.main_party_member_pay_detail));
        costView.setText("\u00a5"+payInfo.getArAmount());

        // Pay type 1 shows the cycle followed by a fixed suffix string, and type 2 shows the extra
        // description. Any other type leaves the layout's default instruction text.
        if(payInfo.getPayType()==1){
            instructionView.setText(payInfo.getPayCycle()+getString(R.string.main_party_pay));
        }else if(payInfo.getPayType()==2){
            instructionView.setText(payInfo.getAdditionalDesc());
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left://返回
                onBackPressed();
                break;
            case R.id.tv_pay://对账单支付
                //判断本期对账单是否需要支付
                if (Math.abs(0 - payInfo.getArAmount()) < 0.000001) {
                    // An amount within 0.000001 of zero counts as nothing due. For example,
                    // 0.0000005 shows this toast and returns without creating an order.
                    CommonUtil.showToast(this, getString(R.string.main_party_no_money_title), 1000);
                    return;
                }

                // The overridden createOrder below shows the loading dialog, and onOrderCreated
                // dismisses it.
                orderCallback.createOrder(payInfo.getId());
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // requestCode is not checked, so this method also receives the return from
        // PartyPayResultActivity, which is started with request code 0. Any return without an
        // intent is ignored.
        if (data == null) {
            return;
        }
        /*************************************************
         * 处理银联手机支付控件返回的支付结果
         ************************************************/
        /*
         * 支付控件返回字符串:success、fail、cancel 分别代表支付成功，支付失败，支付取消
         */
        String str = data.getExtras().getString("pay_result");
        // The result is matched without regard to case against success, fail and cancel. Any other
        // value does nothing.
        if (str.equalsIgnoreCase("success")) {
            // 向商户后台查询交易结果
            if (order != null) {
                // order is stored in onOrderCreated before the plugin starts. Without it there is
                // no order id to query, and the success result is dropped.
                statusCallback.queryStatus(order.getOrderId());
            }

        } else if (str.equalsIgnoreCase("fail")) {
            // type_pay 2 selects the failure display, the same value statusCallback uses when the
            // query reports failure.
            Intent intent = new Intent(this, PartyPayResultActivity.class);
            intent.putExtra("type_pay", 2);
            startActivityForResult(intent, 0);
        } else if (str.equalsIgnoreCase("cancel")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("支付结果通知");
            builder.setMessage("用户取消了支付");
            builder.setInverseBackgroundForced(true);
            builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }
    }

    /**
     * Created while the activity is constructed, so it runs on the main thread's looper.
     * Transaction numbers posted from onOrderCreated are handled there.
     */
    Handler payHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // A missing or empty transaction number shows a connection-failure dialog instead of
            // launching the plugin.
            if (msg.obj == null || ((String) msg.obj).length() == 0) {
                AlertDialog.Builder builder=new AlertDialog.Builder(PartyMemberPayDetailActivity.this);
                builder.setTitle("错误提示");
                builder.setMessage("网络连接失败,请重试!");
                builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            } else {
                //此处的TN号是从后台获取
                String tn = (String) msg.obj;
                startUnionPay(PartyMemberPayDetailActivity.this,tn, payEnvironment);
            }
        }

        /**
         * 启动插件并且向该控件传递交易信息
         *
         * @param tn 交易流水号，从后台获取
         * @param mMode 支付控件的模式参数
         */
        public void startUnionPay(Activity context,String tn, String mMode) {
            // The two nulls fill the plugin's middle arguments, and tn and mMode identify the
            // transaction and the mode. The return code decides whether the install prompt
            // appears.
            int ret = UPPayAssistEx.startPay(context, null, null, tn, mMode);
            // Per the comment below, 2 and -1 mean the plugin is missing or needs an upgrade.
            // Every other code only gets logged.
            if (ret == 2 || ret == -1) {
                //控件未找到或需要升级时，提示用户安装“银联支付控件”，跳转到去安装对话框
                Log.e("qqqqq", " plugin not found or need upgrade!!!");
                AlertDialog.Builder builder=new AlertDialog.Builder(context);
                builder.setTitle("提示");
                builder.setMessage("完成购买需要安装银联支付控件，是否安装？");
                // The negative button is labelled as the confirm action and starts the plugin
                // install. The positive button below only closes the dialog.
                builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        UPPayAssistEx.installUPPayPlugin(PartyMemberPayDetailActivity.this);
                        dialog.dismiss();
                    }
                });
                builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
            Log.e("qqqqq", "" + ret);
        }
    };

    /**
     * createOrder wraps the inherited request with a loading dialog, and onOrderCreated removes
     * the dialog before handling the reply.
     */
    PartyPayApi.CreateOrderRequest orderCallback = new PartyPayApi.CreateOrderRequest() {
        @Override
        protected void onOrderCreated(PartyOrder order, String msg) {
            if (requestHelper != null) {
                requestHelper.dismissLoading();
            }
            if (order != null) {
                // The order is stored before its status is checked, so a later success result from
                // the plugin can query it by id.
                PartyMemberPayDetailActivity.this.order = order;
                // Statuses 1 and 2 both show the already-paid toast and skip the plugin. For any
                // other status, only a non-empty tn is posted, and an empty one ends the flow
                // silently.
                if (order.getTxnStatus() == 1) {
                    CommonUtil.showToast(PartyMemberPayDetailActivity.this.getActivity(), PartyMemberPayDetailActivity.this.getActivity().getString(R.string.main_party_have_pay), 1000);
                } else if (order.getTxnStatus() == 2) {
                    CommonUtil.showToast(PartyMemberPayDetailActivity.this.getActivity(), PartyMemberPayDetailActivity.this.getActivity().getString(R.string.main_party_have_pay), 1000);
                } else if (!TextUtils.isEmpty(order.getTn())) {
                    Message message = payHandler.obtainMessage();
                    message.obj = order.getTn();
                    payHandler.sendMessage(message);

                }

            } else {
                // A null order shows the server message as the toast text.
                CommonUtil.showToast(PartyMemberPayDetailActivity.this.getActivity(), msg, 1000);
            }
        }

        @Override
        public void createOrder(String test) {
            super.createOrder(test);
            requestHelper.showLoading("http_create_order_info", null, cancelable);
        }
    };

    /**
     * Reports the query result by opening PartyPayResultActivity. Failure is started for a result,
     * so its return comes back through onActivityResult.
     */
    PartyPayApi.OrderStatusRequest statusCallback = new PartyPayApi.OrderStatusRequest() {
        @Override
        protected void onStatusResult(boolean success, String msg) {
            if (requestHelper != null) {
                requestHelper.dismissLoading();
            }
            if (success) {
                Intent intent = new Intent(PartyMemberPayDetailActivity.this, PartyPayResultActivity.class);
                // type_pay 1 selects the success display.
                intent.putExtra("type_pay", 1);
                startActivity(intent);
            } else {
                Intent intent = new Intent(PartyMemberPayDetailActivity.this, PartyPayResultActivity.class);
                intent.putExtra("type_pay", 2);
                startActivityForResult(intent, 0);
            }

        }

        @Override
        public void queryStatus(String orderId) {
            super.queryStatus(orderId);
            requestHelper.showLoading("http_order_status_info", null, cancelable);
        }
    };

    @Override
    protected void onDestroy() {
        // Dismisses any loading dialog still showing when the activity ends mid-request.
        super.onDestroy();
        if (requestHelper != null) {
            requestHelper.dismissLoading();
        }
    }
}
