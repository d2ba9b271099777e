/*
 * Hosts four home sub-pages in the activity's new_home_fl container and switches between them when
 * a local "home_title_notice_action" broadcast names a tab index. It also sets the login tip and
 * the activity's home indicator from the stored user id and the UserManager login state. The
 * receiver is registered in onViewCreated and unregistered in onDestroy. Each sub-page is created
 * on the first broadcast for its index, or recovered by tag after a restore, and is then shown
 * with the others hidden. Selections reported by the recommendation adapter send analytics, open
 * web pages or other apps, or start content requests, and live requests are canceled on destroy.
 */
package com.ixletia.ui.view.main;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.a.analytics.Analytics;
import com.ixletia.R;
import com.ixletia.app.BaseApplication;
import com.ixletia.app.BaseFragment;
import com.ixletia.app.UserManager;
import com.ixletia.base.network.Network;
import com.ixletia.base.network.RestfulUrlPlaceHolder;
import com.ixletia.bean.MaterialObj;
import com.ixletia.bean.NewsInfo;
import com.ixletia.bean.RecommendTopic;
import com.ixletia.bean.Topic;
import com.ixletia.remote.ContentRemote;
import com.ixletia.remote.UrlDeclaredStringEntity;
import com.ixletia.store.UserPreferences;
import com.ixletia.ui.adapter.RecommendGroupAdapter;
import com.ixletia.ui.listener.KeyValueListener;
import com.ixletia.ui.view.loginreg.LoginActivity;
import analytics.StatisticsHelper;
import utils.CommonUtil;
import utils.DialogHelper;
import utils.LogUtils2;

import greendao.robot.User;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 首页推荐页：根据标题栏广播切换子页面，并按登录状态显示登录提示
 */

public class HomeRecommendFragment2 extends BaseFragment implements View.OnClickListener, com.aspsine.swipetoloadlayout.OnRefreshListener {
    LinearLayout recLayout;
    LinearLayout noNetworkLayout;
    ImageView refreshButton;
    /**
     * Request handles that onDestroy cancels if they are still live; in this class only
     * materialRequest is assigned, by the category selections.
     */
    Network.Cancelable recommendRequest, bookInfoRequest, bannerRequest, materialRequest;
    /**
     * Built in onCreate and passed to every ContentRemote call here; onDestroy calls
     * dismissLoading so no loading dialog outlives the fragment.
     */
    DialogHelper requestHelper;
    private RecommendGroupAdapter topicPresenter;

    /**
     * Tags passed with ContentRemote requests to label category-content loads and book-detail
     * loads.
     */
    final String recommendMaterialTag = "http_tag_recommend_request_material";
    final String bookInfoTag = "http_tag_recommend_request_book_info";
    final String bannerTag = "http_tag_banner";
    int pageIndex = 0;
    ImageView xsbIcon;
    private LinearLayout loginTipLayout;
    private TextView loginTipText;
    private String loginToken;
    private HomeRecommendFragment recommendFragment;
    private HomeInfoFragment infoFragment;
    private StudyDataFragment studyDataFragment;
    private HomeAddFragment homeAddFragment;
    /**
     * Last index received from the title broadcast; it becomes -1 when the extra is missing, and
     * refreshCurrentTab reads it to decide which sub-page to act on.
     */
    private int currentTab = 0;

    /**
     * Acts only on the title action, and each case creates its sub-page once and then shows it.
     * Any index outside 0–3, including the -1 default, still updates currentTab but leaves the
     * visible sub-page unchanged.
     */
    private BroadcastReceiver noticeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            if (intent.getAction().equals("home_title_notice_action")) {
                currentTab = intent.getIntExtra("home_title_notice_position", -1);
                intent.getStringExtra("home_title_notice_url");
                LogUtils2.log("homeTitleClickNoticeReceiver", currentTab + "");
                switch (currentTab) {
                    case 0:
                        if (recommendFragment == null) {
                            recommendFragment = new HomeRecommendFragment();
                            // addFragment executes the add at once, so the new fragment is already
                            // attached when showFragment hides and shows in the next transaction.
                            addFragment(recommendFragment, recommendFragmentTag);
                        }
                        showFragment(recommendFragment);
                        break;
                    case 1:
                        if (infoFragment == null) {
                            infoFragment = new HomeInfoFragment();
                            addFragment(infoFragment, infoFragmentTag);
                        }
                        showFragment(infoFragment);
                        break;
                    case 2:
                        if (studyDataFragment == null) {
                            studyDataFragment = new StudyDataFragment();
                            addFragment(studyDataFragment, studyDataFragmentTag);
                        }
                        showFragment(studyDataFragment);
                        break;
                    case 3:
                        if (homeAddFragment == null) {
                            homeAddFragment = new HomeAddFragment();
                            addFragment(homeAddFragment, addFragmentTag);
                        }
                        showFragment(homeAddFragment);
                        break;
                }
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The dialog helper uses getFragmentManager() and is created before super.onCreate, so it
        // exists before any click listener can pass it to a request.
        requestHelper = new DialogHelper(getFragmentManager());
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.page_recommend, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        IntentFilter intentFilter = new IntentFilter("home_title_notice_action");
        // Registered on the local broadcast manager, which only delivers in-process broadcasts;
        // onDestroy must unregister the same receiver object.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(noticeReceiver, intentFilter);
        // After recreation the FragmentManager restores the sub-pages itself but these fields
        // start as null. Looking them up by the tags used in addFragment keeps a later broadcast
        // from adding a second copy under the same tag.
        if (savedInstanceState != null) {
            recommendFragment = (HomeRecommendFragment) getActivity().getSupportFragmentManager().findFragmentByTag(recommendFragmentTag);
            infoFragment = (HomeInfoFragment) getActivity().getSupportFragmentManager().findFragmentByTag(infoFragmentTag);
            studyDataFragment = (StudyDataFragment) getActivity().getSupportFragmentManager().findFragmentByTag(studyDataFragmentTag);
            homeAddFragment = (HomeAddFragment) getActivity().getSupportFragmentManager().findFragmentByTag(addFragmentTag);
        }

        loginTipLayout = view.findViewById(R.id.ll_login_tip);
        loginTipText = view.findViewById(R.id.tv_login_tip);
        noNetworkLayout = view.findViewById(R.id.ll_no_network);
        recLayout = view.findViewById(R.id.ll_rec);
        refreshButton = view.findViewById(R.id.iv_refresh_try);
        xsbIcon = view.findViewById(R.id.home_xsb_icon);
        refreshButton.setOnClickListener(this);
        xsbIcon.setOnClickListener(this);
        loginTipText.setOnClickListener(this);
        // The adapter only reports a (category, key, value) triple; this listener chooses the
        // action by key, and for books also by category.
        topicPresenter = new RecommendGroupAdapter();
        topicPresenter.setListener(new KeyValueListener() {
            @Override
            public void onValueSet(String category, String key, Object value) {
                // An empty category or key, or a null value, is ignored, so no analytics event is
                // sent for it.
                if (TextUtils.isEmpty(category) || TextUtils.isEmpty(key) || value == null) {
                    return;
                }
                switch (key) {
                    // A "category" topic cancels any live material request and starts a new
                    // category load, so at most one load started here is in flight. A "basic_link"
                    // topic opens WebActivity with action type 8 and sharing off. Any other type
                    // only reports the click.
                    case "uniqueCategory":
                        if (value instanceof RecommendTopic) {
                            RecommendTopic rt = (RecommendTopic) value;
                            reportSpecialClick(rt.name, rt.id);
                            Topic topic = new Topic(rt);
                            if (topic.type.equals("category")) {
                                if (materialRequest != null && !materialRequest.isCanceled()) {
                                    materialRequest.cancel();
                                }
                                materialRequest = ContentRemote.loadCategoryContents(getActivity(), recommendMaterialTag, requestHelper, topic);
                            } else if (topic.type.equals("basic_link")) {
                                Intent intent = new Intent();
                                intent.setClass(getActivity(), WebActivity.class);
                                intent.putExtra("action_type", 8);
                                intent.putExtra("action_title", topic.name);
                                intent.putExtra("action_url", topic.url);
                                intent.putExtra("action_share", false);
                                startActivity(intent);
                            }
                        }
                        break;
                    // Unlike uniqueCategory, the topic type is not checked here: every value-added
                    // topic starts a category load after the previous one is canceled.
                    case "valueaddedCategory":
                        if (value instanceof RecommendTopic) {
                            RecommendTopic rt = (RecommendTopic) value;
                            reportSpecialClick(rt.name, rt.id);
                            Topic topic = new Topic(rt);
                            if (materialRequest != null && !materialRequest.isCanceled()) {
                                materialRequest.cancel();
                            }
                            materialRequest = ContentRemote.loadCategoryContents(getActivity(), recommendMaterialTag, requestHelper, topic);
                        }
                        break;
                    // An empty url means only the click is reported. A "publicity" type opens the
                    // url with ACTION_VIEW, while "integratedMGMT" treats the url as a package
                    // name to launch.
                    case "publicityCategory":
                        if (value instanceof RecommendTopic) {
                            RecommendTopic rt = (RecommendTopic) value;
                            reportSpecialClick(rt.name, rt.id);
                            if (!TextUtils.isEmpty(rt.url)) {
                                if ("publicity".equals(rt.categoryType)) {
                                    Uri uri = Uri.parse(rt.url);
                                    Intent it = new Intent(Intent.ACTION_VIEW, uri);
                                    startActivity(it);
                                } else if ("integratedMGMT".equals(rt.categoryType)) {
                                    launchApp(rt.url);
                                }
                            }
                        }
                        break;
                    // A news item records a play start, then opens WebActivity with action type 2
                    // and request code 0. Its title is the running title, or the name when that is
                    // empty, and the whole NewsInfo goes along as "data_dynamic".
                    case "news":
                        if (value instanceof NewsInfo) {
                            NewsInfo news = (NewsInfo) value;
                            Intent intent = new Intent();
                            intent.setClass(getActivity(), WebActivity.class);
                            StatisticsHelper.getInstance().trackPlayStart(news.getId());
                            intent.putExtra("action_type", 2);
                            intent.putExtra("action_url", news.getFile());
                            intent.putExtra("action_title", TextUtils.isEmpty(news.getRunningTitle()) ? news.getName() : news.getRunningTitle());
                            intent.putExtra("action_image", news.getCoverImage());
                            intent.putExtra("data_dynamic", news);
                            startActivityForResult(intent, 0);
                        }
                        break;
                    // Notices use the same extras as news, but with action type 3 and no
                    // play-start tracking.
                    case "notice":
                        if (value instanceof NewsInfo) {
                            NewsInfo notice = (NewsInfo) value;
                            Intent intent = new Intent();
                            intent.setClass(getActivity(), WebActivity.class);
                            intent.putExtra("action_type", 3);
                            intent.putExtra("action_url", notice.getFile());
                            intent.putExtra("action_title", TextUtils.isEmpty(notice.getRunningTitle()) ? notice.getName() : notice.getRunningTitle());
                            intent.putExtra("action_image", notice.getCoverImage());
                            intent.putExtra("data_dynamic", notice);
                            startActivityForResult(intent, 0);
                        }
                        break;
                    // The category picks the numeric code passed unchanged to openBookDetail:
                    // 100001 for "rmcbs" and 100002 for "company_category_valueadded". A book from
                    // any other category does nothing.
                    case "book":
                        if (value instanceof MaterialObj) {
                            MaterialObj book = (MaterialObj) value;
                            switch (category) {
                                case "rmcbs":
                                    ContentRemote.openBookDetail(getActivity(), bookInfoTag, requestHelper, book.getId(), 100001);
                                    break;
                                case "company_category_valueadded":
                                    ContentRemote.openBookDetail(getActivity(), bookInfoTag, requestHelper, book.getId(), 100002);
                                    break;
                            }
                        }
                        break;
                    // An "article_visit" event with name, id and uid is sent before
                    // PushNewsWebActivity opens with action type 1 and sharing on. The title falls
                    // back from the running title to the name, then to the app's article string.
                    case "article":
                        if (value instanceof MaterialObj) {
                            MaterialObj article = ((MaterialObj) value);
                            Map map = new HashMap<String, Object>();
                            map.put("article_name", article.getName());
                            map.put("article_iid", article.getId());
                            map.put("uid", UserManager.getInstance().getUser().getUid());
                            Analytics.trackEvent(BaseApplication.getInstance(), "article_visit", map);
                            Intent intent = new Intent();
                            intent.setClass(getActivity(), PushNewsWebActivity.class);
                            intent.putExtra("action_type", 1);
                            String title = TextUtils.isEmpty(article.getRunningTitle()) ? article.getName() : article.getRunningTitle();
                            intent.putExtra("action_title", TextUtils.isEmpty(title) ? CommonUtil.getAppString(R.string.main_chat_share_type_article) : title);
                            intent.putExtra("action_url", article.getFile());
                            intent.putExtra("action_article", article);
                            intent.putExtra("action_share", true);
                            startActivityForResult(intent, 0);
                        }
                        break;
                }
            }
        });
    }

    /**
     * Launches another installed app by package name. If the package lookup throws
     * NameNotFoundException, a failure toast is shown and pi stays null, so the method returns.
     * Otherwise it queries the package's launcher activities and starts the first match, and does
     * nothing when the package has none.
     */
    private void launchApp(String packageName) {
        // 检查是否安装到手机上
        PackageInfo pi = null;
        try {
            pi = getActivity().getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            CommonUtil.showToast(getActivity(), getString(R.string.main_dlg_app_jump_fail), Toast.LENGTH_SHORT);
        }
        if (pi == null) {
            return;
        }
        // Setting the package limits the query to MAIN/LAUNCHER activities of that one app.
        Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
        resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        resolveIntent.setPackage(pi.packageName);
        PackageManager pManager = getActivity().getPackageManager();
        List apps = pManager.queryIntentActivities(resolveIntent, 0);
        ResolveInfo ri = apps.isEmpty() ? null : (ResolveInfo) apps.iterator().next();
        if (ri != null) {
            String pkgName = ri.activityInfo.packageName;
            String className = ri.activityInfo.name;
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            // An explicit component built from the resolved activity starts that exact activity,
            // not a chooser.
            ComponentName cn = new ComponentName(pkgName, className);
            intent.setComponent(cn);
            startActivity(intent);
        }
    }

    /**
     * Swaps the no-network panel for the recommendation content.
     */
    public void showContent() {
        recLayout.setVisibility(View.VISIBLE);
        noNetworkLayout.setVisibility(View.GONE);
    }

    /**
     * Each tag is used both when adding a sub-page and when recovering it after a restore, so both
     * places must keep the same value.
     */
    final String recommendFragmentTag = "F_TAG_RECOMMEND";
    final String infoFragmentTag = "F_TAG_INFO";
    final String studyDataFragmentTag = "F_TAG_STUDY_DATA";
    final String addFragmentTag = "F_TAG_ADD";

    /**
     * Adds a sub-page to new_home_fl on the activity's fragment manager. commitAllowingStateLoss
     * avoids the exception a plain commit throws after state is saved, and
     * executePendingTransactions applies the add before the method returns.
     */
    private void addFragment(Fragment fragment, String tag) {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(R.id.new_home_fl, fragment, tag);
        ft.commitAllowingStateLoss();
        fm.executePendingTransactions();
    }

    /**
     * Request code 0 is the same code the web pages above use.
     */
    public void openLogin() {
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        startActivityForResult(intent, 0);
    }

    /**
     * An empty stored user id shows the login tip and hides the sub-page container and the
     * indicator. State 1 hides the tip and shows the indicator. State 3 shows the "login again"
     * tip, and state 2 shows the wait tip with the tip layout disabled. State 5 shows the
     * indicator and leaves the tip as it is. Any other state is treated like logged out. Every
     * branch casts the host activity to MainFrameActivity.
     */
    public void refreshLoginState() {
        loginToken = UserPreferences.getCurrentUserId(getActivity(), null);
        if (TextUtils.isEmpty(loginToken)) {
            recLayout.setVisibility(View.VISIBLE);
            noNetworkLayout.setVisibility(View.GONE);
            loginTipText.setText(R.string.main_center_tips_login);
            getActivity().findViewById(R.id.new_home_fl).setVisibility(View.GONE);
            loginTipLayout.setVisibility(View.VISIBLE);
            ((MainFrameActivity) getActivity()).getHomeIndicator().setVisibility(View.GONE);
        } else if (UserManager.getInstance().getLoginState() == 1) {
            recLayout.setVisibility(View.VISIBLE);
            noNetworkLayout.setVisibility(View.GONE);
            loginTipLayout.setVisibility(View.GONE);
            loginTipLayout.setEnabled(true);
            ((MainFrameActivity) getActivity()).getHomeIndicator().setVisibility(View.VISIBLE);
        } else if (UserManager.getInstance().getLoginState() == 3) {
            recLayout.setVisibility(View.VISIBLE);
            noNetworkLayout.setVisibility(View.GONE);
            loginTipText.setText(R.string.main_center_tips_login_again);
            loginTipLayout.setVisibility(View.VISIBLE);
            loginTipLayout.setEnabled(true);
            ((MainFrameActivity) getActivity()).getHomeIndicator().setVisibility(View.GONE);
        } else if (UserManager.getInstance().getLoginState() == 2) {
            recLayout.setVisibility(View.VISIBLE);
            noNetworkLayout.setVisibility(View.GONE);
            loginTipText.setText(R.string.main_center_tips_login_wait);
            loginTipLayout.setVisibility(View.VISIBLE);
            loginTipLayout.setEnabled(false);
            ((MainFrameActivity) getActivity()).getHomeIndicator().setVisibility(View.GONE);
        } else if (UserManager.getInstance().getLoginState() == 5) {
            recLayout.setVisibility(View.VISIBLE);
            noNetworkLayout.setVisibility(View.GONE);
            ((MainFrameActivity) getActivity()).getHomeIndicator().setVisibility(View.VISIBLE);
        } else {
            recLayout.setVisibility(View.VISIBLE);
            noNetworkLayout.setVisibility(View.GONE);
            loginTipLayout.setEnabled(true);
            loginTipText.setText(R.string.main_center_tips_login);
            getActivity().findViewById(R.id.new_home_fl).setVisibility(View.GONE);
            loginTipLayout.setVisibility(View.VISIBLE);
            ((MainFrameActivity) getActivity()).getHomeIndicator().setVisibility(View.GONE);
        }
    }

    /**
     * The retry button only acts when the network is available. It then shows the content and, if
     * the last user id and the saved personalization user and password are all non-empty, logs in
     * again with those credentials. The login tip text opens the login screen.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_refresh_try:
                if (CommonUtil.isNetworkAvailable(getActivity())) {
                    noNetworkLayout.setVisibility(View.GONE);
                    recLayout.setVisibility(View.VISIBLE);
                    String id = UserPreferences.getLastUserId(getActivity(), null);
                    String lastLoginId = UserPreferences.getPersonalizationUser(getActivity(), null);
                    String lastLoginPwd = UserPreferences.getPersonalizationPwd(getActivity(), null);
                    if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(lastLoginId) && !TextUtils.isEmpty(lastLoginPwd)) {
                        UserManager.getInstance().loginWithCode(lastLoginId, lastLoginPwd, 0);
                    }
                }
                break;
            case R.id.tv_login_tip:
                openLogin();
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onRefresh() {
    }

    /**
     * The login state is refreshed on resume only while this fragment is visible; a hidden one
     * keeps its previous tip and indicator state.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden()) {
            refreshLoginState();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Dismisses any loading dialog, cancels every request handle that is still live, then removes
     * the title receiver so later broadcasts no longer reach this fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        requestHelper.dismissLoading();
        if (recommendRequest != null && !recommendRequest.isCanceled())
            recommendRequest.cancel();
        if (bookInfoRequest != null && !bookInfoRequest.isCanceled())
            bookInfoRequest.cancel();
        if (materialRequest != null && !materialRequest.isCanceled())
            materialRequest.cancel();
        if (bannerRequest != null && !bannerRequest.isCanceled())
            bannerRequest.cancel();
        if (noticeReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(noticeReceiver);
        }
    }

    /**
     * Sends a "special_click" analytics event with the topic name, its id and the current user's
     * uid; it relies on UserManager having a user.
     */
    private void reportSpecialClick(String specialName, String specialId) {
        Map<String, Object> map = new HashMap<>();
        map.put("special_name", specialName);
        map.put("special_iid", specialId);
        map.put("uid", UserManager.getInstance().getUser().getUid());
        Analytics.trackEvent(BaseApplication.getInstance(), "special_click", map);
    }

    /**
     * Hides every sub-page created so far, including the target, and shows the target in the same
     * transaction. After it runs, the target is the only visible sub-page, and it is applied at
     * once through executePendingTransactions.
     */
    private void showFragment(Fragment fragment) {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        if (recommendFragment != null) {
            ft.hide(recommendFragment);
        }
        if (infoFragment != null) {
            ft.hide(infoFragment);
        }
        if (studyDataFragment != null) {
            ft.hide(studyDataFragment);
        }
        if (homeAddFragment != null) {
            ft.hide(homeAddFragment);
        }
        ft.show(fragment);
        ft.commitAllowingStateLoss();
        fm.executePendingTransactions();
    }

    /**
     * Acts on the last broadcast tab: tab 1 gets refreshStyle and the others scrollToTop. It does
     * nothing when that sub-page was never created or when currentTab is outside 0–3.
     */
    public void refreshCurrentTab() {
        switch (currentTab) {
            case 0:
                if (recommendFragment != null)
                    recommendFragment.scrollToTop();
                break;
            case 1:
                if (infoFragment != null)
                    infoFragment.refreshStyle();
                break;
            case 2:
                if (studyDataFragment != null)
                    studyDataFragment.scrollToTop();
                break;
            case 3:
                if (homeAddFragment != null)
                    homeAddFragment.scrollToTop();
                break;
        }
    }

    /**
     * Describes a GET request whose host() returns the key "recommend_content_url". uid and
     * company are marked as URL placeholders and are copied from the user in the constructor,
     * while platform and version are fixed values.
     */
    static class RecommendContentEntity extends UrlDeclaredStringEntity {
        @RestfulUrlPlaceHolder
        String uid, company;
        String platform = "android", version = "4.3.0.20200917";
        final User user;

        @Override
        public String host() {
            return "recommend_content_url";
        }

        @Override
        protected int method() {
            return HttpMethod.GET;
        }

        /**
         * The user must be non-null, because the constructor reads its uid and company at once.
         */
        RecommendContentEntity(final User user) {
            this.user = user;
            this.uid = this.user.getUid();
            this.company = this.user.getCompany();
        }
    }
}
