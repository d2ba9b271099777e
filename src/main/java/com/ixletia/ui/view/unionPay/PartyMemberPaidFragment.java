/*
 * Shows the current user's paid records as a pull-to-refresh list that loads more pages.
 * onViewCreated() builds a type-1 adapter and starts the refresh indicator. onRefresh() and
 * onLoadMore() then ask listCallback for page 1 or for the next page, and onRecordsResult()
 * replaces the list for result type 1 or appends to it for type 2. partyData keeps the last page
 * received, and its page number decides which page comes next. A tapped row opens the detail
 * screen and is remembered in selectedPay, so removeSelectedPay() can later take it out of the
 * list.
 */
package com.ixletia.ui.view.unionPay;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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
import com.ixletia.ui.listener.SelectListener;
import com.ixletia.ui.view.unionPay.bean.PartyData;
import com.ixletia.ui.view.unionPay.bean.PartyPay;

import greendao.robot.User;

import java.util.ArrayList;

public class PartyMemberPaidFragment extends BaseFragment implements OnLoadMoreListener, OnRefreshListener {
    SwipeToLoadLayout swipeLayout;
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    PartyPayAdapter partyAdapter;
    User user;
    /**
     * Stays null until a refresh returns data, and onLoadMore() does nothing while it is null.
     */
    PartyData partyData;
    TextView emptyText;
    ImageView emptyImage;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout holds the swipe layout, the RecyclerView with id swipe_target, and the
        // empty-state image and text.
        return inflater.inflate(R.layout.layout_swipe_recycler__tip, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        swipeLayout = (SwipeToLoadLayout) view.findViewById(R.id.swipeToLoadLayout);
        recyclerView = (RecyclerView) view.findViewById(R.id.swipe_target);
        swipeLayout.setBackgroundColor(getResources().getColor(R.color.white));
        emptyText = (TextView) view.findViewById(R.id.tv_no_list);
        emptyImage = (ImageView) view.findViewById(R.id.iv_no_list);
        emptyImage.setImageResource(R.drawable.ic_all_pay);
        emptyText.setText(getString(R.string.main_party_member_have_pay));
        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        partyAdapter = new PartyPayAdapter();
        // View type 1 is the paid variant of the adapter's rows.
        partyAdapter.setViewType(1);
        recyclerView.setAdapter(partyAdapter);
        partyAdapter.setListener(new SelectListener() {
            @Override
            public void onSelect(Object object) {
                // selectedPay must be set before the detail screen starts, because
                // removeSelectedPay() matches against it afterwards.
                selectedPay = (PartyPay) object;
                Intent i = new Intent(getActivity(),PartyMemberPayDetailActivity.class);
                i.putExtra("intent_string_to_pay", selectedPay);
                // Request code 0.
                startActivityForResult(i,0);
            }
        });
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setOnLoadMoreListener(this);

        swipeLayout.setLoadMoreEnabled(true);
        // Posting runs setRefreshing(true) only after the view is attached to a message queue, so
        // the indicator starts once the layout is live.
        swipeLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeLayout.setRefreshing(true);
            }
        });
        // onRefresh() and onLoadMore() read user for company, group and uid.
        user = UserManager.getInstance().getUser();
    }



    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops any running indicator when the fragment is destroyed.
        if (swipeLayout.isRefreshing()) {
            swipeLayout.setRefreshing(false);
        }
        if (swipeLayout.isLoadingMore()) {
            swipeLayout.setLoadingMore(false);
        }
    }

    PartyPay selectedPay;
    PartyPayApi.PayRecordsRequest listCallback = new PartyPayApi.PayRecordsRequest() {

        @Override
        protected void onRecordsResult(PartyData data, String errorStr, int type) {
            // Type 1 is a refresh result and replaces the whole list. Null data, or an empty or
            // null list, hides the swipe layout and shows the empty image and text instead.
            if(type==1){
                if (swipeLayout.isRefreshing()) {
                    swipeLayout.setRefreshing(false);
                }
                 if(data!=null){
                     partyData = data;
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
                         // getString() needs an attached fragment, and the result may arrive after
                         // the fragment has been detached.
                         if (isAdded()){
                             emptyText.setText(getString(R.string.main_party_member_have_pay));
                         }
                     }
                 }else{
                     swipeLayout.setVisibility(View.GONE);
                     emptyText.setVisibility(View.VISIBLE);
                     emptyImage.setVisibility(View.VISIBLE);
                     if (isAdded()){
                         emptyText.setText(getString(R.string.main_party_member_have_pay));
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
            // Asks for the page after the last one received, 10 rows at a time. The 0 in the fifth
            // argument is 1 in the unpaid list, and the 2 before the empty strings comes back as
            // the result type.
            listCallback.queryRecords(partyData.getPageNum() + 1, 10, user.getCompany(), user.getGroup(), 0, user.getUid(), 2,"","");
        }
    }

    // Reloads the first page
    @Override
    public void onRefresh() {
        // Starts again from page 1; the 1 before the empty strings selects the replace branch of
        // onRecordsResult.
        listCallback.queryRecords(1, 10, user.getCompany(), user.getGroup(), 0, user.getUid(), 1,"","");
    }

    // Removes the last opened record from the list
    public void removeSelectedPay(){
        ArrayList<PartyPay> partyPayList = partyAdapter.getPayList();
        // Does nothing when there is no list, no remembered record, or the record has an empty id.
        if(partyPayList!=null && selectedPay!=null && !TextUtils.isEmpty(selectedPay.getId())){
            int count = partyPayList.size();
            for(int i=0;i<count;i++){
                PartyPay payInList = partyPayList.get(i);
                // Records are matched by id rather than by reference. Only the first match is
                // removed, and the loop returns right away, so the shifted indexes are never read.
                if(payInList.getId().equals(selectedPay.getId())){
                    partyPayList.remove(i);
                    // The same list object is handed back to the adapter and the rows are redrawn.
                    partyAdapter.setPayList(partyPayList);
                    partyAdapter.notifyDataSetChanged();
                    return;
                }
            }
        }
    }
}
