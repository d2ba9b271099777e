/*
 * Shows the server's label lists in a vertical pull-to-refresh list, with loading more turned off.
 * A refresh is started once the layout is posted. onRefresh stops the spinner at once and requests
 * the labels for a signed-in user. On success, items is cleared and rebuilt as three rows: the
 * "limit" labels, a type-1 separator row and the "nolimit" labels. Tapping a label looks up its id
 * and name from row 0 or row 2 and opens the article list for it.
 */
package com.ixletia.ui.view.main;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.ixletia.R;
import com.ixletia.app.BaseFragment;
import com.ixletia.app.UserManager;
import com.ixletia.base.network.Network;
import com.ixletia.base.network.NetworkListener;
import com.ixletia.base.network.RestfulUrlPlaceHolder;
import com.ixletia.base.network.error.NetworkError;
import com.ixletia.bean.XiLabelBean;
import com.ixletia.bean.XiRightBean;
import com.ixletia.remote.UrlDeclaredStringEntity;
import com.ixletia.ui.adapter.XiRightAdapter;
import com.google.gson.Gson;

import greendao.robot.User;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import utils.CommonUtil;

public class XiRightFragment extends BaseFragment implements View.OnClickListener , OnRefreshListener {

    public SwipeToLoadLayout swipeLayout;
    private RecyclerView recyclerView;

    private XiRightAdapter adapter;

    /**
     * Shared with the adapter; after a successful load it holds exactly three rows, at indices 0,
     * 1 and 2.
     */
    private List<XiRightBean> items = new ArrayList<>();
    private int selectedIndex = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_xi_right, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (RecyclerView) view.findViewById(R.id.swipe_target);
        swipeLayout = (SwipeToLoadLayout) view.findViewById(R.id.swipeToLoadLayout);

        LinearLayoutManager gridLayoutManager = new LinearLayoutManager(view.getContext() ,LinearLayoutManager.VERTICAL , false);
        recyclerView.setLayoutManager(gridLayoutManager);
        adapter = new XiRightAdapter() ;
        recyclerView.setAdapter(adapter);

        swipeLayout.setBackgroundColor(ContextCompat.getColor(view.getContext(), R.color.white));
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setLoadMoreEnabled(false);

        // Start a refresh once the layout is ready
        swipeLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeLayout.setRefreshing(true);
            }
        });
    }

    private void showLabels(XiLabelBean.DataBean labels){
        XiRightBean right = new XiRightBean(2);
        List<XiRightBean.ItemBean> itemBeen = new ArrayList<>();
        for (XiLabelBean.DataBean.LimitBean bean : labels.getLimit()){
            XiRightBean.ItemBean itemBean = new XiRightBean.ItemBean();
            itemBean.setTop(true);
            itemBean.setContent(bean.getName());
            itemBean.setId(bean.getId());
            itemBeen.add(itemBean);
        }
        right.setItemBeanList(itemBeen);
        // The order matters: the click listener below relies on the top labels being at index 0
        // and the others at index 2.
        items.add(right);

        XiRightBean right1 = new XiRightBean(1);
        items.add(right1);

        XiRightBean right2 = new XiRightBean(2);
        List<XiRightBean.ItemBean> itemBeen2 = new ArrayList<>();
        for (XiLabelBean.DataBean.NolimitBean bean : labels.getNolimit()){
            XiRightBean.ItemBean itemBean = new XiRightBean.ItemBean();
            itemBean.setTop(false);
            itemBean.setContent(bean.getName());
            itemBean.setId(bean.getId());
            itemBeen2.add(itemBean);
        }
        right2.setItemBeanList(itemBeen2);
        items.add(right2);

        adapter.setItems(items);
        adapter.notifyDataSetChanged();
        // A new listener replaces the old one on every load. Row 1 is the separator and is never
        // looked up.
        adapter.setOnItemClickListener(new XiRightAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int pos , boolean isTop) {
                // isTop picks the row, and pos indexes into that row's labels. For example, pos 3
                // with isTop false reads items.get(2).getItemBeanList().get(3).
                int i = isTop ? 0 : 2;
                String id = items.get(i).getItemBeanList().get(pos).getId();
                String label = items.get(i).getItemBeanList().get(pos).getContent();
                if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(label)) {
                    XiArticleListAct.start(getActivity(), id, label);
                }
            }
        });
    }

    private void loadLabelList(){
        final User user = UserManager.getInstance().getUser();
        // Without a user or uid no request is made; the spinner has already been stopped in
        // onRefresh.
        if (user == null || TextUtils.isEmpty(user.getUid())) {
            return;
        }
        UrlDeclaredStringEntity labelListEntity = new UrlDeclaredStringEntity(){

            @RestfulUrlPlaceHolder
            String company = "rmcbs";

            @Override
            public String host() {
                return "get_label_list_url";
            }

            @Override
            protected int method() {
                return HttpMethod.GET;
            }
        };
        Network.getInstance().connect(labelListEntity, new NetworkListener.JsonListener() {
            @Override
            public void onSuccess(JSONObject response) {
                // showLabels appends rows, so the list is cleared first to avoid duplicates. If
                // parsing fails or the response is not a success, the list stays empty.
                items.clear();
                adapter.notifyDataSetChanged();
                XiLabelBean labelBean = new Gson().fromJson(response.toString(), XiLabelBean.class);
                if (labelBean != null && labelBean.isSuccess()){
                    showLabels(labelBean.getData());
                }
            }

            @Override
            public void onError(NetworkError e) {
                CommonUtil.showToast(getContext(), getString(R.string.main_net_connect_err),
                        1000);
            }
        });
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void onRefresh() {
        // The spinner is hidden before the request starts, so it does not wait for the network
        // result.
        swipeLayout.setRefreshing(false);
        loadLabelList();
    }

    public void scrollToTop(){
        // recyclerView is null until onViewCreated runs, so calling this earlier does nothing.
        if (recyclerView != null){
            recyclerView.smoothScrollToPosition(0);
        }
    }
}
