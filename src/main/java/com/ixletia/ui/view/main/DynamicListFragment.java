/*
 * Loads the list of dynamic types from the server and turns it into a ViewPager of
 * DynamicChildFragment pages, with a MagicIndicator tab strip bound to the pager. onViewCreated
 * calls requestTypeList, and its success callback parses the JSON with Gson and hands the type
 * list to setupIndicator. onPause cancels an in-flight request and onResume sends it again, while
 * the callbacks clear pendingRequest so a finished request is not repeated. loadDynamicInfo runs
 * the red-dot database update on a lazily made single-thread executor and, on refresh, asks the
 * host MainFrameActivity to update its red dot.
 */
package com.ixletia.ui.view.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixletia.R;
import com.ixletia.app.BaseFragment;
import com.ixletia.app.UserManager;
import com.ixletia.base.network.Network;
import com.ixletia.base.network.NetworkListener;
import com.ixletia.base.network.error.NetworkError;
import com.ixletia.base.network.error.NetworkServerError;
import com.ixletia.base.network.error.NetworkTimeoutError;
import com.ixletia.bean.DynamicInfo;
import com.ixletia.bean.NewDynamicModelJsonBean;
import com.ixletia.db.helper.RedDotOpenHelper;
import com.ixletia.remote.UrlDeclaredStringEntity;
import com.ixletia.store.UserPreferences;
import com.ixletia.ui.adapter.DynamicPagerAdapter;
import com.google.gson.Gson;

import greendao.robot.User;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.WrapPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.CommonPagerTitleView;

import org.json.JSONObject;

import ui.widget.CustomViewPager;
import utils.CommonUtil;
import utils.DensityUtils;
import utils.DialogHelper;
import utils.LoadingTask;

/**
 * Description: 动态列表页面
 */
public class DynamicListFragment extends BaseFragment implements View.OnClickListener {
    /**
     * One child page per type from the latest successful response, in pager order; null until the
     * first success, which refreshCurrentFragment checks.
     */
    List<Fragment> fragments;
    CustomViewPager viewPager;
    LinearLayout noNetworkLayout;
    ImageView refreshButton;
    /**
     * Created by getExecutor, shut down and nulled in onDestroy.
     */
    Executor executor;
    LoadingTask loadTask;
    RedDotOpenHelper redDotHelper;
    /**
     * Handle of the in-flight type-list request. Both callbacks set it to null, so a non-null
     * cancelled handle means the request was cancelled before it finished.
     */
    private Network.Cancelable pendingRequest;
    private DialogHelper loadingDialog;
    private View rootView;
    /**
     * Fixed pixel width for each title when there are at most three types, otherwise 0;
     * getIndicator also reads it to size the highlight.
     */
    int titleWidth = 0;
    /**
     * Half of the gap between the fixed title width and the measured text width, appended once per
     * title view built while titleWidth is positive.
     */
    List<Integer> titleOffsets = new ArrayList<>();
    /**
     * Set on tab selection and tab click; refreshCurrentFragment uses it to find the visible
     * child.
     */
    private int currentPosition = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // 已创建过则复用根视图
        if (rootView != null) return rootView;
        // The cached root is still passed to onViewCreated, so views are looked up again and the
        // type list is requested again on each view creation.
        rootView = inflater.inflate(R.layout.layout_dynamic2, container, false);
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewPager = (CustomViewPager) view.findViewById(R.id.viewPager);
        noNetworkLayout = (LinearLayout) view.findViewById(R.id.ll_no_network);
        refreshButton = (ImageView) view.findViewById(R.id.iv_refresh_try);
        refreshButton.setOnClickListener(this);
        loadingDialog = new DialogHelper(getFragmentManager());
        // Other login-state values leave the no-network layout at its layout default.
        if (UserManager.getInstance().getLoginState() == 1) {
            noNetworkLayout.setVisibility(View.GONE);
        } else if (UserManager.getInstance().getLoginState() == 5) {
            noNetworkLayout.setVisibility(View.VISIBLE);
        }
        // The pager and tabs stay empty until this request succeeds, since it is the only caller
        // of setupIndicator.
        requestTypeList();
    }

    private void setupIndicator(List<NewDynamicModelJsonBean.DataBean> pageList) {
        // On null or empty data the pager keeps its previous adapter and fragments is left
        // unchanged.
        if (pageList == null || pageList.size() == 0) {
            return;
        }
        MagicIndicator magicIndicator = (MagicIndicator) rootView.findViewById(R.id.magic_indicator);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) magicIndicator.getLayoutParams();
        params.gravity = Gravity.CENTER_HORIZONTAL;
        // 标题不超过3个时，按屏幕宽度平分标题宽度
        if (pageList.size() <= 3) {
            // Reserves 24dp on both sides of each title. Example: 3 types, with dip2px giving 72
            // px and a 1080 px screen, marginWidth = 72 × 6 = 432, contentWidth = 648, titleWidth
            // = 216.
            int marginWidth = DensityUtils.dip2px(getActivity(), 24.0F) * (pageList.size() * 2);
            int contentWidth = DensityUtils.getScreenWidth(getActivity()) - marginWidth;
            titleWidth = contentWidth / pageList.size();
        } else {
            // Zero makes the titles keep their natural width and the indicator use a fixed
            // padding.
            titleWidth = 0;
        }
        magicIndicator.setLayoutParams(params);
        final List<String> titles = new ArrayList<>();
        // Replaced on every call together with a new pager adapter, so old child pages are not
        // reused.
        fragments = new ArrayList<>();

        for (NewDynamicModelJsonBean.DataBean dynamicTypeModel : pageList) {
            titles.add(dynamicTypeModel.getName());
            Bundle bundle = new Bundle();
            DynamicChildFragment fragment = new DynamicChildFragment();
            // Each child learns which type it shows from the type's source string, stored under
            // "PAGE_ID_KEY".
            bundle.putString("PAGE_ID_KEY", dynamicTypeModel.getSource());
            fragment.setArguments(bundle);
            fragments.add(fragment);
        }
        // A limit equal to the page count keeps every child alive once created, so switching tabs
        // does not rebuild pages.
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.setAdapter(new DynamicPagerAdapter(fragments, titles,
                getChildFragmentManager(), getContext()));
        viewPager.setCurrentItem(0, false);
        magicIndicator.setBackgroundColor(rootView.getContext().getResources()
                .getColor(R.color.transparent));
        CommonNavigator commonNavigator = new CommonNavigator(rootView.getContext());
        // Without adjust mode the titles keep their own widths and the strip can scroll, instead
        // of being stretched across the navigator.
        commonNavigator.setAdjustMode(false);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return titles == null ? 0 : titles.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                CommonPagerTitleView commonPagerTitleView = new CommonPagerTitleView(context);
                View customLayout = LayoutInflater.from(context).inflate(R.layout.simple_pager_title_layout2, null);
                final TextView title = (TextView) customLayout.findViewById(R.id.title_text);
                title.setText(titles.get(index));
                // 偏移量
                if (titleWidth > 0) {
                    title.setWidth(titleWidth);
                    int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                    int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                    title.measure(w, h);
                    int textWidth = title.getMeasuredWidth();
                    // Example: titleWidth 216 and a measured text width of 96 give an offset of
                    // (216 − 96) / 2 = 60.
                    titleOffsets.add((titleWidth - textWidth) / 2);
                }
                commonPagerTitleView.setContentView(customLayout);
                commonPagerTitleView.setOnPagerTitleChangeListener(new CommonPagerTitleView.OnPagerTitleChangeListener() {
                    @Override
                    public void onSelected(int index, int totalCount) {
                        // Recording the index here keeps currentPosition in step with swipes as
                        // well as clicks, because ViewPagerHelper forwards pager selection to
                        // these title views.
                        currentPosition = index;
                        title.setTextColor(ContextCompat.getColor(rootView.getContext(), R.color.white));
                    }

                    @Override
                    public void onDeselected(int index, int totalCount) {
                        title.setTextColor(ContextCompat.getColor(rootView.getContext(), R.color.background_elevated_dark));
                    }

                    @Override
                    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
                    }

                    @Override
                    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
                    }
                });
                commonPagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        currentPosition = index;
                        // Moving the pager also fires onSelected through the binding, which sets
                        // the same index again and recolours the titles.
                        viewPager.setCurrentItem(index);
                    }
                });
                return commonPagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                WrapPagerIndicator indicator = new WrapPagerIndicator(context);
                indicator.setFillColor(getResources().getColor(R.color.new_40_red_bg));
                // Negative padding shrinks the wrapped highlight inside the title bounds.
                indicator.setVerticalPadding(-20);
                if (titleWidth == 0) {
                    indicator.setHorizontalPadding(-20);
                } else {
                    // Narrows the highlight on each side by half of what the title exceeds 156 px.
                    // Example: titleWidth 216 gives −30, and 215 gives −29 through integer
                    // division. A title narrower than 156 makes the padding positive.
                    indicator.setHorizontalPadding(-((titleWidth - 156) / 2));
                }
                return indicator;
            }
        });
        magicIndicator.setNavigator(commonNavigator);
        // Without this binding the tabs would not follow swipes, and selecting a page would not
        // reach the title listeners.
        ViewPagerHelper.bind(magicIndicator, viewPager);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only a request cancelled by onPause or onDestroyView is sent again, because a completed
        // one has already nulled pendingRequest.
        if (pendingRequest != null && pendingRequest.isCanceled()) requestTypeList();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The type-list request is cancelled on pause. onResume reissues it if it was still pending.
        if (pendingRequest != null && !pendingRequest.isCanceled()) pendingRequest.cancel();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the reference as well, so the next loadDynamicInfo creates a fresh task.
        if (loadTask != null && !loadTask.isCancelled()) {
            loadTask.cancel(true);
            loadTask = null;
        }
        if (pendingRequest != null && !pendingRequest.isCanceled()) {
            pendingRequest.cancel();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // shutdown accepts no new tasks but lets queued ones finish. Nulling the field makes
        // getExecutor build a new executor if loadDynamicInfo is called later.
        if (executor instanceof ExecutorService) ((ExecutorService) executor).shutdown();
        executor = null;
    }

    private Executor getExecutor() {
        if (executor == null) {
            // With a single thread, red-dot updates run one at a time in submission order.
            executor = Executors.newSingleThreadExecutor();
        }
        return executor;
    }

    public void loadDynamicInfo(final ArrayList<DynamicInfo> dynamicInfoArrayList, final boolean refresh) {
        // Cancelling the previous task first means only the most recent list is applied to the
        // red-dot store.
        if (loadTask != null && !loadTask.isCancelled()) {
            loadTask.cancel(true);
            loadTask = null;
        }
        loadTask = new LoadingTask() {
            @Override
            protected ArrayList<DynamicInfo> doInBackground(Object[] params) {
                return fetchDynamicInfo(params);
            }

            @Override
            protected void onPostExecute(Object result) {
                // The untyped override casts the result and forwards it to the typed overload
                // below.
                onPostExecute((ArrayList<DynamicInfo>) result);
            }

            protected void onPostExecute(ArrayList<DynamicInfo> dynamicInfo) {
                super.onPostExecute(dynamicInfo);
                if (refresh) {
                    Activity activity = getActivity();
                    // Skipped when the fragment is detached, the activity is finishing, or the
                    // host is some other activity.
                    if (activity != null && !activity.isFinishing() && activity instanceof MainFrameActivity) {
                        ((MainFrameActivity) activity).updateRedDot(false);
                    }
                }
            }

            protected ArrayList<DynamicInfo> fetchDynamicInfo(Object[] params) {
                if (dynamicInfoArrayList != null) {
                    // A null list skips the database update and yields a null result. The refresh
                    // flag is passed through to the helper.
                    return getRedDotHelper().updateDynamicInfo(dynamicInfoArrayList, refresh);
                } else {
                    return null;
                }
            }
        };
        // The "" argument reaches fetchDynamicInfo as params but is not read there.
        loadTask.executeOnExecutor(getExecutor(), "");
    }

    private RedDotOpenHelper getRedDotHelper() {
        // Created on first use and shared by every later task.
        if (redDotHelper == null) {
            redDotHelper = new RedDotOpenHelper();
        }
        return redDotHelper;
    }

    @Override
    public void onClick(View v) {
        if (v == refreshButton) {
            // Without a network connection the click does nothing. With one, it hides the
            // no-network panel and re-logs in only when all three stored values are non-empty. It
            // does not re-request the type list itself.
            if (CommonUtil.isNetworkAvailable(getActivity())) {
                noNetworkLayout.setVisibility(View.GONE);
                String lastStr = UserPreferences.getLastUserId(getActivity(), null);
                String userStr = UserPreferences.getPersonalizationUser(getActivity(), null);
                String pwdStr = UserPreferences.getPersonalizationPwd(getActivity(), null);
                // 满足登录条件
                if (!TextUtils.isEmpty(lastStr) && !TextUtils.isEmpty(userStr) && !TextUtils.isEmpty(pwdStr)) {
                    UserManager.getInstance().loginWithCode(userStr, pwdStr, 3);
                }
            }
        }
    }

    private void requestTypeList() {
        final User user = UserManager.getInstance().getUser();
        // Only one type-list request is kept in flight; the newest request's callbacks own
        // pendingRequest.
        if (pendingRequest != null && !pendingRequest.isCanceled()) pendingRequest.cancel();
        UrlDeclaredStringEntity entity = new UrlDeclaredStringEntity() {
            // The initializer runs when the entity is built, so a null user from UserManager
            // throws a NullPointerException here.
            String companyId = user.getCompany();
            Integer createFlag = 0;

            @Override
            public String host() {
                return "get_new_dynamic_type_list";
            }

            @Override
            protected int method() {
                return HttpMethod.GET;
            }
        };

        pendingRequest = Network.getInstance().connect(entity, new NetworkListener.JsonListener() {
            @Override
            public void onSuccess(JSONObject object) {
                // Clearing the handle marks the request as finished, so onResume will not send it
                // again.
                pendingRequest = null;
                loadingDialog.dismissLoading();
                Gson gson = new Gson();
                NewDynamicModelJsonBean modelBean =
                        gson.fromJson(object.toString(), NewDynamicModelJsonBean.class);
                // A response that is not marked successful leaves the current pager and tabs as
                // they are.
                if (modelBean.isSuccess()) {
                    setupIndicator(modelBean.getData());
                }
            }

            @Override
            public void onError(NetworkError error) {
                pendingRequest = null;
                loadingDialog.dismissLoading();
                //服务器内部错误
                if (error instanceof NetworkServerError) {
                    CommonUtil.showToast(getActivity(),
                            getString(R.string.main_net_server_err), 1000);
                } else if (error instanceof NetworkTimeoutError) {
                    CommonUtil.showToast(getActivity(),
                            getString(R.string.main_net_timeout), 1000);
                } else {
                    CommonUtil.showToast(getActivity(),
                            getString(R.string.main_net_connect_err), 1000);
                }
            }
        });
    }

    public void refreshCurrentFragment() {
        // fragments is only ever set to a non-empty list and currentPosition comes from a tab
        // index, so the lookup stays in range.
        if (fragments != null && fragments.get(currentPosition) != null && fragments.get(currentPosition) instanceof DynamicChildFragment) {
            ((DynamicChildFragment) fragments.get(currentPosition)).scrollToTop();
        }
    }
}
