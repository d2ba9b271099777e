/*
 * Runs the app's main screen. A bottom bar of tab views each maps to a fragment that is created on
 * first use and then shown while the others are hidden, and a top navigator on the home tab gets
 * its titles from a server call. Login, network and red-dot broadcasts arrive only while the
 * activity is resumed. They drive per-account setup (record sync, InitIntentService commands,
 * one-time file moves, chat start), refresh the fragments' placeholders, and start a chain of
 * notice requests whose dialogs appear only on the home tab. Red-dot flags are read from a
 * database on one background thread and saved with the selected tab across recreation. selectedTab
 * (bottom tab) and currentTabIndex (home top title) are shared by most methods to decide which
 * icons, titles and dialogs show.
 */
package com.ixletia.ui.view.main;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.a.analytics.Analytics;
import com.ixletia.R;
import com.ixletia.app.ActivityStack;
import com.ixletia.app.BaseActivity;
import com.ixletia.app.BaseApplication;
import com.ixletia.app.UserManager;
import com.ixletia.base.network.Network;
import com.ixletia.base.network.NetworkListener;
import com.ixletia.base.network.RestfulUrlPlaceHolder;
import com.ixletia.base.network.VolleyManager;
import com.ixletia.base.network.error.NetworkError;
import com.ixletia.base.network.error.NetworkServerError;
import com.ixletia.base.network.error.NetworkTimeoutError;
import com.ixletia.bean.AuthTags;
import com.ixletia.bean.ContestNotify;
import com.ixletia.bean.ExamContest;
import com.ixletia.bean.ExamNotify;
import com.ixletia.bean.MissionRecord;
import com.ixletia.bean.MissionTaskBook;
import com.ixletia.bean.PaperObj;
import com.ixletia.bean.PrectiseNotify;
import com.ixletia.bean.RecommendTabBean;
import com.ixletia.bean.StudyEvent;
import com.ixletia.bean.StudyEventAudioMissionJsonBean;
import com.ixletia.bean.UserContestRecord;
import com.ixletia.bean.VersionCheckInfo;
import com.ixletia.db.helper.BookShelfOpenHelper;
import com.ixletia.db.helper.DBBookInfoHelper;
import com.ixletia.db.helper.DBReadPostionHelper;
import com.ixletia.db.helper.RedDotOpenHelper;
import com.ixletia.db.helper.UserOpenHelper;
import com.ixletia.db.sqlitehelper.MyScanBook;
import com.ixletia.db.sqlitehelper.ScanBookDao;
import com.ixletia.deeplink.SchemeRouter;
import com.ixletia.im.model.ChatRoom;
import com.ixletia.push.PushManager;
import com.ixletia.remote.StudyEventLoader;
import com.ixletia.remote.UrlDeclaredJsonEntity;
import com.ixletia.remote.UrlDeclaredStringEntity;
import com.ixletia.service.InitIntentService;
import com.ixletia.session.AppUpdateManager;
import com.ixletia.store.SyncManager;
import com.ixletia.store.UserPreferences;
import com.ixletia.ui.listener.ConfirmDialogListener;
import com.ixletia.ui.view.dialog.KnownDialogFragment;
import com.ixletia.ui.view.dialog.MessageDialogFragment;
import com.ixletia.ui.view.loginreg.GroupHelpDialog;
import com.ixletia.ui.view.loginreg.LoginActivity;
import com.ixletia.ui.view.main.collection.BookCollectionManager;
import com.google.gson.reflect.TypeToken;

import greendao.robot.BookInfo;
import greendao.robot.BookShelf;
import greendao.robot.User;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.CommonPagerTitleView;

import org.geometerplus.fbreader.fbreader.options.FBReaderImpl;
import org.geometerplus.fbreader.fbreader.options.ReadPositionHelper;
import org.geometerplus.zlibrary.text.view.ZLTextFixedPosition;
import org.geometerplus.zlibrary.text.view.ZLTextPosition;
import org.json.JSONObject;

import utils.AppDirectories;
import utils.CommonUtil;
import utils.DialogHelper;
import utils.LoadingTask;
import utils.LogUtils2;
import utils.TimeUtil;

/**
 * 主界面，底部各选项卡切换对应的Fragment
 */
public class MainFrameActivity
        extends BaseActivity
        implements View.OnClickListener, UserManager.LogoutListener {
    /**
     * Intent extra flag. When it is true in the launching or a later intent, the activity calls
     * exitApplication and returns before building or routing anything.
     */
    public static String EXTRA_EXIT = "action_exit";

    // 为true且首页选中第三个标签时，返回键交由首页处理
    public static boolean homeKeyIntercept = false;

    ImageView searchIcon;
    /**
     * Home top navigator view. It is shown on the home bottom tab and hidden on the others.
     * onDestroy nulls it, so getHomeIndicator and setupTabNavigator both handle a null field.
     */
    public MagicIndicator homeIndicator;
    /**
     * Replaced on each setupTabNavigator call with a new navigator whose adapter reads tabTitles.
     */
    public CommonNavigator commonNavigator;

    FrameLayout studyCenterTab;
    FrameLayout studyManageTab;
    FrameLayout dynamicTab;
    FrameLayout chatTab;
    FrameLayout recommendTab;
    FrameLayout mineTab;

    FrameLayout xiTab;

    /**
     * Each fragment field stays null until its tab is first selected. After recreation, onCreate
     * refills these fields from the fragment manager by tag, so restored instances are reused
     * instead of new ones being added on top.
     */
    HomeRecommendFragment2 recommendFragment;
    StudyCenterFragment centerFragment;
    DynamicFragment dynamicFragment;
    /**
     * Tab 3 uses dynamicFragmentNew while BaseApplication.isReady() is true and dynamicFragment
     * otherwise. The receiver and red-dot code check both fields because either one, or both, may
     * exist.
     */
    DynamicListFragment dynamicFragmentNew;
    MissionFragment studyEventFragment;
    GroupEventListFragment eventGroupFragment;
    MineFragment mineFragment;
    XiFragment xiFragment;
    /**
     * Group help guide dialog, created once and reused by showGroupHelpDialog.
     */
    GroupHelpDialog loginDialog;
    /**
     * Notice dialogs. Each is looked up under its own fragment tag and dismissed before a
     * replacement is built, and the field is nulled when a button or cancel runs.
     */
    MessageDialogFragment missionTipsDialog;
    MessageDialogFragment contestTipsDialog;
    MessageDialogFragment examTipsDialog;
    MessageDialogFragment prectiseTipsDialog;
    ScanBookDao myScanBookHelper;
    BookShelfOpenHelper bookShelfHelper;

    /**
     * Created lazily. Its single thread runs the red-dot database reads started by updateRedDot
     * one after another, in the order they were submitted.
     */
    Executor singleExecutor;
    LoadingTask redDotTask;
    RedDotOpenHelper redDotHelper;

    Animation tabAnimation;
    /**
     * Index of the selected home top title, counted from 0. It is -1 until the navigator first
     * reports a selection. Title 2 shows the bookshelf icon and title 0 the search icon, and title
     * 2 also enables back-key interception.
     */
    public int currentTabIndex = -1;

    TextView titleText;
    TextView takePublishText;
    LinearLayout tabBarLayout;
    RelativeLayout titleLayout;
    ImageView bookshelfIcon;
    ImageView redDynamicDot;
    ImageView redManageDot;
    TextView titleTipText;
    ImageView redGroupDot;
    ImageView groupHelpIcon;
    /**
     * Holds the EXTRA_EXIT value of the most recent intent, from either onCreate or onNewIntent.
     */
    boolean exitRequested = false;
    private long lastBackPressTime = 0;                                 // 记录上一次返回键按下时的时间（系统毫秒数）
    private volatile int redDotStatus = 0;                                    // 红点状态标志
    /**
     * Bundle keys for the bottom tab index and the red-dot flags. onSaveInstanceState writes them
     * and onCreate reads them back.
     */
    final String SAVE_INDEX_KEY = "save_index_frame";
    final String SAVE_RED_DOT_KEY = "save_red_dot_status";
    /**
     * Fragment tags. Each fragment is added and later looked up under its own tag, so renaming a
     * tag breaks the lookup after recreation.
     */
    final String recommendTag = "recommend";
    final String centerTag = "center";
    final String dynamic1Tag = "dynamic1";
    final String dynamic2Tag = "dynamic2";
    final String studyEventTag = "study_event";
    final String eventGroupTag = "event_group";
    final String missionTipsTag = "mission_tips";
    final String mineTag = "mine";


    final String xiTag = "xi";

    /**
     * Bottom tab index: 0 HomeRecommendFragment2, 1 StudyCenterFragment, 2 MissionFragment, 3 a
     * dynamic fragment, 4 GroupEventListFragment, 5 MineFragment, 6 XiFragment. It is assigned
     * only at the end of selectTab, so code inside selectTab still sees the previous tab.
     */
    private int selectedTab = 0;

    /**
     * Set only when an update response arrives successfully. A failed check therefore runs again
     * on the next onResume.
     */
    private boolean updateChecked = false;
    private boolean missionTipsShown = false;                           // 本次activity运行时是否显示过任务提醒对话框
    private boolean notifyRequestDone = false;                          // 考试、竞赛、练习提醒消息的请求是否已经完成
    /**
     * 账号相关数据是否已初始化；未登录或切换账户时重置为false
     */
    public boolean pendingFlag = false;
    /**
     * Created once a response reports an update. onResume calls installIfReady on it, onPause
     * calls release, and onDestroy calls cancel and clears it.
     */
    private AppUpdateManager updateDialog;
    /**
     * Shared by checkPublishAuth and checkAppUpdate. Each cancels whatever request this handle
     * holds before storing its own.
     */
    private Network.Cancelable authRequest;
    private Network.Cancelable pendingRequest;
    /**
     * tipsRequest and otherTipsRequest are each cancelled by their own method before a new request
     * is sent, and both are cancelled in onDestroy.
     */
    private Network.Cancelable tipsRequest;
    private Network.Cancelable otherTipsRequest;
    /**
     * Shows the loading dialog during the publish permission check, and is dismissed from both of
     * its callbacks and from onDestroy.
     */
    DialogHelper loadingHelper;

    /**
     * Window in milliseconds within which a second tap on the already selected bottom tab counts
     * as a refresh or scroll-to-top request.
     */
    private final long TAB_SWITCH_INTERVAL = 500L;
    private long lastTabSwitchTime = 0L;                                // 记录上次切换选项卡的时间（系统毫秒数）

    // 首次设置导航条时按接口返回的默认位置选中
    private boolean firstNavigatorSetup = true;

    /**
     * Order matters here. The exit flag is checked before any setup. Restored fragments and saved
     * indexes are read before initViews, because initViews calls selectTab(selectedTab) and
     * refreshRedDotUi(redDotStatus); without them it would add duplicate fragments or draw the
     * default state.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.addToStack(this);
        setContentView(R.layout.page_mainframe);
        exitRequested =
                getIntent() != null && getIntent().getBooleanExtra(EXTRA_EXIT, false);
        if (exitRequested) {
            exitApplication();
            return;
        }
        if (savedInstanceState != null) {
            recommendFragment = (HomeRecommendFragment2) getSupportFragmentManager().findFragmentByTag(recommendTag);
            centerFragment = (StudyCenterFragment) getSupportFragmentManager().findFragmentByTag(centerTag);
            dynamicFragmentNew = (DynamicListFragment) getSupportFragmentManager().findFragmentByTag(dynamic2Tag);
            dynamicFragment = (DynamicFragment) getSupportFragmentManager().findFragmentByTag(dynamic1Tag);
            studyEventFragment = (MissionFragment) getSupportFragmentManager().findFragmentByTag(studyEventTag);
            eventGroupFragment = (GroupEventListFragment) getSupportFragmentManager().findFragmentByTag(eventGroupTag);
            mineFragment = (MineFragment) getSupportFragmentManager().findFragmentByTag(mineTag);
            xiFragment = (XiFragment) getSupportFragmentManager().findFragmentByTag(xiTag);
            // getInt returns 0 for a missing key, which gives the home tab and a flags word with
            // no bits set.
            selectedTab = savedInstanceState.getInt(SAVE_INDEX_KEY);
            redDotStatus = savedInstanceState.getInt(SAVE_RED_DOT_KEY);
        }
        initViews();
        BookCollectionManager.getInstance().bookCollection.bindToService(BaseApplication.getInstance(), null);
        // Passes the launch intent to the deep-link router. onNewIntent does the same for intents
        // that arrive later.
        SchemeRouter.routeIntent(getActivity(), getIntent());
        loadingHelper = new DialogHelper(getSupportFragmentManager());
        // Registers this activity with UserManager so onAccountChanged can be called on it.
        UserManager.getInstance().setLogoutListener(this);
        // Sets PushManager.insideApp. disablePush clears it again when exitApplication runs.
        PushManager.insideApp = true;
        setupReadPositionHelper();
    }

    /**
     * Installs a reader callback on ReadPositionHelper that routes read-position storage to
     * DBReadPostionHelper and book metadata to DBBookInfoHelper. The paragraph count, status
     * version and book id lookups by file name each return 0 when no BookInfo row exists.
     * getTextsNumber passes the helper's value through unchanged.
     */
    private void setupReadPositionHelper() {
        ReadPositionHelper.getInstance().setFbReader(new FBReaderImpl() {
            @Override
            public void storePosition(String bookid, ZLTextPosition position) {
                DBReadPostionHelper.getInstance().storePosition(bookid, position);
            }

            @Override
            public ZLTextFixedPosition.WithTimestamp getStoredPosition(String bookid) {
                return DBReadPostionHelper.getInstance().getStoredPosition(bookid);
            }

            @Override
            public void saveBookStatus(long id, String path, int status, long total, int para) {
                DBBookInfoHelper.getInstance().saveBookStatus(id, path, status, total, para);
            }

            @Override
            public long getTextsNumber(String fileName) {
                return DBBookInfoHelper.getInstance().getTextsNumber(fileName);
            }

            @Override
            public int getParagraphsNumber(String fileName) {
                BookInfo info = DBBookInfoHelper.getInstance().getBookInfo(fileName);
                if (info != null)
                    return info.getParagraphsNumber();
                else
                    return 0;
            }

            @Override
            public int getBookStatusVersion(String fileName) {
                BookInfo info = DBBookInfoHelper.getInstance().getBookInfo(fileName);
                // The stored version is a long, narrowed to int for the reader interface.
                if (info != null)
                    return (int) info.getVersion();
                else
                    return 0;
            }


            @Override
            public long getBookId(String fileName) {
                BookInfo info = DBBookInfoHelper.getInstance().getBookInfo(fileName);
                if (info != null)
                    return info.getBookId();
                else
                    return 0;
            }
        });
    }

    /**
     * Handles intents delivered to the running instance. It makes the same exit check as onCreate;
     * otherwise it routes the intent as a deep link without rebuilding tabs or views.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        exitRequested =
                intent != null && intent.getBooleanExtra(EXTRA_EXIT, false);
        if (exitRequested) {
            exitApplication();
            return;
        }
        SchemeRouter.routeIntent(getActivity(), intent);
    }

    /**
     * Saves only the two values onCreate needs. The framework restores the fragments themselves,
     * and onCreate finds them again by tag.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(SAVE_INDEX_KEY, selectedTab);
        outState.putInt(SAVE_RED_DOT_KEY, redDotStatus);
    }

    /**
     * Never returns null. After onDestroy clears the field, callers get a new indicator that is
     * not in the layout, so calls on it change nothing on screen.
     */
    public MagicIndicator getHomeIndicator() {
        if (homeIndicator == null) {
            return new MagicIndicator(this);
        }
        return homeIndicator;
    }

    /**
     * Binds the title and tab views and routes their clicks to onClick, then shows the saved
     * bottom tab and draws the saved red dots. The left tab bar layout starts hidden even though
     * it has a click handler.
     */
    private void initViews() {
        titleLayout = (RelativeLayout) findViewById(R.id.ll_title);
        titleText = (TextView) findViewById(R.id.tv_title);
        tabBarLayout = (LinearLayout) findViewById(R.id.ll_left);
        bookshelfIcon = (ImageView) findViewById(R.id.iv_bookshelf);
        searchIcon = (ImageView) findViewById(R.id.iv_search);
        takePublishText = (TextView) findViewById(R.id.tv_take_publish);
        redDynamicDot = (ImageView) findViewById(R.id.iv_red_dynamic);
        redManageDot = (ImageView) findViewById(R.id.iv_red_manage);
        titleTipText = (TextView) findViewById(R.id.tv_title_tip);
        redGroupDot = (ImageView) findViewById(R.id.iv_red_group);
        homeIndicator = (MagicIndicator) findViewById(R.id.home_indicator);
        studyCenterTab = (FrameLayout) findViewById(R.id.ll_study_center);

        xiTab = (FrameLayout) findViewById(R.id.ll_xi);


        studyManageTab = (FrameLayout) findViewById(R.id.ll_study_manage);
        dynamicTab = (FrameLayout) findViewById(R.id.ll_dynamic);
        chatTab = (FrameLayout) findViewById(R.id.ll_chat);
        recommendTab = (FrameLayout) findViewById(R.id.ll_recommend);
        mineTab = (FrameLayout) findViewById(R.id.ll_mine);
        groupHelpIcon = (ImageView) findViewById(R.id.iv_group_help);
        groupHelpIcon.setOnClickListener(this);
        tabBarLayout.setVisibility(View.GONE);
        tabBarLayout.setOnClickListener(this);
        bookshelfIcon.setOnClickListener(this);
        searchIcon.setOnClickListener(this);
        xiTab.setOnClickListener(this);
        studyCenterTab.setOnClickListener(this);
        studyManageTab.setOnClickListener(this);
        dynamicTab.setOnClickListener(this);
        chatTab.setOnClickListener(this);
        recommendTab.setOnClickListener(this);
        mineTab.setOnClickListener(this);
        takePublishText.setOnClickListener(this);
        // Creates and shows the fragment for selectedTab, which is 0 on a fresh start. The
        // following call then draws red dots from the restored flags and lets visible list
        // fragments reload.
        selectTab(selectedTab);
        refreshRedDotUi(redDotStatus, true);
    }

    /**
     * Hides every tab fragment that exists and shows the requested one, all in one transaction. A
     * fragment added for a new tab must also be added to this list, or it would stay visible
     * underneath the others.
     */
    private void showFragment(Fragment fragment) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        if (recommendFragment != null) {
            transaction.hide(recommendFragment);
        }
        if (centerFragment != null) {
            transaction.hide(centerFragment);
        }
        if (dynamicFragmentNew != null) {
            transaction.hide(dynamicFragmentNew);
        }
        if (dynamicFragment != null) {
            transaction.hide(dynamicFragment);
        }
        if (studyEventFragment != null) {
            transaction.hide(studyEventFragment);
        }
        if (eventGroupFragment != null) {
            transaction.hide(eventGroupFragment);
        }
        if (mineFragment != null) {
            transaction.hide(mineFragment);
        }

        if (xiFragment != null) {
            transaction.hide(xiFragment);
        }

        transaction.show(fragment);
        // commitAllowingStateLoss lets tab switches made from network callbacks go through after
        // state has been saved. executePendingTransactions applies the change at once, so the
        // fragment is already shown when this method returns.
        transaction.commitAllowingStateLoss();
        manager.executePendingTransactions();
    }

    /**
     * Removes every tab fragment except recommendFragment and clears their fields, so the next
     * visit to each tab builds a fresh instance. It then returns to the home tab. onAccountChanged
     * calls it when the account changes.
     */
    public void resetFragments() {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        if (centerFragment != null) {
            transaction.remove(centerFragment);
        }


        if (dynamicFragmentNew != null) {
            transaction.remove(dynamicFragmentNew);
        }
        if (dynamicFragment != null) {
            transaction.remove(dynamicFragment);
        }
        if (studyEventFragment != null) {
            transaction.remove(studyEventFragment);
        }
        if (eventGroupFragment != null) {
            transaction.remove(eventGroupFragment);
        }
        if (mineFragment != null) {
            transaction.remove(mineFragment);
        }
        if (xiFragment != null) {
            transaction.remove(xiFragment);
        }
        transaction.commitAllowingStateLoss();
        manager.executePendingTransactions();

        // Fields are nulled only after the removal has run. selectTab below therefore creates new
        // fragments instead of showing removed ones.
        centerFragment = null;
        dynamicFragment = null;
        dynamicFragmentNew = null;
        studyEventFragment = null;
        eventGroupFragment = null;
        mineFragment = null;
        xiFragment = null;

        selectTab(0);
    }

    /**
     * Adds the fragment into R.id.container under the given tag and runs the transaction at once.
     * The showFragment call that follows in selectTab can then find it attached.
     */
    private void addFragment(Fragment fragment, String name) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(R.id.container, fragment, name);
        transaction.commitAllowingStateLoss();
        manager.executePendingTransactions();
    }

    /**
     * Switches the bottom tab. It creates the tab's fragment on first use, shows it, and sets each
     * tab view's selected and enabled flags plus the title bar content. Cases 1 and 3 disable
     * their own tab view so repeat taps do nothing. Cases 0, 2, 4, 5 and 6 leave their own tab's
     * enabled flag as it was and use the quick-repeat check instead.
     */
    private void selectTab(int index) {
        // Requests the home navigator titles on every tab switch, home or not. loadRecommendTab
        // returns without a request when there is no logged-in uid.
        loadRecommendTab();
        switch (index) {
            // Handles index 0 and any index that has no case of its own.
            default: {
                if (recommendFragment == null) {
                    recommendFragment = new HomeRecommendFragment2();
                    addFragment(recommendFragment, recommendTag);
                }
                showFragment(recommendFragment);
                long currentTime = System.currentTimeMillis();
                // A second tap within TAB_SWITCH_INTERVAL while already on this tab refreshes it.
                // Example: last switch at 10,000 ms and a tap at 10,300 ms gives 300 < 500, and
                // selectedTab is still 0, so refreshCurrentTab runs. lastTabSwitchTime is shared
                // by all tabs and updated on every pass, so a quick tap coming from another tab
                // does not refresh.
                if (currentTime - lastTabSwitchTime < TAB_SWITCH_INTERVAL
                        && selectedTab == 0) {
                    recommendFragment.refreshCurrentTab();
                }
                lastTabSwitchTime = currentTime;
                titleLayout.setVisibility(View.VISIBLE);
                xiTab.setSelected(false);
                recommendTab.setSelected(true);
                studyCenterTab.setSelected(false);
                studyManageTab.setSelected(false);
                dynamicTab.setSelected(false);
                chatTab.setSelected(false);
                mineTab.setSelected(false);

                xiTab.setEnabled(true);
                studyCenterTab.setEnabled(true);
                studyManageTab.setEnabled(true);
                dynamicTab.setEnabled(true);
                chatTab.setEnabled(true);
                mineTab.setEnabled(true);

                homeIndicator.setVisibility(View.VISIBLE);
                titleText.setText(getString(R.string.main_page_frame_title_recommend));
                titleTipText.setVisibility(View.GONE);
                titleText.setVisibility(View.GONE);
                // The icons follow the home top title: the bookshelf icon for title 2, the search
                // icon for title 0. The title text is set but hidden, because the navigator takes
                // its place.
                bookshelfIcon.setVisibility(currentTabIndex == 2 ? View.VISIBLE : View.GONE);
                searchIcon.setVisibility(currentTabIndex == 0 ? View.VISIBLE : View.GONE);
                takePublishText.setVisibility(View.GONE);
                groupHelpIcon.setVisibility(View.GONE);
            }
            break;
            case 1: {
                if (centerFragment == null) {
                    centerFragment = new StudyCenterFragment();
                    addFragment(centerFragment, centerTag);
                }
                showFragment(centerFragment);
                titleLayout.setVisibility(View.VISIBLE);
                recommendTab.setSelected(false);
                studyCenterTab.setSelected(true);

                xiTab.setSelected(false);
                studyManageTab.setSelected(false);
                dynamicTab.setSelected(false);
                chatTab.setSelected(false);
                mineTab.setSelected(false);

                recommendTab.setEnabled(true);
                // The selected tab ignores taps while disabled. Every other case sets this view
                // enabled again.
                studyCenterTab.setEnabled(false);
                studyManageTab.setEnabled(true);

                xiTab.setEnabled(true);
                dynamicTab.setEnabled(true);
                chatTab.setEnabled(true);
                mineTab.setEnabled(true);

                homeIndicator.setVisibility(View.GONE);
                titleText.setText(getString(R.string.main_page_frame_title_center));
                titleTipText.setVisibility(View.VISIBLE);
                titleText.setVisibility(View.VISIBLE);
                bookshelfIcon.setVisibility(View.GONE);
                searchIcon.setVisibility(View.GONE);
                takePublishText.setVisibility(View.GONE);
                groupHelpIcon.setVisibility(View.GONE);
            }
            break;
            case 2: {
                if (studyEventFragment == null) {
                    studyEventFragment = new MissionFragment();
                    addFragment(studyEventFragment, studyEventTag);
                }
                showFragment(studyEventFragment);
                // Same quick-repeat rule as the home tab, with the same shared timestamp. Here it
                // scrolls the mission list to the top.
                long currentTime = System.currentTimeMillis();
                if (currentTime - lastTabSwitchTime < TAB_SWITCH_INTERVAL
                        && selectedTab == 2) {
                    studyEventFragment.scrollToTop();
                }
                lastTabSwitchTime = currentTime;
                titleLayout.setVisibility(View.VISIBLE);
                recommendTab.setSelected(false);
                studyCenterTab.setSelected(false);

                xiTab.setSelected(false);

                studyManageTab.setSelected(true);
                dynamicTab.setSelected(false);
                chatTab.setSelected(false);
                mineTab.setSelected(false);

                recommendTab.setEnabled(true);
                studyCenterTab.setEnabled(true);

                xiTab.setEnabled(true);

                dynamicTab.setEnabled(true);
                chatTab.setEnabled(true);
                mineTab.setEnabled(true);

                homeIndicator.setVisibility(View.GONE);
                titleText.setText(getString(R.string.main_page_frame_title_study_event));
                titleTipText.setVisibility(View.GONE);
                titleText.setVisibility(View.VISIBLE);
                bookshelfIcon.setVisibility(View.GONE);

                takePublishText.setVisibility(View.GONE);
                searchIcon.setVisibility(View.GONE);
                groupHelpIcon.setVisibility(View.GONE);
            }
            break;
            case 3: {
                // The dynamic fragment is chosen by BaseApplication.isReady() at the time of
                // selection. If that value differs between visits, both fragments can end up
                // added; showFragment hides whichever one is not chosen.
                if (BaseApplication.isReady()) {
                    if (dynamicFragmentNew == null) {
                        dynamicFragmentNew = new DynamicListFragment();
                        addFragment(dynamicFragmentNew, dynamic2Tag);
                    }
                    showFragment(dynamicFragmentNew);
                } else {
                    if (dynamicFragment == null) {
                        dynamicFragment = new DynamicFragment();
                        addFragment(dynamicFragment, dynamic1Tag);
                    }
                    showFragment(dynamicFragment);
                }
                titleLayout.setVisibility(View.VISIBLE);
                recommendTab.setSelected(false);
                studyCenterTab.setSelected(false);
                xiTab.setSelected(false);
                studyManageTab.setSelected(false);
                dynamicTab.setSelected(true);
                chatTab.setSelected(false);
                mineTab.setSelected(false);

                recommendTab.setEnabled(true);
                studyCenterTab.setEnabled(true);

                xiTab.setEnabled(true);
                studyManageTab.setEnabled(true);
                dynamicTab.setEnabled(false);
                chatTab.setEnabled(true);
                mineTab.setEnabled(true);

                homeIndicator.setVisibility(View.GONE);
                titleText.setText(getString(R.string.main_page_frame_title_dynamic));
                titleTipText.setVisibility(View.GONE);
                titleText.setVisibility(View.VISIBLE);
                bookshelfIcon.setVisibility(View.VISIBLE);
                searchIcon.setVisibility(View.GONE);
                takePublishText.setVisibility(View.GONE);
                groupHelpIcon.setVisibility(View.GONE);
                break;
            }
            case 4: {
                if (eventGroupFragment == null) {
                    eventGroupFragment = new GroupEventListFragment();
                    addFragment(eventGroupFragment, eventGroupTag);
                }
                // Here the repeat-tap check runs before showFragment. It reads only the timestamps
                // and selectedTab, so the order gives the same result as in the other cases.
                long currentTime = System.currentTimeMillis();
                if (currentTime - lastTabSwitchTime < TAB_SWITCH_INTERVAL
                        && selectedTab == 4) {
                    eventGroupFragment.scrollToTop();
                }
                lastTabSwitchTime = currentTime;
                showFragment(eventGroupFragment);
                titleLayout.setVisibility(View.VISIBLE);
                recommendTab.setSelected(false);
                studyCenterTab.setSelected(false);

                xiTab.setSelected(false);
                studyManageTab.setSelected(false);
                dynamicTab.setSelected(false);
                mineTab.setSelected(false);
                chatTab.setSelected(true);

                recommendTab.setEnabled(true);
                studyCenterTab.setEnabled(true);

                xiTab.setEnabled(true);

                studyManageTab.setEnabled(true);
                dynamicTab.setEnabled(true);
                mineTab.setEnabled(true);

                homeIndicator.setVisibility(View.GONE);
                titleTipText.setVisibility(View.GONE);
                titleText.setText(getString(R.string.main_page_frame_title_group));
                titleText.setVisibility(View.VISIBLE);
                bookshelfIcon.setVisibility(View.GONE);
                searchIcon.setVisibility(View.GONE);
                // Only this tab shows the publish text button and the group help icon.
                takePublishText.setVisibility(View.VISIBLE);
                groupHelpIcon.setVisibility(View.VISIBLE);
                // The help guide is requested the first time this tab opens. The preference is
                // written right after the request, even if showing the dialog fails, so it is not
                // requested again.
                if (!UserPreferences.getGuideGroupHelpShowed(this, false)) {
                    showGroupHelpDialog();
                    UserPreferences.setGuideGroupHelpShowed(this, true);
                }
                break;
            }
            case 5: {
                if (mineFragment == null) {
                    mineFragment = new MineFragment();
                    addFragment(mineFragment, mineTag);
                }
                showFragment(mineFragment);
                long currentTime = System.currentTimeMillis();
                if (currentTime - lastTabSwitchTime < TAB_SWITCH_INTERVAL
                        && selectedTab == 5) {
                    mineFragment.scrollToTop();
                }
                lastTabSwitchTime = currentTime;
                // Cases 5 and 6 hide the whole title layout, so title text set in these cases is
                // not seen.
                titleLayout.setVisibility(View.GONE);
                recommendTab.setSelected(false);
                studyCenterTab.setSelected(false);
                xiTab.setSelected(false);
                studyManageTab.setSelected(false);
                dynamicTab.setSelected(false);
                mineTab.setSelected(true);
                chatTab.setSelected(false);

                recommendTab.setEnabled(true);
                studyCenterTab.setEnabled(true);

                xiTab.setEnabled(true);
                studyManageTab.setEnabled(true);
                dynamicTab.setEnabled(true);
                chatTab.setEnabled(true);

                homeIndicator.setVisibility(View.GONE);
                titleText.setText(getString(R.string.main_page_frame_bar_mine));
                titleTipText.setVisibility(View.GONE);
                titleText.setVisibility(View.GONE);
                bookshelfIcon.setVisibility(View.GONE);
                searchIcon.setVisibility(View.GONE);
                takePublishText.setVisibility(View.GONE);
                groupHelpIcon.setVisibility(View.GONE);
            }
            break;
            case 6: {
                if (xiFragment == null) {
                    xiFragment = new XiFragment();
                    addFragment(xiFragment, xiTag);
                }
                showFragment(xiFragment);
                long currentTime = System.currentTimeMillis();
                if (currentTime - lastTabSwitchTime < TAB_SWITCH_INTERVAL
                        && selectedTab == 6) {
                    xiFragment.scrollToTop();
                }
                lastTabSwitchTime = currentTime;
                titleLayout.setVisibility(View.GONE);
                recommendTab.setSelected(false);
                studyCenterTab.setSelected(false);

                xiTab.setSelected(true);

                studyManageTab.setSelected(false);
                dynamicTab.setSelected(false);
                mineTab.setSelected(false);
                chatTab.setSelected(false);

                recommendTab.setEnabled(true);
                studyCenterTab.setEnabled(true);

                studyManageTab.setEnabled(true);
                dynamicTab.setEnabled(true);
                chatTab.setEnabled(true);
                mineTab.setEnabled(true);

                homeIndicator.setVisibility(View.GONE);
                titleText.setText("习");
                titleTipText.setVisibility(View.GONE);
                titleText.setVisibility(View.VISIBLE);
                bookshelfIcon.setVisibility(View.GONE);
                searchIcon.setVisibility(View.GONE);
                takePublishText.setVisibility(View.GONE);
                groupHelpIcon.setVisibility(View.GONE);
            }
            break;
        }

        // Stored last, so the repeat-tap checks above compare against the previous tab. An index
        // handled by the default branch is stored as it was passed.
        selectedTab = index;
    }


    //显示群小助手
    private void showGroupHelpDialog() {
        // Reuses one dialog instance. If it is already added it is dismissed first, so show does
        // not add it a second time. Tapping the image opens StudyEventHelperActivity and dismisses
        // the dialog. Nothing is shown while finishing, and exceptions from show are printed and
        // dropped.
        if (loginDialog == null) {
            loginDialog = new GroupHelpDialog();
            loginDialog.setCancelable(true);
        }
        if (!isFinishing()) {
            try {
                if (loginDialog.isAdded()) {
                    loginDialog.dismissAllowingStateLoss();
                }

                loginDialog.setListener(new GroupHelpDialog.OnImageClickListener() {
                    @Override
                    public void onImageClick() {
                        startActivity(new Intent(MainFrameActivity.this, StudyEventHelperActivity.class));
                        if (loginDialog != null)
                            loginDialog.dismissAllowingStateLoss();
                    }
                });
                loginDialog.show(getFragmentManager(), "GroupHelp");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * The bottom tabs, the publish button and the left bar need login state 1 or 5; any other
     * state opens LoginActivity instead. The bookshelf and search icons redirect to login only on
     * state 0, and the help icon needs no check. Each accepted tap logs an analytics event
     * carrying the user's uid.
     */
    @Override
    public void onClick(View v) {
        // Shared by the tab cases for the uid. The bookshelf case builds its own map that also
        // holds the current title text.
        Map<String, Object> map = new HashMap<>();
        switch (v.getId()) {
            case R.id.ll_study_center:
                if (UserManager.getInstance().getLoginState() != 1 && UserManager.getInstance().getLoginState() != 5) {
                    gotoLogin();
                } else {
                    selectTab(1);
                    map.put("uid", UserManager.getInstance().getUser().getUid());
                    Analytics.trackEvent(this, "learn_cente_click", map);
                }
                break;
            case R.id.ll_recommend:
                if (UserManager.getInstance().getLoginState() != 1 && UserManager.getInstance().getLoginState() != 5) {
                    gotoLogin();
                } else {
                    selectTab(0);
                    map.put("uid", UserManager.getInstance().getUser().getUid());
                    Analytics.trackEvent(this, "recommend_click", map);
                }
                break;

            case R.id.ll_xi:
                if (UserManager.getInstance().getLoginState() != 1 && UserManager.getInstance().getLoginState() != 5) {
                    gotoLogin();
                } else {
                    selectTab(6);
                    map.put("uid", UserManager.getInstance().getUser().getUid());
                    Analytics.trackEvent(this, "xi_click", map);
                }
                break;
            case R.id.ll_study_manage:
                if (UserManager.getInstance().getLoginState() != 1 && UserManager.getInstance().getLoginState() != 5) {
                    gotoLogin();
                } else {
                    selectTab(2);
                    map.put("uid", UserManager.getInstance().getUser().getUid());
                    Analytics.trackEvent(this, "learn_activity_click", map);
                }
                break;
            case R.id.ll_dynamic:
                if (UserManager.getInstance().getLoginState() != 1 && UserManager.getInstance().getLoginState() != 5) {
                    gotoLogin();
                } else {
                    selectTab(3);
                    map.put("uid", UserManager.getInstance().getUser().getUid());
                    Analytics.trackEvent(this, "notice_dynamic_click", map);
                }
                break;
            case R.id.ll_chat:
                if (UserManager.getInstance().getLoginState() != 1 && UserManager.getInstance().getLoginState() != 5) {
                    gotoLogin();
                } else {
                    selectTab(4);
                    map.put("uid", UserManager.getInstance().getUser().getUid());
                    Analytics.trackEvent(this, "online_branch_click", map);
                }
                break;
            case R.id.ll_mine:
                if (UserManager.getInstance().getLoginState() != 1 && UserManager.getInstance().getLoginState() != 5) {
                    gotoLogin();
                } else {
                    selectTab(5);
                    map.put("uid", UserManager.getInstance().getUser().getUid());
                    Analytics.trackEvent(this, "mine_click", map);
                }
                break;
            case R.id.ll_left:
                if (UserManager.getInstance().getLoginState() != 1 && UserManager.getInstance().getLoginState() != 5) {
                    gotoLogin();
                } else {
                    map.put("uid", UserManager.getInstance().getUser().getUid());
                    Analytics.trackEvent(this, "me_click", map);
                }
                break;
            case R.id.iv_bookshelf:
                if (UserManager.getInstance().getLoginState() == 0) {
                    gotoLogin();
                } else {
                    //直接显示书架
                    startActivity(new Intent(this, BookShelfNewActivity.class));
                    Map<String, Object> bookShelfMap = new HashMap<>();
                    // The column value is titleText's text. On the home tab this is the recommend
                    // title that selectTab set and then hid.
                    bookShelfMap.put("column", titleText.getText().toString());
                    bookShelfMap.put("uid", UserManager.getInstance().getUser().getUid());
                    Analytics.trackEvent(MainFrameActivity.this, "bookshelf_click", bookShelfMap);
                }
                break;
            case R.id.tv_take_publish:
                if (UserManager.getInstance().getLoginState() != 1 && UserManager.getInstance().getLoginState() != 5) {
                    gotoLogin();
                } else {
                    checkPublishAuth();
                }
                break;
            case R.id.iv_search:
                if (UserManager.getInstance().getLoginState() == 0) {
                    gotoLogin();
                } else {
                    WholeSearchActivity.start(v.getContext());
                }
                break;
            case R.id.iv_group_help:
                startActivity(new Intent(MainFrameActivity.this, StudyEventHelperActivity.class));
                break;
        }
    }


    /**
     * Asks the server whether the user may publish in the group tab. Company, group and uid must
     * all be non-empty; otherwise the method only cancels the earlier request and shows nothing.
     * On code 0 the returned AuthTags labels go to GroupChoiceTagActivity. Any other code shows a
     * dialog with the server message, or a local default text when the message is empty.
     */
    public void checkPublishAuth() {
        final User user = UserManager.getInstance().getUser();
        // Cancels whatever authRequest holds, which may be an earlier permission check or an app
        // update check.
        if (authRequest != null && !authRequest.isCanceled()) {
            authRequest.cancel();
        }
        if (user != null && !TextUtils.isEmpty(user.getCompany()) &&
                !TextUtils.isEmpty(user.getGroup()) && !TextUtils.isEmpty(user.getUid())) {
            try {
                final JSONObject authJson = new JSONObject();
                authJson.put("group", user.getGroup());
                authJson.put("user", user.getUid());
                authJson.put("company", user.getCompany());
                // The request is described by a host key string, JSON object mode and POST. The
                // entity's jsonObject field holds the group, user and company object built above.
                UrlDeclaredJsonEntity urlEntity = new UrlDeclaredJsonEntity() {
                    JSONObject jsonObject = authJson;

                    @Override
                    public String host() {
                        return "check_auth_status_url_new";
                    }

                    @Override
                    public boolean isJsonObject() {
                        return true;
                    }

                    @Override
                    protected int method() {
                        return HttpMethod.POST;
                    }
                };

                authRequest = Network.getInstance().connect(urlEntity, new NetworkListener.JsonListener() {

                    @Override
                    public void onSuccess(JSONObject respnse) {
                        loadingHelper.dismissLoading();
                        Intent intent;
                        String errMsg = respnse.optString("message");
                        try {
                            // A missing code reads as -1 and is handled as a refusal. An exception
                            // while reading data or building the intent is printed; the loading
                            // dialog has already been dismissed at the top of the callback.
                            int errCode = respnse.optInt("code", -1);
                            if (errCode == 0) {
                                //成功,进入选择群
                                AuthTags authTags = VolleyManager.sGson.fromJson(respnse.optString("data"), AuthTags.class);
                                intent = new Intent(MainFrameActivity.this, GroupChoiceTagActivity.class);
                                intent.putExtra("TAG_AUTH_TAGS", authTags.getLabels());
                                MainFrameActivity.this.startActivityForResult(intent, 0);
                            } else {
                                if (TextUtils.isEmpty(errMsg)) {
                                    errMsg = getString(R.string.main_group_publish_no_power);
                                }
                                showTagDialog(errMsg, false);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(NetworkError error) {
                        loadingHelper.dismissLoading();

                        // Errors map to three toasts: server error, timeout, and any other error
                        // as a connection error.
                        if (error instanceof NetworkServerError) {
                            CommonUtil.showToast(getActivity(), getString(R.string.main_net_server_err), 1000);
                        } else if (error instanceof NetworkTimeoutError) {
                            CommonUtil.showToast(getActivity(), getString(R.string.main_net_timeout), 1000);
                        } else {
                            CommonUtil.showToast(getActivity(), getString(R.string.main_net_connect_err), 1000);
                        }
                    }
                });
                // Shown after connect so the loading dialog receives the request handle just
                // returned.
                loadingHelper.showLoading("http_tag_request_auth", null, authRequest);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * 显示提示窗口
     */
    public void showTagDialog(String msg, boolean showCancel) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        String tagname = "tag_dialog_party";
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(tagname);

        // An earlier dialog under the same tag is removed first, so repeated calls leave a single
        // dialog.
        if (fragment != null) {
            ft.remove(fragment);
        }
        ft.commitAllowingStateLoss();
        KnownDialogFragment dialogFragment = KnownDialogFragment.newInstance(msg, showCancel);
        dialogFragment.show(getSupportFragmentManager(), tagname);
    }

    /**
     * Back on home top title 2 with homeKeyIntercept set is sent as a local home_onKeyDown
     * broadcast for the home content to handle. Otherwise back needs two presses: the first shows
     * a toast and records the time, and a second within 2000 ms exits. Example: presses at 50,000
     * and 51,200 ms are 1,200 apart, so the app exits; at 52,500 the gap is 2,500 and the toast
     * shows again. The menu key is consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 按下的是返回键
            if (currentTabIndex == 2 && homeKeyIntercept) {
                Intent intent = new Intent();
                intent.setAction("home_onKeyDown");
                LocalBroadcastManager.getInstance(this).
                        sendBroadcast(intent);
                return true;
            }
            // 两次按下间隔小于2秒时退出
            if ((System.currentTimeMillis() - lastBackPressTime) > 2000) {
                CommonUtil.showToast(this, getString(R.string.main_tips_more_tap_exit), 0);

                lastBackPressTime = System.currentTimeMillis();
            } else {
                exitApplication();
            }
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_MENU) {

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * 关闭所有Activity
     */
    private void exitApplication() {
        ActivityStack.finishAllActivities();
        disablePush();
    }

    /**
     * Undoes the PushManager.insideApp flag set in onCreate and passes null to
     * MineFragment.setOnLineTalks.
     */
    private void disablePush() {
        PushManager.insideApp = false;
        MineFragment.setOnLineTalks(null);
    }

    /**
     * The receiver and room broadcast are registered here and removed in onPause, so their events
     * are handled only while resumed. updateLoginState and updateRedDot then pick up any changes
     * made while paused. The update check repeats on each resume until one succeeds.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction("userModel.receive.login.fail");
            filter.addAction("userModel.receive.login.success");
            filter.addAction("broadCast.receive.redDot.update");
            filter.addAction("broadcast_receive_no_network");
            filter.addAction("broadcast_receive_network_success");
            // Registered through the activity context with the highest priority value. Any
            // exception from registration is ignored.
            filter.setPriority(Integer.MAX_VALUE);
            registerReceiver(statusReceiver, filter);
        } catch (Exception ex) {
        }
        roomBroadcast.register(this);
        updateLoginState();
        updateRedDot(true);

        if (!updateChecked) {
            checkAppUpdate();
        }
        // Gives an existing update manager its installIfReady call each time the screen resumes.
        if (updateDialog != null) {
            updateDialog.installIfReady();
        }
    }

    /**
     * Mirrors onResume. Unregistering a receiver that was never registered throws
     * IllegalArgumentException, which the empty catch absorbs. The update manager is released
     * while paused.
     */
    @Override
    protected void onPause() {
        super.onPause();
        try {
            unregisterReceiver(statusReceiver);
        } catch (Exception ex) {
        }

        roomBroadcast.unregister(this);
        if (updateDialog != null) {
            updateDialog.release();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Cancels the update manager and the four request handles, asks the application to start its
     * background services, and dismisses any loading dialog. Clearing homeIndicator makes
     * getHomeIndicator return a detached view and makes setupTabNavigator look the view up again.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (updateDialog != null) {
            updateDialog.cancel();
            updateDialog = null;
        }
        if (authRequest != null && !authRequest.isCanceled()) {
            authRequest.cancel();
        }
        if (pendingRequest != null && !pendingRequest.isCanceled()) {
            pendingRequest.cancel();
        }
        if (tipsRequest != null && !tipsRequest.isCanceled()) {
            tipsRequest.cancel();
        }
        if (otherTipsRequest != null && !otherTipsRequest.isCanceled()) {
            otherTipsRequest.cancel();
        }
        BaseApplication.getInstance().startBackgroundServices();
        if (loadingHelper != null) {
            loadingHelper.dismissLoading();
        }
        if (homeIndicator != null)
            homeIndicator = null;

    }

    /**
     * Sends a GET to the update endpoint with an app name, a fixed version string and the company,
     * group and uid. The user is the logged-in one or, if there is none, the user saved under the
     * last user id and loaded from the local database. With neither, the three ids are empty
     * strings. A reply with level above 0 and a non-empty url starts an AppUpdateManager, at most
     * once per activity.
     */
    private void checkAppUpdate() {
        if (authRequest != null) {
            authRequest.cancel();
        }
        User user = UserManager.getInstance().getUser();
        if (user == null) {
            String lastUserId =
                    UserPreferences.getLastUserId(getActivity(), "");
            if (!TextUtils.isEmpty(lastUserId)) {
                user = new UserOpenHelper().load(lastUserId);
            }
        }
        final User currentUser = user;
        UrlDeclaredStringEntity urlEntity = new UrlDeclaredStringEntity() {
            String name = "xsbapp";
            String version = "4.3.0.20200917";
            String companyid = currentUser == null ? "" : currentUser.getCompany();
            String groupid = currentUser == null ? "" : currentUser.getGroup();
            String userid = currentUser == null ? "" : currentUser.getUid();

            @Override
            public String host() {
                return "app_update_url";
            }

            @Override
            protected int method() {
                return HttpMethod.GET;
            }
        };

        authRequest = Network.getInstance().connect(urlEntity, new NetworkListener.StringListener() {
            @Override
            public void onSuccess(String respnse) {
                try {
                    // Set before parsing, so a success reply that fails to parse also stops later
                    // checks in this activity instance.
                    updateChecked = true;
                    VersionCheckInfo versionCheckInfo = VolleyManager.sGson.fromJson(respnse, VersionCheckInfo.class);
                    // Example: level 0 or an empty url means nothing happens. Level 2 with a url
                    // creates the manager, unless one already exists.
                    if (versionCheckInfo != null && versionCheckInfo.level > 0 &&
                            !TextUtils.isEmpty(versionCheckInfo.url)) {
                        if (updateDialog == null) {
                            updateDialog = new AppUpdateManager(MainFrameActivity.this, versionCheckInfo, true);
                            updateDialog.start();
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            // Errors are ignored, and updateChecked stays false, so the next onResume tries again.
            @Override
            public void onError(NetworkError error) {

            }
        });
    }

    /**
     * Fetches exam, contest and practice notices for the current company and uid, then chains
     * checkUserTips unless the mission dialog has already been shown. Without a uid nothing is
     * sent. notifyRequestDone is set on every outcome except a success whose data object is
     * absent. That case is requested again the next time initAfterLogin runs.
     */
    private void checkOtherTips() {
        if (otherTipsRequest != null && !otherTipsRequest.isCanceled()) {
            otherTipsRequest.cancel();
        }

        final User currentUser = UserManager.getInstance().getUser();
        if (currentUser != null && !TextUtils.isEmpty(currentUser.getUid())) {

            // The two annotated fields take the company and uid of the user read at call time.
            UrlDeclaredStringEntity urlEntity = new UrlDeclaredStringEntity() {
                @RestfulUrlPlaceHolder
                String company = currentUser.getCompany();
                @RestfulUrlPlaceHolder
                String user = currentUser.getUid();
                @Override
                public String host() {
                    return "get_user_other_tips_url";
                }

                @Override
                protected int method() {
                    return HttpMethod.GET;
                }
            };
            otherTipsRequest =
                    Network.getInstance().connect(urlEntity, new NetworkListener.JsonListener() {
                        @Override
                        public void onSuccess(JSONObject response) {

                            int errCode = response.optInt("code", -1);
                            response.optString("message");
                            if (errCode == 0) {
                                JSONObject dataJson = response.optJSONObject("data");
                                if (dataJson == null) {
                                    if (!missionTipsShown) {
                                        checkUserTips();
                                    }
                                    return;

                                }
                                // Each notice is parsed from its own key. A missing key gives an
                                // empty string, which Gson turns into null, and each show method
                                // returns early on null.
                                ExamNotify examNotify =
                                        VolleyManager.sGson.fromJson(dataJson.optString("examNotify"),
                                                ExamNotify.class);
                                ContestNotify contestNotify = VolleyManager.sGson.fromJson(dataJson.optString("contestNotify"),
                                        ContestNotify.class);
                                PrectiseNotify prectiseNotify =
                                        VolleyManager.sGson.fromJson(dataJson.optString("prectisenotify"),
                                                PrectiseNotify.class);
                                // Called in the order contest, exam, practice. Each dialog uses
                                // its own tag, so more than one can be on screen at once on the
                                // home tab.
                                showContestNotify(contestNotify);
                                showExamNotify(examNotify);
                                showPrectiseNotify(prectiseNotify);
                                notifyRequestDone = true;
                                if (!missionTipsShown) {
                                    checkUserTips();
                                }

                            } else {
                                notifyRequestDone = true;
                                if (!missionTipsShown) {
                                    checkUserTips();
                                }

                            }
                        }

                        @Override
                        public void onError(NetworkError error) {
                            notifyRequestDone = true;
                            if (!missionTipsShown) {
                                checkUserTips();
                            }
                        }
                    });
        }
    }


    /**
     * Shows the contest notice if the server marks it for notifying and its message is non-empty.
     * After the no-tips-today button stores the time, later calls return while TimeUtil.formatDate
     * gives the same date for that time and for now. Example: stored at 09:00 and called at 18:00
     * the same day, the dates match and no dialog appears; on the next date it shows again.
     */
    private void showContestNotify(ContestNotify notify) {
        if (notify == null || !notify.isNotify()) {
            return;
        }
        long time = UserPreferences.getContestTipsTime(getApplication(), 0);
        long now = System.currentTimeMillis();
        if (time > 0 &&
                TimeUtil.formatDate(time).equals(TimeUtil.formatDate(now))) {
            return;
        }
        String notifyTitle = notify.getTitle();
        String notifyMsg = notify.getMessage();
        if (TextUtils.isEmpty(notifyMsg) || isFinishing()) {
            return;
        }

        // A dialog left under this tag, such as one restored after recreation, is dismissed before
        // the new one is built.
        contestTipsDialog =
                (MessageDialogFragment) getSupportFragmentManager().findFragmentByTag("tag_tips_contest");
        if (contestTipsDialog != null) {
            contestTipsDialog.dismissAllowingStateLoss();
        }
        contestTipsDialog =
                MessageDialogFragment.newInstance(notifyTitle, notifyMsg,
                        getString(R.string.main_tips_mission_today_no_tips),
                        getString(R.string.main_dlg_confirm));
        contestTipsDialog.setCancelable(true);
        contestTipsDialog.setButtonListener(new ConfirmDialogListener() {

            @Override
            public void onCancel() {
                if (contestTipsDialog != null) {
                    contestTipsDialog = null;
                }
            }

            // The negative button is the no-tips-today button and is the only one that stores the
            // time. Both buttons switch to the home tab and drop the dialog. Cancel only clears
            // the field.
            @Override
            public void onNegative(DialogFragment fragment) {
                UserPreferences.setContestTipsTime(getApplicationContext(), System.currentTimeMillis());
                selectTab(0);
                if (contestTipsDialog != null) {
                    contestTipsDialog.dismissAllowingStateLoss();
                    contestTipsDialog = null;
                }

            }

            @Override
            public void onPositive(DialogFragment fragment) {
                selectTab(0);
                if (contestTipsDialog != null) {
                    contestTipsDialog.dismissAllowingStateLoss();
                    contestTipsDialog = null;
                }
            }
        });
        // The dialog is built even when another tab is selected, but it is shown only on the home
        // tab. Otherwise it stays unshown in the field.
        if (selectedTab == 0 && contestTipsDialog != null) {
            try {
                contestTipsDialog.show(getSupportFragmentManager(), "tag_tips_contest");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Same flow as showContestNotify, using the exam tips time preference and the tag_tips_exam
     * tag.
     */
    private void showExamNotify(ExamNotify notify) {
        if (notify == null || !notify.isNotify()) {
            return;
        }
        long time = UserPreferences.getExamTipsTime(getApplication(), 0);
        long now = System.currentTimeMillis();
        if (time > 0 &&
                TimeUtil.formatDate(time).equals(TimeUtil.formatDate(now))) {
            return;
        }
        String notifyTitle = notify.getTitle();
        String notifyMsg = notify.getMessage();
        if (TextUtils.isEmpty(notifyMsg) || isFinishing()) {
            return;
        }

        examTipsDialog =
                (MessageDialogFragment) getSupportFragmentManager().findFragmentByTag("tag_tips_exam");
        if (examTipsDialog != null) {
            examTipsDialog.dismissAllowingStateLoss();
        }
        examTipsDialog =
                MessageDialogFragment.newInstance(notifyTitle, notifyMsg,
                        getString(R.string.main_tips_mission_today_no_tips),
                        getString(R.string.main_dlg_confirm));
        examTipsDialog.setCancelable(true);
        examTipsDialog.setButtonListener(new ConfirmDialogListener() {

            @Override
            public void onCancel() {
                if (examTipsDialog != null) {
                    examTipsDialog = null;
                }
            }

            @Override
            public void onNegative(DialogFragment fragment) {
                UserPreferences.setExamTipsTime(getApplicationContext(), System.currentTimeMillis());
                selectTab(0);
                if (examTipsDialog != null) {
                    examTipsDialog.dismissAllowingStateLoss();
                    examTipsDialog = null;
                }
            }

            @Override
            public void onPositive(DialogFragment fragment) {
                selectTab(0);
                if (examTipsDialog != null) {
                    examTipsDialog.dismissAllowingStateLoss();
                    examTipsDialog = null;
                }
            }
        });
        if (selectedTab == 0 && examTipsDialog != null) {
            try {
                examTipsDialog.show(getSupportFragmentManager(), "tag_tips_exam");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Same flow as the other two notices, using the practice tips time preference and the
     * tag_tips_prectise tag.
     */
    private void showPrectiseNotify(PrectiseNotify notify) {
        if (notify==null){
            return;
        }
        if (!notify.isNotify()) {
            return;
        }
        long time = UserPreferences.getPrectiseTipsTime(getApplication(), 0);
        long now = System.currentTimeMillis();
        if (time > 0 &&
                TimeUtil.formatDate(time).equals(TimeUtil.formatDate(now))) {
            return;
        }
        String notifyTitle = notify.getTitle();
        String notifyMsg = notify.getMessage();
        if (TextUtils.isEmpty(notifyMsg) || isFinishing()) {
            return;
        }

        prectiseTipsDialog =
                (MessageDialogFragment) getSupportFragmentManager().findFragmentByTag("tag_tips_prectise");
        if (prectiseTipsDialog != null) {
            prectiseTipsDialog.dismissAllowingStateLoss();
        }
        prectiseTipsDialog =
                MessageDialogFragment.newInstance(notifyTitle, notifyMsg,
                        getString(R.string.main_tips_mission_today_no_tips),
                        getString(R.string.main_dlg_confirm));
        prectiseTipsDialog.setCancelable(true);
        prectiseTipsDialog.setButtonListener(new ConfirmDialogListener() {

            @Override
            public void onCancel() {
                if (prectiseTipsDialog != null) {
                    prectiseTipsDialog = null;
                }
            }

            @Override
            public void onNegative(DialogFragment fragment) {
                UserPreferences.setPrectiseTipsTime(getApplicationContext(), System.currentTimeMillis());
                selectTab(0);
                if (prectiseTipsDialog != null) {
                    prectiseTipsDialog.dismissAllowingStateLoss();
                    prectiseTipsDialog = null;
                }
            }

            @Override
            public void onPositive(DialogFragment fragment) {
                selectTab(0);
                if (prectiseTipsDialog != null) {
                    prectiseTipsDialog.dismissAllowingStateLoss();
                    prectiseTipsDialog = null;
                }
            }
        });
        if (selectedTab == 0 && prectiseTipsDialog != null) {
            try {
                prectiseTipsDialog.show(getSupportFragmentManager(), "tag_tips_prectise");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * 弹出任务提示，当天选择不再提示后不再弹出
     */
    private void checkUserTips() {
        // Cancels the previous mission-tip request. The uid is the logged-in user's, or the stored
        // current user id when there is none, and may be empty. A dialog appears only when code is
        // 0, data.notifyCode is 1, the date has not been silenced, notifyMessage is non-empty and
        // the home tab is selected. Showing it sets missionTipsShown, which stops checkOtherTips
        // from chaining this request again.
        if (tipsRequest != null && !tipsRequest.isCanceled()) {
            tipsRequest.cancel();
        }

        final User user = UserManager.getInstance().getUser();
        UrlDeclaredStringEntity urlEntity = new UrlDeclaredStringEntity() {
            @RestfulUrlPlaceHolder
            String uid = user != null && user.getUid() != null ?
                    user.getUid() : UserPreferences.getCurrentUserId(getActivity(), "");

            @Override
            public String host() {
                return "get_user_tips_url";
            }

            @Override
            protected int method() {
                return HttpMethod.GET;
            }
        };
        tipsRequest =
                Network.getInstance().connect(urlEntity, new NetworkListener.JsonListener() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        int errCode = response.optInt("code", -1);
                        if (errCode == 0) {
                            JSONObject dataJson = response.optJSONObject("data");
                            if (dataJson == null) {
                                return;
                            }
                            boolean notifyCode =
                                    dataJson.optInt("notifyCode", 0) == 1;
                            if (!notifyCode) {
                                return;
                            }
                            long missionTipsTime = UserPreferences.getMissionTipsTimeMillis(getApplication(), 0);
                            long now = System.currentTimeMillis();
                            if (missionTipsTime > 0 &&
                                    TimeUtil.formatDate(missionTipsTime).equals(TimeUtil.formatDate(now))) {
                                return;
                            }
                            // The title falls back to a local string when the key is absent. The
                            // message falls back to an empty string, which ends the method below.
                            final String notifyTitle = dataJson.optString("notifyTitle", getString(R.string.main_tips_mission_title));
                            String notifyMsg = dataJson.optString("notifyMessage", "");
                            if (TextUtils.isEmpty(notifyMsg) || MainFrameActivity.this == null || isFinishing()) {
                                return;
                            }

                            missionTipsDialog =
                                    (MessageDialogFragment) getSupportFragmentManager().findFragmentByTag(missionTipsTag);
                            if (missionTipsDialog != null) {
                                missionTipsDialog.dismissAllowingStateLoss();
                            }
                            missionTipsDialog =
                                    MessageDialogFragment.newInstance(notifyTitle, notifyMsg,
                                            getString(R.string.main_tips_mission_today_no_tips),
                                            getString(R.string.main_dlg_confirm));
                            missionTipsDialog.setCancelable(true);
                            missionTipsDialog.setButtonListener(new ConfirmDialogListener() {

                                @Override
                                public void onCancel() {
                                    missionTipsDialog = null;
                                }

                                @Override
                                public void onNegative(DialogFragment fragment) {
                                    UserPreferences.setMissionTipsTimeMillis(getApplicationContext(),
                                            System.currentTimeMillis());
                                    selectTab(0);
                                    missionTipsDialog.dismissAllowingStateLoss();
                                    missionTipsDialog = null;
                                }

                                @Override
                                public void onPositive(DialogFragment fragment) {
                                    selectTab(0);
                                    missionTipsDialog.dismissAllowingStateLoss();
                                    missionTipsDialog = null;
                                }
                            });
                            if (selectedTab == 0 && missionTipsDialog != null) {
                                try {
                                    missionTipsDialog.show(getSupportFragmentManager(), missionTipsTag);
                                    missionTipsShown = true;
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(NetworkError error) {
                        // Server and timeout errors leave missionTipsShown false, so a later chain
                        // from checkOtherTips tries again. Any other error marks it as shown and
                        // stops further attempts in this activity.
                        if (!(error instanceof NetworkServerError) && !(error instanceof NetworkTimeoutError)) {
                            missionTipsShown = true;
                        }
                    }
                });
    }

    /**
     * Request code 0 is also used for GroupChoiceTagActivity. onActivityResult acts on result code
     * 100 whichever activity returned it.
     */
    private void gotoLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivityForResult(intent, 0);
    }

    /**
     * Runs on each login-success broadcast and on each resume with login state 1. The per-account
     * block (record sync, recommend content, five InitIntentService commands) runs until
     * pendingFlag is set, and is cleared again by account change or a not-logged-in state. The
     * notice request repeats until it completes. Each file move is guarded by its own preference
     * flag. IM start is requested on every call.
     */
    private void initAfterLogin() {
        if (UserManager.getInstance().getUser() != null) {
            // Clears the login hint under the title when a user object is present.
            titleTipText.setText("");
        }
        if (!pendingFlag) {
            pendingFlag = true;
            SyncManager.getInstance().requestRecords((SyncManager.SyncCallback) null, 1);
            if (recommendFragment != null && recommendFragment.isAdded()) {
                recommendFragment.showContent();
            }
            //同步数据
            startService(
                    new Intent(MainFrameActivity.this, InitIntentService.class)
                            .putExtra("action_command", 6)

            );
            startService(
                    new Intent(MainFrameActivity.this, InitIntentService.class)
                            .putExtra("action_command", 3)

            );

            startService(
                    new Intent(MainFrameActivity.this, InitIntentService.class)
                            .putExtra("action_command", 4)

            );

            startService(
                    new Intent(MainFrameActivity.this, InitIntentService.class)
                            .putExtra("action_command", 7)

            );
            startService(
                    new Intent(MainFrameActivity.this, InitIntentService.class)
                            .putExtra("action_command", 8)

            );

        }

        // Starts the notice chain, which ends in the mission-tip request.
        if (!notifyRequestDone) {
            checkOtherTips();
        }

        // One-time move guarded by a preference. Each bookshelf file still at its per-user path is
        // renamed to the shared bookshelf path. The flag is set even when the table is empty or a
        // rename fails, so the move is not retried.
        if (!UserPreferences.getLoadOldBookShelf(this, false)) {
            if (getBookShelfHelper().loadAll() != null && getBookShelfHelper().loadAll().size() > 0) {
                List<BookShelf> bookShelves = getBookShelfHelper().loadAll();
                for (int i = 0; i < bookShelves.size(); i++) {
                    File oldBookShelf = new File(AppDirectories.getInstance().getUserBookShelfPath(bookShelves.get(i)));
                    if (oldBookShelf.exists() && oldBookShelf.isFile()) {
                        oldBookShelf.renameTo(new File(AppDirectories.getInstance().getBookShelfPath(bookShelves.get(i))));
                    }
                }
            }
            UserPreferences.setLoadOldBookShelf(this, true);
        }

        // Same one-time move for scanned book files, using the scan book DAO and its own
        // preference flag.
        if (!UserPreferences.getLoadOldScanBook(this, false)) {
            if (getMyScanBookHelper(this).getAllBooks() != null && getMyScanBookHelper(this).getAllBooks().size() > 0) {
                List<MyScanBook> bookShelves = getMyScanBookHelper(this).getAllBooks();
                for (int i = 0; i < bookShelves.size(); i++) {
                    File oldBookShelf =
                            new File(AppDirectories.getInstance().getUserScanBookFilePath(bookShelves.get(i)));
                    if (oldBookShelf.exists() && oldBookShelf.isFile()) {
                        oldBookShelf.renameTo(new File(AppDirectories.getInstance().getScanBookFile(bookShelves.get(i))));
                    }
                }
            }
            UserPreferences.setLoadOldScanBook(this, true);
        }

        ChatRoom.ChatManager.getInstance().startIM();
    }

    /**
     * Creates the DAO lazily with the first context passed; later calls ignore their argument.
     */
    public ScanBookDao getMyScanBookHelper(Activity context) {
        if (myScanBookHelper == null) {
            myScanBookHelper = new ScanBookDao(context);
        }
        return myScanBookHelper;
    }

    private BookShelfOpenHelper getBookShelfHelper() {
        if (bookShelfHelper == null) {
            bookShelfHelper = new BookShelfOpenHelper();
        }
        return bookShelfHelper;
    }

    /**
     * Logged in means a non-empty current user id in preferences; without one the account flag is
     * reset, the login hint shows and the home icons hide. With one, the bookshelf icon shows for
     * title 2 and the search icon for title 0, both only on the home tab. The UserManager state
     * then decides the rest: 1 runs initAfterLogin and loads home titles, 2 and 3 show wait or
     * login-again hints, 5 only clears the hint, and any other state shows the login hint.
     */
    private void updateLoginState() {
        boolean loggedIn = !TextUtils.isEmpty(UserPreferences.getCurrentUserId(this, null));
        if (!loggedIn) {
            pendingFlag = false;
            titleTipText.setText(getString(R.string.main_page_frame_tips_login));
            titleTipText.setVisibility(View.VISIBLE);
            bookshelfIcon.setVisibility(View.GONE);
            searchIcon.setVisibility(View.GONE);
            if (homeIndicator != null)
                homeIndicator.setVisibility(View.GONE);
        } else {
            if (selectedTab == 0 && currentTabIndex == 2) {
                bookshelfIcon.setVisibility(View.VISIBLE);
                searchIcon.setVisibility(View.GONE);
            } else {
                bookshelfIcon.setVisibility(View.GONE);
                if (selectedTab == 0 && currentTabIndex == 0) {
                    searchIcon.setVisibility(View.VISIBLE);
                } else {
                    searchIcon.setVisibility(View.GONE);
                }
            }
            if (UserManager.getInstance().getLoginState() == 1) {
                Log.i("111111", "succ2");
                initAfterLogin();
                if (selectedTab == 0) {
                    homeIndicator.setVisibility(View.VISIBLE);
                    loadRecommendTab();
                } else {
                    homeIndicator.setVisibility(View.GONE);
                }
            } else if (UserManager.getInstance().getLoginState() == 3) {
                pendingFlag = false;
                titleTipText.setVisibility(View.VISIBLE);
                titleTipText.setText(getString(R.string.main_page_frame_tips_login_again));
            } else if (UserManager.getInstance().getLoginState() == 2) {
                pendingFlag = false;
                titleTipText.setVisibility(View.VISIBLE);
                titleTipText.setText(getString(R.string.main_page_frame_tips_login_wait));
            } else if (UserManager.getInstance().getLoginState() == 5) {
                if (UserManager.getInstance().getUser()!=null){
                    titleTipText.setText("");
                }
            } else {
                pendingFlag = false;
                titleTipText.setVisibility(View.VISIBLE);
                titleTipText.setText(getString(R.string.main_page_frame_tips_login));
                if (homeIndicator != null)
                    homeIndicator.setVisibility(selectedTab == 0 ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Called when the network comes back. It shares pendingFlag with initAfterLogin, so only one
     * of them runs the sync block until the flag is cleared. This version starts four
     * InitIntentService commands instead of five and does not request notices or start IM. The
     * file moves are guarded by the same preferences as in initAfterLogin.
     */
    private void initDataOnNetwork() {
        if (!pendingFlag) {
            pendingFlag = true;
            //同步数据
            SyncManager.getInstance().requestRecords((SyncManager.SyncCallback) null, 1);
            startService(
                    new Intent(MainFrameActivity.this, InitIntentService.class)
                            .putExtra("action_command", 6)

            );
            startService(
                    new Intent(MainFrameActivity.this, InitIntentService.class)
                            .putExtra("action_command", 3)
            );

            startService(
                    new Intent(MainFrameActivity.this, InitIntentService.class)
                            .putExtra("action_command", 4));

            startService(
                    new Intent(MainFrameActivity.this, InitIntentService.class)
                            .putExtra("action_command", 7)

            );
        }

        if (!UserPreferences.getLoadOldBookShelf(this, false)) {
            if (getBookShelfHelper().loadAll() != null && getBookShelfHelper().loadAll().size() > 0) {
                List<BookShelf> bookShelves = getBookShelfHelper().loadAll();
                for (int i = 0; i < bookShelves.size(); i++) {
                    File oldBookShelf = new File(AppDirectories.getInstance().getUserBookShelfPath(bookShelves.get(i)));
                    if (oldBookShelf.exists() && oldBookShelf.isFile()) {
                        oldBookShelf.renameTo(new File(AppDirectories.getInstance().getBookShelfPath(bookShelves.get(i))));
                    }
                }
            }
            UserPreferences.setLoadOldBookShelf(this, true);
        }

        if (!UserPreferences.getLoadOldScanBook(this, false)) {
            if (getMyScanBookHelper(this).getAllBooks() != null && getMyScanBookHelper(this).getAllBooks().size() > 0) {
                List<MyScanBook> bookShelves = getMyScanBookHelper(this).getAllBooks();
                for (int i = 0; i < bookShelves.size(); i++) {
                    File oldBookShelf =
                            new File(AppDirectories.getInstance().getUserScanBookFilePath(bookShelves.get(i)));
                    if (oldBookShelf.exists() && oldBookShelf.isFile()) {
                        oldBookShelf.renameTo(new File(AppDirectories.getInstance().getScanBookFile(bookShelves.get(i))));
                    }
                }
            }
            UserPreferences.setLoadOldScanBook(this, true);
        }

    }

    /**
     * Result code 100 from any activity started here returns to the home tab. The result is then
     * passed to the group and mission fragments only while they are not hidden, before the base
     * class handles it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == 100) {
            selectTab(0);
        }
        if (eventGroupFragment != null && !eventGroupFragment.isHidden()) {
            eventGroupFragment.onActivityResult(requestCode, resultCode, data);
        }

        if (studyEventFragment != null && !studyEventFragment.isHidden()) {
            studyEventFragment.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * A single thread serves all red-dot reads, so they finish in the order they were started.
     */
    private Executor getSingleExecutor() {
        if (singleExecutor == null) {
            singleExecutor = Executors.newSingleThreadExecutor();
        }
        return singleExecutor;
    }

    /**
     * Cancels any pending read and starts a new one on the single background thread. Its result
     * replaces redDotStatus and redraws the dots. refreshTabs is passed on, so visible dynamic and
     * mission fragments also reload.
     */
    public void updateRedDot(final boolean refreshTabs) {
        if (redDotTask != null && !redDotTask.isCancelled()) {
            redDotTask.cancel(true);
            redDotTask = null;
        }
        redDotTask = new LoadingTask<Integer>() {

            @Override
            protected Integer doInBackground(Object... objects) {
                return getRedDotHelper().getRedStatus();
            }

            @Override
            protected void onPostExecute(Integer flags) {
                super.onPostExecute(flags);
                // Replaces the flags outright, so bits cleared locally by clearContestRedDot and
                // the similar methods while the read was running come back if the database still
                // reports them.
                redDotStatus = flags;
                refreshRedDotUi(flags, refreshTabs);
            }

        };
        redDotTask.executeOnExecutor(getSingleExecutor(), "");

    }

    private RedDotOpenHelper getRedDotHelper() {
        if (redDotHelper == null) {
            redDotHelper = new RedDotOpenHelper();
        }
        return redDotHelper;
    }

    /**
     * The dynamic dot shows while a news or notice item is unread. With refreshTabs set,
     * whichever dynamic or mission fragment is visible also reloads its list.
     */
    private void refreshRedDotUi(int flags, boolean refreshTabs) {
        if (!getRedDotHelper().containRedDynamic(flags)) {
            redDynamicDot.setVisibility(View.GONE);
        } else {
            redDynamicDot.setVisibility(View.VISIBLE);
        }
        // Uses the same isReady() test as selectTab to pick which dynamic fragment to reload.
        if (BaseApplication.isReady()) {
            if (dynamicFragmentNew != null && dynamicFragmentNew.isVisible() && refreshTabs) {
                dynamicFragmentNew.loadDynamicInfo(null, false);
            }
        } else {
            if (dynamicFragment != null && dynamicFragment.isVisible() && refreshTabs) {
                dynamicFragment.refreshDynamic(null, false);
            }
        }
        if (studyEventFragment != null && studyEventFragment.isVisible() && refreshTabs) {
            studyEventFragment.updateStudyEvents((List) null);
        }
        // The study-manage dot is computed from freshly loaded study events, not from flags.
        refreshStudyRedDot();
    }

    /**
     * Updates the cached flags and then recomputes the study dot. refreshStudyRedDot does not read
     * these flags, so what shows on screen comes from the reloaded events.
     */
    public void clearContestRedDot() {
        redDotStatus = getRedDotHelper().removeStatusContest(redDotStatus);
        refreshStudyRedDot();
    }


    /**
     * Clears both the preference and the flag bit. The group dot is drawn from the preference
     * alone.
     */
    public void clearRecmdRedDot() {
        UserPreferences.setRecmdRedDot(BaseApplication.getInstance(), false);
        redDotStatus = getRedDotHelper().removeStatusRedRecmdTasks(redDotStatus);
        refreshRecmdRedDot();
    }

    /**
     * Reads the same preference that refreshRecmdRedDot uses to draw the group dot.
     */
    public boolean isRecmdRedDotShown() {
        boolean redDotState = UserPreferences.getRecmdRedDot(BaseApplication.getInstance(), false);
        Log.d("getRecmdRedDotState", "" + redDotState);
        return redDotState;
    }

    public void clearStudyManageRedDot() {
        redDotStatus = getRedDotHelper().removeStatusStudyManage(redDotStatus);
        refreshStudyRedDot();
    }

    /**
     * Reloads study events and shows the study-manage dot if any event qualifies. Qualifying
     * events are a dotted MissionRecord or audio mission whose detail progress adds up to 0 or
     * less, a dotted ExamContest with a continue-status record, or an unsubmitted PaperObj.
     * Example: progress 0 and 0 adds up to 0, so the dot shows; 0 and 3 gives 3, so the scan moves
     * on.
     */
    private void refreshStudyRedDot() {
        final StudyEventLoader loader = new StudyEventLoader(this);
        loader.refresh(new StudyEventLoader.ErrorListener() {
            @Override
            public void onError2(NetworkError error) {
                // Work happens only when error is null. A failed load leaves the dot as it was.
                if (error == null) {
                    boolean hasRedDot = false;
                    for (StudyEvent currentStudyEvent : loader.getStudyEvents()) {
                        if (currentStudyEvent.getObject() instanceof MissionRecord) {
                            if (((MissionRecord) currentStudyEvent.getObject()).getTaskInfo().isDot()) {
                                // 课程内尚无学习进度时显示红点
                                int progress = 0;
                                for (MissionTaskBook detailMission : ((MissionRecord) currentStudyEvent.getObject()).getDetail()) {
                                    progress += detailMission.process;
                                }
                                if (progress <= 0) {
                                    hasRedDot = true;
                                    redManageDot.setVisibility(View.VISIBLE);
                                    break;
                                }
                            }
                        } else if (currentStudyEvent.getObject() instanceof StudyEventAudioMissionJsonBean.DataBean) {
                            if (((StudyEventAudioMissionJsonBean.DataBean) currentStudyEvent.getObject()).getTask().isDot()) {
                                // 课程内尚无学习进度时显示红点
                                int progress = 0;
                                for (StudyEventAudioMissionJsonBean.DataBean.DetailBean detailMission : ((StudyEventAudioMissionJsonBean.DataBean) currentStudyEvent.getObject()).getDetail()) {
                                    progress += detailMission.getProcess();
                                }
                                if (progress <= 0) {
                                    hasRedDot = true;
                                    redManageDot.setVisibility(View.VISIBLE);
                                    break;
                                }
                            }
                        } else if (currentStudyEvent.getObject() instanceof ExamContest
                                && ((ExamContest) currentStudyEvent.getObject()).isDot()
                                && ((ExamContest) currentStudyEvent.getObject()).getUserRecord().getStatus() == UserContestRecord.STATUS_CONTINUE) {
                            // An ExamContest marked for a dot with record status 0 makes the icon
                            // visible and ends the scan at once.
                            hasRedDot = true;
                            redManageDot.setVisibility(View.VISIBLE);
                            break;
                        } else if (currentStudyEvent.getObject() instanceof PaperObj
                                && !((PaperObj)currentStudyEvent.getObject()).isSubmited()) {
                            hasRedDot = true;
                            redManageDot.setVisibility(View.VISIBLE);
                            break;
                        }
                    }
                    // Hidden only after a full scan finds no match; the first match shows the dot
                    // and ends the loop.
                    if (!hasRedDot) {
                        redManageDot.setVisibility(View.GONE);
                    }
                }
            }
        }, false);
    }

    private void refreshRecmdRedDot() {
        boolean showRedDot = UserPreferences.getRecmdRedDot(BaseApplication.getInstance(), false);
        if (showRedDot) {
            redGroupDot.setVisibility(View.VISIBLE);
        } else {
            redGroupDot.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAccountChanged() {
        // Clearing pendingFlag lets initAfterLogin redo the per-account work. Fragments are
        // rebuilt so none keeps the previous account's data.
        // The chat service of the previous account stops; initAfterLogin starts it again.
        ChatRoom.ChatManager.getInstance().stopIM();
        // A finishing activity does not rebuild its fragments. The IM stop above runs in either
        // case.
        if (!isFinishing()) {
            pendingFlag = false;
            resetFragments();
        }
    }

    /**
     * Titles read by the navigator adapter. setupTabNavigator clears and refills the list on each
     * call.
     */
    private List<String> tabTitles = new ArrayList<>();

    //设置首页顶部导航条的标题与指示器
    private void setupTabNavigator(String name, String pos, final String tabPath) {

        // Rebuilds the home top navigator with three fixed titles, plus the server tab name as a
        // fourth when it is non-empty. Each call creates a new CommonNavigator and adapter and
        // binds it to the indicator. pos is the server's default counted from 1: on the first
        // setup, pos "2" selects index 1. Any setup after that selection reselects currentTabIndex
        // once it is set.
        commonNavigator = new CommonNavigator(this);
        tabTitles.clear();
        tabTitles.add("推荐");
        tabTitles.add("党建资讯");
        tabTitles.add("学习中心");

        // tabPath is sent in onTabChanged for whichever title is picked, not only the fourth.
        if (!TextUtils.isEmpty(name)) {
            if (tabTitles.size() >= 4) {
                if (tabTitles.size() == 4) {
                    tabTitles.remove(tabTitles.size() - 1);
                    tabTitles.add(name);
                }
                return;
            } else {
                tabTitles.add(name);
            }
        }
        // The field may be null after onDestroy, so the view is looked up again from the layout.
        if (homeIndicator == null)
            homeIndicator = (MagicIndicator) findViewById(R.id.home_indicator);

        homeIndicator.setBackgroundColor(getResources().getColor(R.color.transparent));
        // With adjust mode off, titles keep their own widths and can scroll. The pivot places the
        // selected title a quarter of the way from the left.
        commonNavigator.setScrollPivotX(0.25f);
        commonNavigator.setAdjustMode(false);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return tabTitles == null ? 0 : tabTitles.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                CommonPagerTitleView commonPagerTitleView = new CommonPagerTitleView(context);
                View customLayout = LayoutInflater.from(context).inflate(R.layout.simple_pager_home_title_layout, null);
                final TextView title_text = (TextView) customLayout.findViewById(R.id.title_text);
                title_text.setText(tabTitles.get(index));
                commonPagerTitleView.setContentView(customLayout);
                commonPagerTitleView.setOnPagerTitleChangeListener(new CommonPagerTitleView.OnPagerTitleChangeListener() {
                    @Override
                    public void onSelected(int index, int totalCount) {
                        // The entry animation plays only when the selection differs from
                        // currentTabIndex. onTabChanged then records the new index, and returns
                        // early when the index is repeated.
                        if (currentTabIndex != index) {
                            tabAnimation =
                                    AnimationUtils.loadAnimation(MainFrameActivity.this, R.anim.tab_in_anim_shuohou);
                            title_text.startAnimation(tabAnimation);
                        }
                        onTabChanged(index, tabPath);
                    }


                    @Override
                    public void onDeselected(int index, int totalCount) {
                        // Deselected and leaving titles use 14 sp in the dimmed white. Entering
                        // titles use 18 sp in full white.
                        title_text.setTextSize(14);
                        title_text.setTextColor(ContextCompat.getColor(MainFrameActivity.this, R.color.home_title_80white));
                    }

                    @Override
                    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
                        title_text.setTextSize(14);
                        title_text.setTextColor(ContextCompat.getColor(MainFrameActivity.this, R.color.home_title_80white));
                    }

                    @Override
                    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
                        title_text.setTextSize(18);
                        title_text.setTextColor(ContextCompat.getColor(MainFrameActivity.this, R.color.home_title_white));
                    }


                });
                commonPagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // No ViewPager drives this navigator, so a click feeds the selection and a
                        // zero scroll offset straight to the indicator, which calls onSelected
                        // above.
                        homeIndicator.onPageSelected(index);
                        homeIndicator.onPageScrolled(index, 0.0f, 0);
                    }
                });
                return commonPagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                // White line indicator 60 wide and 6 high, with corner radius 2, offset 8 dp
                // converted to pixels.
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setMode(2);
                indicator.setLineWidth(60.0f);
                indicator.setLineHeight(6.0f);
                indicator.setRoundRadius(2.0f);
                indicator.setYOffset(UIUtil.dip2px(context, 8.0));
                indicator.setColors(MainFrameActivity.this.getResources().getColor(R.color.white));
                return indicator;
            }
        });
        try {
            if (firstNavigatorSetup) {
                // pos counts from 1. A value that is not a number throws; the exception is logged,
                // firstNavigatorSetup stays true so the next setup tries again, and the
                // currentTabIndex reselect is skipped for this call.
                commonNavigator.onPageSelected(Integer.valueOf(pos) - 1);
                firstNavigatorSetup = false;
            }
            if(currentTabIndex != -1){
                commonNavigator.onPageSelected(currentTabIndex);
            }
        } catch (Exception ex) {
            Log.e("设置首页推荐默认展示页面pos", ex.toString());
        }
        homeIndicator.setNavigator(commonNavigator);
    }

    //加载首页tab数据
    private void loadRecommendTab() {

        // Requests the home tab config for the user's company. Code 0 with enable set and a
        // non-empty path adds a fourth title with that path. Code 0 otherwise keeps three titles
        // at the server's default position. A non-zero code or a network error gives three titles
        // at position 1, and a null parse result changes nothing.
        final User user = UserManager.getInstance().getUser();
        if (user == null || TextUtils.isEmpty(user.getUid())) {
            return;
        }

        UrlDeclaredStringEntity urlEntity = new UrlDeclaredStringEntity() {
            @RestfulUrlPlaceHolder
            String company =
                    user.getCompany();

            @Override
            public String host() {
                return "get_new_recommend_tab";
            }

            @Override
            protected int method() {
                return HttpMethod.GET;
            }
        };
        Network.getInstance().connect(urlEntity, new NetworkListener.JsonListener() {
            @Override
            public void onSuccess(JSONObject res) {
                RecommendTabBean bean = VolleyManager.sGson.fromJson(res.toString(), new TypeToken<RecommendTabBean>() {
                }.getType());
                if (bean != null) {
                    if (bean.getCode() == 0) {
                        if (bean.getData().isEnable() && !TextUtils.isEmpty(bean.getData().getPath())) {
                            setupTabNavigator(bean.getData().getName(), bean.getData().getDefaultTap(), bean.getData().getPath());
                        } else {
                            setupTabNavigator("", bean.getData().getDefaultTap(), "");
                        }
                    } else {
                        setupTabNavigator("", "1", "");
                    }

                }
            }

            @Override
            public void onError(NetworkError error) {
                setupTabNavigator("", "1", "");
            }
        });
    }


    /**
     * Ignores a repeat of the current index. Otherwise it stores the index, sends a local
     * broadcast with the position and tabPath for the home content, sets the icons as selectTab
     * does, and logs analytics for positions 0 to 2. Position 3 logs nothing.
     */
    private void onTabChanged(int position, String tabPath) {

        if (currentTabIndex == position) {
            return;
        }
        currentTabIndex = position;
        Intent intent = new Intent();
        intent.setAction("home_title_notice_action");
        intent.putExtra("home_title_notice_position", position);
        intent.putExtra("home_title_notice_url", tabPath);
        LocalBroadcastManager.getInstance(MainFrameActivity.this).sendBroadcast(intent);
        LogUtils2.log("homeTitleClickNoticeReceiver", "send success" + position);

        bookshelfIcon.setVisibility(position == 2 ? View.VISIBLE : View.GONE);
        searchIcon.setVisibility(position == 0 ? View.VISIBLE : View.GONE);

        switch (position) {
            case 0:
                Map<String, Object> map = new HashMap<>();
                map.put("uid", UserManager.getInstance().getUser() != null ? UserManager.getInstance().getUser().getUid() : "");
                Analytics.trackEvent(MainFrameActivity.this, "recommend_click", map);
                break;
            case 1:
                Map<String, Object> dymap = new HashMap<>();
                dymap.put("uid", UserManager.getInstance().getUser().getUid());
                Analytics.trackEvent(MainFrameActivity.this, "notice_dynamic_click", dymap);
                break;
            case 2:
                Map<String, Object> centerMap = new HashMap<>();
                centerMap.put("uid", UserManager.getInstance().getUser().getUid());
                Analytics.trackEvent(MainFrameActivity.this, "learn_cente_click", centerMap);
                break;
        }
    }

    /**
     * Registered only between onResume and onPause. Login failure shows the login-again hint.
     * Login success refreshes fragments and runs initAfterLogin. No-network clears the hint.
     * Network return runs initDataOnNetwork and, for msg 0 to 4, hides the no-network views of
     * added fragments and refreshes them. Red-dot updates reload the dots and the group list.
     */
    private BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ((intent != null) && (intent.getAction() != null)) {
                String action = intent.getAction();
                if (action.equals("userModel.receive.login.fail")) {
                    titleTipText.setVisibility(View.VISIBLE);
                    titleTipText.setText(getString(R.string.main_page_frame_tips_login_again));
                    if (recommendFragment != null && recommendFragment.isAdded()) {
                        recommendFragment.refreshLoginState();
                    }
                    if (eventGroupFragment != null) {
                        // Both login outcomes pass the current user, which may be null, to the
                        // group list.
                        eventGroupFragment.setUser(UserManager.getInstance().getUser());
                    }
                } else if (action.equals("userModel.receive.login.success")) {
                    if (recommendFragment != null && recommendFragment.isAdded()) {
                        recommendFragment.refreshLoginState();
                    }
                    if (eventGroupFragment != null) {
                        eventGroupFragment.setUser(UserManager.getInstance().getUser());
                    }
                    initAfterLogin();
                } else if (action.equals("broadcast_receive_no_network")) {
                    if (UserManager.getInstance().getUser() != null) {
                        titleTipText.setText("");
                    }
                    if (recommendFragment != null && recommendFragment.isAdded()) {
                        recommendFragment.refreshLoginState();
                    }
                } else if (action.equals("broadcast_receive_network_success")) {
                    initDataOnNetwork();
                    // msg values 0 to 4 differ only in the order fragments are refreshed, and only
                    // 0 also reloads the home titles. Any other value, including the -1 default,
                    // only runs initDataOnNetwork above.
                    int msg = intent.getIntExtra("msg_receive_network_success", -1);
                    if (msg == 0) {
                        if (recommendFragment != null && recommendFragment.isAdded()) {
                            recommendFragment.showContent();
                            loadRecommendTab();
                        }
                        if (centerFragment != null && centerFragment.isAdded()) {
                            centerFragment.noNetworkView.setVisibility(View.GONE);
                            centerFragment.swipeLayout.setVisibility(View.VISIBLE);
                            centerFragment.onRefresh();
                        }
                        if (studyEventFragment != null && studyEventFragment.isAdded()) {
                            studyEventFragment.studyEventLayout.setVisibility(View.VISIBLE);
                            studyEventFragment.noNetworkLayout.setVisibility(View.GONE);
                            studyEventFragment.onRefresh();
                        }
                        if (dynamicFragment != null && dynamicFragment.isAdded()) {
                            dynamicFragment.emptyLayout.setVisibility(View.GONE);
                            dynamicFragment.swipeLayout.setVisibility(View.VISIBLE);
                            dynamicFragment.onRefresh();
                        }
                        if (dynamicFragmentNew != null && dynamicFragmentNew.isAdded()) {
                            dynamicFragmentNew.noNetworkLayout.setVisibility(View.GONE);
                        }
                        if (eventGroupFragment != null && eventGroupFragment.isAdded()) {
                            eventGroupFragment.groupLayout.setVisibility(View.VISIBLE);
                            eventGroupFragment.noNetworkLayout.setVisibility(View.GONE);
                            eventGroupFragment.onRefresh();
                        }
                    } else if (msg == 1) {
                        if (studyEventFragment != null && studyEventFragment.isAdded()) {
                            studyEventFragment.studyEventLayout.setVisibility(View.VISIBLE);
                            studyEventFragment.noNetworkLayout.setVisibility(View.GONE);
                            studyEventFragment.onRefresh();
                        }
                        if (centerFragment != null && centerFragment.isAdded()) {
                            centerFragment.noNetworkView.setVisibility(View.GONE);
                            centerFragment.swipeLayout.setVisibility(View.VISIBLE);
                            centerFragment.onRefresh();
                        }
                        if (recommendFragment != null && recommendFragment.isAdded()) {
                            recommendFragment.showContent();
                        }
                        if (dynamicFragment != null && dynamicFragment.isAdded()) {
                            dynamicFragment.emptyLayout.setVisibility(View.GONE);
                            dynamicFragment.swipeLayout.setVisibility(View.VISIBLE);
                            dynamicFragment.onRefresh();
                        }
                        if (dynamicFragmentNew != null && dynamicFragmentNew.isAdded()) {
                            dynamicFragmentNew.noNetworkLayout.setVisibility(View.GONE);
                        }
                        if (eventGroupFragment != null && eventGroupFragment.isAdded()) {
                            eventGroupFragment.groupLayout.setVisibility(View.VISIBLE);
                            eventGroupFragment.noNetworkLayout.setVisibility(View.GONE);
                            eventGroupFragment.onRefresh();
                        }
                    } else if (msg == 2) {
                        if (studyEventFragment != null && studyEventFragment.isAdded()) {
                            studyEventFragment.studyEventLayout.setVisibility(View.VISIBLE);
                            studyEventFragment.noNetworkLayout.setVisibility(View.GONE);
                            studyEventFragment.onRefresh();
                        }
                        if (centerFragment != null && centerFragment.isAdded()) {
                            centerFragment.noNetworkView.setVisibility(View.GONE);
                            centerFragment.swipeLayout.setVisibility(View.VISIBLE);
                            centerFragment.onRefresh();
                        }
                        if (recommendFragment != null && recommendFragment.isAdded()) {
                            recommendFragment.showContent();
                        }
                        if (dynamicFragment != null && dynamicFragment.isAdded()) {
                            dynamicFragment.emptyLayout.setVisibility(View.GONE);
                            dynamicFragment.swipeLayout.setVisibility(View.VISIBLE);
                            dynamicFragment.onRefresh();
                        }
                        if (dynamicFragmentNew != null && dynamicFragmentNew.isAdded()) {
                            dynamicFragmentNew.noNetworkLayout.setVisibility(View.GONE);
                        }
                        if (eventGroupFragment != null && eventGroupFragment.isAdded()) {
                            eventGroupFragment.groupLayout.setVisibility(View.VISIBLE);
                            eventGroupFragment.noNetworkLayout.setVisibility(View.GONE);
                            eventGroupFragment.onRefresh();
                        }
                    } else if (msg == 3) {
                        if (dynamicFragment != null && dynamicFragment.isAdded()) {
                            dynamicFragment.emptyLayout.setVisibility(View.GONE);
                            dynamicFragment.swipeLayout.setVisibility(View.VISIBLE);
                            dynamicFragment.onRefresh();
                        }
                        if (dynamicFragmentNew != null && dynamicFragmentNew.isAdded()) {
                            dynamicFragmentNew.noNetworkLayout.setVisibility(View.GONE);
                        }
                        if (eventGroupFragment != null && eventGroupFragment.isAdded()) {
                            eventGroupFragment.groupLayout.setVisibility(View.VISIBLE);
                            eventGroupFragment.noNetworkLayout.setVisibility(View.GONE);
                            eventGroupFragment.onRefresh();
                        }
                        if (studyEventFragment != null && studyEventFragment.isAdded()) {
                            studyEventFragment.studyEventLayout.setVisibility(View.VISIBLE);
                            studyEventFragment.noNetworkLayout.setVisibility(View.GONE);
                            studyEventFragment.onRefresh();
                        }
                        if (centerFragment != null && centerFragment.isAdded()) {
                            centerFragment.noNetworkView.setVisibility(View.GONE);
                            centerFragment.swipeLayout.setVisibility(View.VISIBLE);
                            centerFragment.onRefresh();
                        }
                        if (recommendFragment != null && recommendFragment.isAdded()) {
                            recommendFragment.showContent();
                        }
                    } else if (msg == 4) {
                        if (eventGroupFragment != null && eventGroupFragment.isAdded()) {
                            eventGroupFragment.groupLayout.setVisibility(View.VISIBLE);
                            eventGroupFragment.noNetworkLayout.setVisibility(View.GONE);
                            eventGroupFragment.onRefresh();
                        }
                        if (dynamicFragment != null && dynamicFragment.isAdded()) {
                            dynamicFragment.emptyLayout.setVisibility(View.GONE);
                            dynamicFragment.swipeLayout.setVisibility(View.VISIBLE);
                            dynamicFragment.onRefresh();
                        }
                        if (dynamicFragmentNew != null && dynamicFragmentNew.isAdded()) {
                            dynamicFragmentNew.noNetworkLayout.setVisibility(View.GONE);
                        }
                        if (studyEventFragment != null && studyEventFragment.isAdded()) {
                            studyEventFragment.studyEventLayout.setVisibility(View.VISIBLE);
                            studyEventFragment.noNetworkLayout.setVisibility(View.GONE);
                            studyEventFragment.onRefresh();
                        }
                        if (centerFragment != null && centerFragment.isAdded()) {
                            centerFragment.noNetworkView.setVisibility(View.GONE);
                            centerFragment.swipeLayout.setVisibility(View.VISIBLE);
                            centerFragment.onRefresh();
                        }
                        if (recommendFragment != null && recommendFragment.isAdded()) {
                            recommendFragment.showContent();
                        }
                    }
                } else if (action.equals("broadCast.receive.redDot.update")) {
                    // Reloads the flags with tab refresh, redraws the group dot from its
                    // preference and refreshes the group list adapter.
                    updateRedDot(true);
                    refreshRecmdRedDot();
                    if (eventGroupFragment != null) {
                        eventGroupFragment.refreshAdapterList();
                    }
                }
            }
        }
    };

    /** The user whose chat rooms the group list shows (GroupActivityAdapter.updateChatRooms). */
    public User getChatRooms() {
        return UserManager.getInstance().getUser();
    }

    /**
     * Registered in onResume and removed in onPause. A room change refreshes the group adapter and
     * calls refreshView with false. A new message calls refreshView with true.
     */
    ChatRoom.RoomBroadcast roomBroadcast = new ChatRoom.RoomBroadcast() {
        @Override
        protected void onRoomChanged() {
            if (eventGroupFragment != null) {
                eventGroupFragment.refreshAdapterList();
                eventGroupFragment.refreshView(false);
            }
            refreshState();
        }

        @Override
        protected void onNewMessage() {
            if (eventGroupFragment != null) {
                eventGroupFragment.refreshView(true);
            }
            refreshState();
        }

        void refreshState() {
        }
    };
}
