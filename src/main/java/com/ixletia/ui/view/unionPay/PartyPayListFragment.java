/*
 * Lists pay records for the user's company and group, filtered by fragmentType, with no uid given.
 * The record type and lastMonth come from the arguments or the setters, and lastMonth decides
 * whether the adapter lets rows be deleted. A delete tap opens a confirmation dialog, and
 * confirming sends deleteCallback.delete() and shows a loading dialog. The result removes the row
 * and broadcasts a deletion. The list refreshes itself whenever the register broadcast arrives;
 * that receiver is registered in onViewCreated() and unregistered in onDestroy().
 */
package com.ixletia.ui.view.unionPay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.ixletia.R;
import com.ixletia.app.BaseFragment;
import com.ixletia.app.UserManager;
import com.ixletia.ui.listener.ConfirmDialogListener;
import com.ixletia.ui.view.dialog.MessageDialogFragment;
import com.ixletia.ui.view.unionPay.bean.PartyData;
import com.ixletia.ui.view.unionPay.bean.PartyPay;

import greendao.robot.User;

import utils.CommonUtil;
import utils.DialogHelper;

import java.util.ArrayList;

public class PartyPayListFragment extends BaseFragment implements OnLoadMoreListener, OnRefreshListener {
    SwipeToLoadLayout swipeLayout;
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    PartyPayAdapter partyAdapter;
    User user;
    PartyData partyData;
    TextView emptyText;
    ImageView emptyImage;
    /**
     * Sent as both filter strings in every query. It stays null if neither the arguments nor
     * setFragmentType() supply a value.
     */
    String fragmentType;

    /**
     * Read once in onViewCreated() for the adapter's setEditable(); changing it after that does
     * not reach the adapter.
     */
    boolean lastMonth = false;
    BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the register action triggers a refresh; other actions and null intents are
            // ignored.
            if (intent != null && intent.getAction() != null &&
                    intent.getAction().equals("type_broadcast_receiver_register")){
                onRefresh();
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_swipe_recycler__tip, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Non-null arguments overwrite both setter values, with "" and false used when a key is
        // missing. The setters' values survive only when there are no arguments.
        if(isAdded() && getArguments()!= null){
            fragmentType = getArguments().getString("type_fragment_activity","");
            lastMonth = getArguments().getBoolean("type_fragment_activity_is_last_month",false);
        }
        // Created before any delete can happen; deleteCallback and onDestroy() use it.
        progressDialog = new DialogHelper(getActivity().getSupportFragmentManager());
        swipeLayout = (SwipeToLoadLayout) view.findViewById(R.id.swipeToLoadLayout);
        recyclerView = (RecyclerView) view.findViewById(R.id.swipe_target);
        swipeLayout.setBackgroundColor(getResources().getColor(R.color.white));
        emptyText = (TextView) view.findViewById(R.id.tv_no_list);
        emptyImage = (ImageView) view.findViewById(R.id.iv_no_list);
        emptyImage.setImageResource(R.drawable.ic_no_people_pay);
        emptyText.setText(getString(R.string.main_party_all_have_no_pay));
        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        partyAdapter = new PartyPayAdapter();
        // View type 4 is the group-list variant of the adapter's rows.
        partyAdapter.setViewType(4);
        partyAdapter.setEditable(lastMonth);
        recyclerView.setAdapter(partyAdapter);
        // The adapter hands the tapped record here, and nothing is deleted until the dialog is
        // confirmed.
        partyAdapter.setDeleteRequest(new PartyPayClickListener() {
            @Override
            public void onClick(Object object) {
                PartyPay pay = (PartyPay) object;
                showDeleteDialog(pay);
            }
        });
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setOnLoadMoreListener(this);

        swipeLayout.setLoadMoreEnabled(true);
        // Starts the refresh indicator once the view is attached to a message queue.
        swipeLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeLayout.setRefreshing(true);
            }
        });
        user = UserManager.getInstance().getUser();
        // Registration failures are swallowed. The unregister in onDestroy() is wrapped the same
        // way, so an unregister after a failed registration is also ignored.
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction("type_broadcast_receiver_register");
            getActivity().registerReceiver(refreshReceiver, filter);
        } catch (Exception e) {
        }
    }

    /**
     * Has an effect only if called before onViewCreated() and only when the fragment has no
     * arguments.
     */
    public void setLastMonth(boolean lastMonth) {
        this.lastMonth = lastMonth;
    }
    /**
     * Same rule as setLastMonth(): arguments, when present, replace this value.
     */
    public void setFragmentType(String type){
        fragmentType = type;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops any running indicator, drops the broadcast receiver and closes the loading dialog
        // when the fragment is destroyed.
        if (swipeLayout.isRefreshing()) {
            swipeLayout.setRefreshing(false);
        }
        if (swipeLayout.isLoadingMore()) {
            swipeLayout.setLoadingMore(false);
        }
        try {
            getActivity().unregisterReceiver(refreshReceiver);
        } catch (Exception e) {
        }
        if (progressDialog != null) {
            progressDialog.dismissLoading();
        }
    }

    /**
     * Last confirmation dialog shown, also found by its tag, TipsDialogFragment.
     */
    MessageDialogFragment tipsDialog;

    private void showDeleteDialog(final PartyPay partyPay) {
        // Any earlier dialog under the same tag is dismissed first, so at most one confirmation is
        // open.
        tipsDialog = (MessageDialogFragment) getActivity().getSupportFragmentManager().
                findFragmentByTag("TipsDialogFragment");
        if (tipsDialog != null) {
            tipsDialog.dismissAllowingStateLoss();
        }
        tipsDialog = MessageDialogFragment.newInstance(getString(R.string.main_dlg_tips),
                getString(R.string.main_party_pay_tip_del), getString(R.string.main_dlg_cancel), getString(R.string.main_dlg_confirm), true);
        tipsDialog.setButtonListener(new ConfirmDialogListener() {
            @Override
            public void onNegative(DialogFragment fragment) {
                fragment.dismissAllowingStateLoss();
            }

            @Override
            public void onPositive(DialogFragment fragment) {
                // Reads the user again at confirm time and passes the user's name as delete()'s
                // second argument.
                User user = UserManager.getInstance().getUser();
                deleteCallback.delete(partyPay, user.getName());
                // The dialog closes right after the request is sent; the result arrives later in
                // onDeleteResult().
                fragment.dismissAllowingStateLoss();
            }

            @Override
            public void onCancel() {

            }
        });
        tipsDialog.show(getActivity().getSupportFragmentManager(), "TipsDialogFragment");
    }

    PartyPayApi.PayRecordsRequest listCallback = new PartyPayApi.PayRecordsRequest() {
        @Override
        protected void onRecordsResult(PartyData data, String errorStr, int type) {
            // Type 1 replaces the list. Unlike the member lists, partyData is assigned even when
            // null, so a failed refresh stops load-more until a later refresh succeeds.
            if(type==1){
                if (swipeLayout.isRefreshing()) {
                    swipeLayout.setRefreshing(false);
                }
                partyData = data;
                if(partyData!=null){
                    if(partyData.getList()!=null && partyData.getList().size()!=0){
                        swipeLayout.setVisibility(View.VISIBLE);
                        emptyText.setVisibility(View.GONE);
                        emptyImage.setVisibility(View.GONE);
                        partyAdapter.setPayList(partyData.getList());
                        partyAdapter.notifyDataSetChanged();
                    }else{
                        swipeLayout.setVisibility(View.GONE);
                        emptyText.setVisibility(View.VISIBLE);
                        emptyImage.setVisibility(View.VISIBLE);
                        if (isAdded()){
                            emptyText.setText(getString(R.string.main_party_all_have_no_pay));
                        }
                    }
                }else{
                    swipeLayout.setVisibility(View.GONE);
                    emptyText.setVisibility(View.VISIBLE);
                    emptyImage.setVisibility(View.VISIBLE);
                    if (isAdded()){
                        emptyText.setText(getString(R.string.main_party_all_have_no_pay));
                    }
                }
            }else if(type == 2){
                if (swipeLayout.isLoadingMore()) {
                    swipeLayout.setLoadingMore(false);
                }
                if(data != null && data.getList()!=null && data.getList().size()>0){
                    partyData = data;
                    partyAdapter.addPayList(data.getList());
                    partyAdapter.notifyDataSetChanged();
                }
            }
        }
    };

    // Loads the next page
    @Override
    public void onLoadMore() {
        if (partyData != null) {
            // Next page, 10 rows. The uid is empty and fragmentType is passed twice; after page 2
            // this asks for page 3.
            listCallback.queryRecords(partyData.getPageNum() + 1, 10, user.getCompany(), user.getGroup(), 1, "", 2,fragmentType,fragmentType);
        }
    }

    // Reloads the first page
    @Override
    public void onRefresh() {
        // Always starts over at page 1 with 10 rows. The 1 before fragmentType is 2 in onLoadMore(),
        // matching the replace and append branches in onRecordsResult.
        listCallback.queryRecords(1, 10, user.getCompany(), user.getGroup(), 1, "", 1,fragmentType,fragmentType);
    }

    /**
     * Shows and hides the loading dialog around a delete request.
     */
    DialogHelper progressDialog;
    PartyPayApi.DeletePayRequest deleteCallback = new PartyPayApi.DeletePayRequest() {
        @Override
        protected void onDeleteResult(boolean success, PartyPay pay, String errorStr) {
            // Dismissed before the isAdded() check, so the loading dialog also closes when the
            // fragment is already detached.
            if (progressDialog != null) {
                progressDialog.dismissLoading();
            }
            if (!isAdded()) {
                return;
            }
            if (success) {
                // Both branches show errorStr as a toast, so the text from the request is also the
                // success message.
                CommonUtil.showToast(getActivity(), errorStr, 1000);
                if(pay!=null){
                    ArrayList<PartyPay> partyPayList = partyAdapter.getPayList();
                    // ArrayList.remove(Object) drops the first element equal to pay. If none
                    // matches, the list is unchanged and is still handed back to the adapter.
                    partyPayList.remove(pay);
                    // An emptied list switches to the empty state instead of an empty
                    // RecyclerView.
                    if(partyPayList==null || partyPayList.size()==0){
                        swipeLayout.setVisibility(View.GONE);
                        emptyText.setVisibility(View.VISIBLE);
                        emptyImage.setVisibility(View.VISIBLE);
                        emptyText.setText(getString(R.string.main_party_all_have_no_pay));
                    }else{
                        swipeLayout.setVisibility(View.VISIBLE);
                        emptyText.setVisibility(View.GONE);
                        emptyImage.setVisibility(View.GONE);
                        partyAdapter.setPayList(partyPayList);
                        partyAdapter.notifyDataSetChanged();
                    }
                }
                // Announces the deletion with the del action. This class listens only for the
                // register action, so it does not refresh itself from this broadcast.
                Intent registerIntent = new Intent("type_broadcast_receiver_del");
                getActivity().sendBroadcast(registerIntent);//发广播
            } else {
                CommonUtil.showToast(getActivity(), errorStr, 1000);
            }
        }

        @Override
        public void delete(PartyPay pay, String errorStr) {
            // Sends the request through the superclass first and then shows the loading dialog,
            // which onDeleteResult() dismisses on both success and failure.
            super.delete(pay, errorStr);
            progressDialog.showLoading("http_delete_pay_record_info",null,cancelable);
        }
    };

}
