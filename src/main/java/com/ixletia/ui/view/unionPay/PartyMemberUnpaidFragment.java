/*
 * Shows the current user's unpaid records as a pull-to-refresh list that loads more pages. It
 * follows the paid list's flow with a type-2 adapter and 1 in place of 0 in the query's fifth
 * argument. It attaches no row selection listener and keeps no selected record. partyData keeps
 * the last page received, and its page number decides which page comes next.
 */
package com.ixletia.ui.view.unionPay;

import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.ixletia.ui.view.unionPay.bean.PartyData;

import greendao.robot.User;

public class PartyMemberUnpaidFragment extends BaseFragment implements OnLoadMoreListener,OnRefreshListener {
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
        // Sets the empty-state image and text for the unpaid case; refresh results reuse the same
        // text.
        emptyImage.setImageResource(R.drawable.ic_no_people_pay);
        emptyText.setText(getString(R.string.main_party_member_have_no_pay));
        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        partyAdapter = new PartyPayAdapter();
        // View type 2 is the unpaid variant of the adapter's rows, and no select listener is
        // attached here.
        partyAdapter.setViewType(2);
        recyclerView.setAdapter(partyAdapter);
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
        // The queries read company, group and uid from this user.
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

    PartyPayApi.PayRecordsRequest listCallback = new PartyPayApi.PayRecordsRequest() {
        @Override
        protected void onRecordsResult(PartyData data, String errorStr, int type) {

            // Type 1 replaces the list. Null data or an empty list hides the swipe layout and
            // shows the empty state, and the text is reset only while the fragment is attached.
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
                        if (isAdded()){
                            emptyText.setText(getString(R.string.main_party_member_have_no_pay));
                        }
                    }
                }else{
                    swipeLayout.setVisibility(View.GONE);
                    emptyText.setVisibility(View.VISIBLE);
                    emptyImage.setVisibility(View.VISIBLE);
                    if (isAdded()){
                        emptyText.setText(getString(R.string.main_party_member_have_no_pay));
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
            // Page number is the last received page plus 1, with 10 rows per page. The 1 before
            // the uid is 0 in the paid list.
            listCallback.queryRecords(partyData.getPageNum() + 1, 10, user.getCompany(), user.getGroup(), 1, user.getUid(), 2,"","");
        }
    }

    // Reloads the first page
    @Override
    public void onRefresh() {
        // Always starts over at page 1; the 1 before the empty strings is 2 in onLoadMore().
        listCallback.queryRecords(1, 10, user.getCompany(), user.getGroup(), 1, user.getUid(), 1,"","");
    }
}
