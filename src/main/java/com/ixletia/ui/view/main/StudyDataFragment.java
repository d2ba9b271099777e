/*
 * Shows the study home screen: a pull-to-refresh vertical list of study rows, plus a slide-up
 * panel with a three-column grid of every category. loadStudyData fetches the data for the
 * signed-in user's company. populateData turns the response sections into typed
 * NewHomeStudyDataBean rows, rebuilds the list adapter and refills the grid. Click listeners on
 * both adapters route each topic or row by its url and type to an in-app web page, another
 * activity, an installed app, a system view intent or a ContentRemote request, recording analytics
 * events on the way. The skipScrollToggle flag is shared by the scroll listener, loadStudyData and
 * onViewCreated, while the broadcast receiver and pending request set up with the view are
 * released in onDestroyView.
 */
package com.ixletia.ui.view.main;

import android.content.ActivityNotFoundException;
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
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.a.analytics.Analytics;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.ixletia.R;
import com.ixletia.app.BaseApplication;
import com.ixletia.app.BaseFragment;
import com.ixletia.app.UserManager;
import com.ixletia.base.network.Network;
import com.ixletia.base.network.NetworkListener;
import com.ixletia.base.network.RestfulUrlPlaceHolder;
import com.ixletia.base.network.UrlConfiguration;
import com.ixletia.base.network.builder.UrlPlaceHolderBuilder;
import com.ixletia.base.network.error.NetworkError;
import com.ixletia.bean.ArticleObj;
import com.ixletia.bean.MaterialObj;
import com.ixletia.bean.NewHomeStudyDataBean;
import com.ixletia.bean.StudyCenterTopic;
import com.ixletia.bean.StudyDataBean;
import com.ixletia.bean.Topic;
import com.ixletia.remote.ContentRemote;
import com.ixletia.remote.UrlDeclaredStringEntity;
import com.ixletia.ui.adapter.BottomAdapter;
import com.ixletia.ui.adapter.StudyDataAdapter;
import com.google.gson.Gson;

import greendao.robot.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import analytics.StatisticsHelper;
import utils.CommonUtil;
import utils.DialogHelper;
import utils.TopicTypes;

/**
 * One instance is the click listener for the bar, the look-all text and both dismiss controls, and
 * the refresh listener of the swipe layout, so onClick and onRefresh are the entry points those
 * widgets use.
 */
public class StudyDataFragment extends BaseFragment implements View.OnClickListener, OnRefreshListener {
    /**
     * Tag handed to ContentRemote.loadCategoryContents for each category request started from the
     * list, whether through a topic with no url or a topic name click.
     */
    final String materialRequestTag = "request_material";
    /**
     * Rows of the main list in display order; populateData clears and refills this same list on
     * each successful load, then gives it to a fresh adapter.
     */
    private List<NewHomeStudyDataBean> studyItems = new ArrayList<>();
    /**
     * Bar at the bottom that slides in on downward scrolls and out on upward ones; tapping it
     * opens the category panel.
     */
    private RelativeLayout bottomDialogLayout;
    /**
     * Panel holding the category grid; its visibility, the dismiss text and the activity's
     * home-key flag change together in setBottomContainerVisible.
     */
    private RelativeLayout bottomDialogContainer;
    private ImageView dismissButton;
    private TextView lookAllText;
    private View rootView;
    private RecyclerView bottomRecycler;
    /**
     * Feeds the three-column category grid; populateData replaces its items with every entry of
     * the response's all-categories section.
     */
    private BottomAdapter bannerAdapter;
    /**
     * Loading dialog passed to ContentRemote for category and book requests; onDestroyView
     * dismisses it when the view goes away.
     */
    DialogHelper progressDialog;
    /**
     * Tag handed to ContentRemote.openBookDetail when a book row with a content id is clicked.
     */
    final String bookInfoRequestTag = "http_tag_study_data_request_book_info";
    /**
     * Latest category-content request; each new one cancels this one first if it is still running,
     * and onDestroyView cancels it too, so only the newest click's request is kept alive here.
     */
    Network.Cancelable pendingRequest;
    private RecyclerView contentList;
    private TextView dismissText;
    private SwipeToLoadLayout swipeLayout;
    /**
     * Recreated on every populateData call, so its click listener is attached again each time.
     */
    private StudyDataAdapter studyAdapter;

    /**
     * Closes the category panel when the local "home_onKeyDown" broadcast arrives; registered in
     * onViewCreated and unregistered in onDestroyView, so it acts only while the view exists.
     */
    private BroadcastReceiver keyDownReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (null != intent) {
                if (intent.getAction().equals("home_onKeyDown")) {
                    setBottomContainerVisible(false);
                }
            }
        }
    };

    /**
     * Inflates the layout only on the first call; later calls return the same rootView, so the
     * views found in onViewCreated are the same objects each time the view is recreated.
     */
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.layout_new_home_study_data, container, false);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Paired with the unregister call in onDestroyView; onViewCreated runs for every new view,
        // so each registration is matched by one removal.
        IntentFilter intentFilter =new IntentFilter("home_onKeyDown");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(keyDownReceiver, intentFilter);

        progressDialog = new DialogHelper(getFragmentManager());
        // Both animations are shared by the bar and the panel, and must be loaded before
        // setBottomDialogVisible is first called a few lines below.
        slideOutAnimation = AnimationUtils.loadAnimation(view.getContext(), R.anim.slide_out_bottom);
        slideInAnimation = AnimationUtils.loadAnimation(view.getContext(), R.anim.slide_in_bottom);

        dismissText = view.findViewById(R.id.dismiss_txt);
        lookAllText = view.findViewById(R.id.look_all_column);
        bottomDialogLayout = view.findViewById(R.id.bottom_dialog_rl);
        bottomDialogContainer = view.findViewById(R.id.bottom_dialog_recycle);
        dismissButton = view.findViewById(R.id.dismiss);

        // contentList is the swipe target, the list the swipe layout pulls to refresh.
        swipeLayout = view.findViewById(R.id.swipeToLoadLayout);
        bottomRecycler = view.findViewById(R.id.bottom_rv);
        contentList = view.findViewById(R.id.swipe_target);
        contentList.setLayoutManager(new LinearLayoutManager(rootView.getContext(), LinearLayoutManager.VERTICAL, false));

        // All four controls dispatch through onClick, which tells them apart by comparing view
        // identity.
        dismissButton.setOnClickListener(this);
        lookAllText.setOnClickListener(this);
        bottomDialogLayout.setOnClickListener(this);
        dismissText.setOnClickListener(this);

        // Posting defers the first load to a later turn of the UI thread's message queue, so it
        // starts after this method has finished wiring the swipe layout and both lists.
        swipeLayout.post(new Runnable() {
            @Override
            public void run() {
                loadStudyData();
            }
        });
        // Only pull-to-refresh is enabled; a pull calls onRefresh, which reloads everything.
        swipeLayout.setLoadMoreEnabled(false);
        swipeLayout.setRefreshEnabled(true);
        swipeLayout.setOnRefreshListener(this);

        // skipScrollToggle starts true, so the bar is visible from the start and stays so until
        // the first scroll event clears the flag.
        if (skipScrollToggle) {
            setBottomDialogVisible(true);
        }
        // The bar follows the direction of each scroll: dy above zero shows it, zero or below
        // hides it. RecyclerView also reports onScrolled with dx and dy of zero after a layout
        // pass, which would hide the bar right after a load; while skipScrollToggle is set, one
        // event is swallowed and the flag cleared instead.
        contentList.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Trace: after a load the flag is true, so the next event only clears it; then a
                // dy of 12 shows the bar and a dy of -5 hides it.
                if (!skipScrollToggle) {
                    setBottomDialogVisible(dy > 0);
                } else {
                    skipScrollToggle = !skipScrollToggle;
                }
            }
        });

        // Three tiles per row, laid out vertically.
        bottomRecycler.setLayoutManager(new GridLayoutManager(rootView.getContext(), 3, GridLayoutManager.VERTICAL, false));
        bannerAdapter = new BottomAdapter();
        bottomRecycler.setAdapter(bannerAdapter);
        // Grid tile clicks: a url with the wrap-index prefix opens an in-app page with user
        // parameters; otherwise an empty url is routed by type and a non-empty one by type or as a
        // view intent. Paths that do not return early finish with trackColumnEntered.
        bannerAdapter.setItemClickListener(new BottomAdapter.OnTopicClickListener() {
            @Override
            public void onTopicClick(Topic topic) {
                String url = topic.url;
                // Links with this prefix are rebuilt with the user's encoded query parameters.
                // With uid "u1", an empty image and name "Li", the result is
                // ...index?userId=u1&userName=Li. With no user, only the bare address is used.
                if (!TextUtils.isEmpty(url) && url.startsWith("http://cpc.portal.example/#/wrap/index")) {
                    User user = UserManager.getInstance().getUser();
                    if (user != null) {
                        url = "http://cpc.portal.example/#/wrap/index" + "?userId=" + user.getUid();
                        // Uri.encode escapes reserved characters, so a name such as "A&B" becomes
                        // A%26B and cannot start a new query parameter.
                        if (!TextUtils.isEmpty(user.getImage()) && !TextUtils.isEmpty(user.getName())) {
                            url = url + "&userImg=" + Uri.encode(user.getImage()) + "&userName=" + Uri.encode(user.getName());
                        } else if (!TextUtils.isEmpty(user.getImage())) {
                            url = url + "&userImg=" + Uri.encode(user.getImage());
                        } else {
                            url = url + "&userName=" + Uri.encode(user.getName());
                        }
                    } else {
                        url = "http://cpc.portal.example/#/wrap/index";
                    }
                    // The in-app page gets type 8, the tile name as title, the rebuilt url and
                    // sharing off; basic_link tiles below use the same extras with their own url.
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), WebActivity.class);
                    intent.putExtra("action_type", 8);
                    intent.putExtra("action_title", topic.name);
                    intent.putExtra("action_url", url);
                    intent.putExtra("action_share", false);
                    startActivity(intent);
                    // Returning here skips the statistics call at the end of the handler.
                    return;
                }
                if (TextUtils.isEmpty(topic.url)) {
                    // A string switch throws on null, so a missing type is mapped to the empty
                    // string and reaches the default branch.
                    switch (topic.type == null ? "" : topic.type) {
                        // Records a column_click with the type, name, id and user id, then opens
                        // the scan screen for a result with request code 0.
                        case "dbcCategory":
                            Map<String, Object> col = new HashMap<>();
                            col.put("column_category", topic.type);
                            col.put("column_name", topic.name);
                            col.put("column_iid", topic.id);
                            col.put("uid", UserManager.getInstance().getUser().getUid());

                            Analytics.trackEvent(getActivity(), "column_click", col);
                            startActivityForResult(new Intent(getActivity(), ScanBookActivity.class), 0);
                            break;
                        // Same column_click event, then the audio list for this topic's id and
                        // name.
                        case "audioType":
                            Map<String, Object> audioCol = new HashMap<>();
                            audioCol.put("column_category", topic.type);
                            audioCol.put("column_name", topic.name);
                            audioCol.put("column_iid", topic.id);
                            audioCol.put("uid", UserManager.getInstance().getUser().getUid());

                            Analytics.trackEvent(getActivity(), "column_click", audioCol);
                            AudioListAct.start(getActivity(), topic.id, topic.name);
                            break;
                        // Any other type with no url opens the material screen carrying the whole
                        // topic; it is started from the activity, so the result goes to the
                        // activity rather than this fragment.
                        default:
                            Intent intent = new Intent();
                            intent.setClass(getActivity(), MaterialActivity.class);
                            intent.putExtra("action_topic", topic);
                            getActivity().startActivityForResult(intent, 0);
                            break;
                    }
                } else {
                    switch (topic.type == null ? "" : topic.type) {
                        // For this type the url value is used by launchApp as a package name; the
                        // early return skips the statistics call.
                        case "integratedMGMT":
                            if (!TextUtils.isEmpty(topic.url)) {
                                launchApp(topic.url);
                                return;
                            }
                            break;
                        case "basic_link":
                            Intent intent = new Intent();
                            intent.setClass(getActivity(), WebActivity.class);
                            intent.putExtra("action_type", 8);
                            intent.putExtra("action_title", topic.name);
                            intent.putExtra("action_url", topic.url);
                            intent.putExtra("action_share", false);
                            startActivity(intent);
                            break;
                        default:
                            // Any other type is handed to the system as a view intent; when no app
                            // can handle it the exception is only logged and nothing opens.
                            Uri uri = Uri.parse(topic.url);
                            Intent viewIntent = new Intent("android.intent.action.VIEW", uri);
                            try {
                                startActivity(viewIntent);
                            } catch (ActivityNotFoundException e) {
                                e.printStackTrace();
                            }
                            break;
                    }
                }

                // Reached by every path that does not return early; any exception from the
                // statistics call is printed and swallowed so it does not propagate out of the
                // click handler.
                try {
                    StatisticsHelper.getInstance().trackColumnEntered(
                            topic.id,
                            topic.company,
                            TopicTypes.getTopicType(topic)
                    );
                } catch (Exception ignored) {
                    ignored.printStackTrace();
                }
            }
        });
    }

    /**
     * Opens the launcher activity of an installed app. A missing package shows a failure toast and
     * returns; an installed package with no launcher activity opens nothing and shows no message.
     * When the query returns two launcher entries, only the first is started.
     */
    private void launchApp(String appPackageName) {
        PackageInfo packageinfo = null;
        try {
            packageinfo = getActivity().getPackageManager().getPackageInfo(appPackageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            CommonUtil.showToast(getActivity(), getString(R.string.main_dlg_app_jump_fail), 0);
        }
        if (packageinfo == null) {
            return;
        }
        // The launcher query is limited to this package, so only its own entry activities are
        // candidates.
        Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
        resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        resolveIntent.setPackage(packageinfo.packageName);
        List<ResolveInfo> resolveInfoList =
                getActivity().getPackageManager().queryIntentActivities(resolveIntent, 0);
        ResolveInfo resolveinfo = resolveInfoList.isEmpty() ? null : resolveInfoList.iterator().next();
        if (resolveinfo != null) {
            String pkgName = resolveinfo.activityInfo.packageName;
            String className = resolveinfo.activityInfo.name;
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            ComponentName cn = new ComponentName(pkgName, className);
            intent.setComponent(cn);
            startActivity(intent);
        }
    }

    /**
     * Shared by both the bar and the category panel; loaded in onViewCreated.
     */
    private Animation slideOutAnimation;
    private Animation slideInAnimation;

    /**
     * Acts only when the visibility actually changes, so a run of scroll events in one direction
     * starts the slide animation once. On show the view is made visible before animating; on hide
     * the animation starts before it is set GONE.
     */
    private void setBottomDialogVisible(boolean visible) {
        if (visible) {
            if (bottomDialogLayout.getVisibility() != View.VISIBLE) {
                bottomDialogLayout.setVisibility(View.VISIBLE);
                bottomDialogLayout.startAnimation(slideInAnimation);
            }
        } else {
            if (bottomDialogLayout.getVisibility() != View.GONE) {
                bottomDialogLayout.startAnimation(slideOutAnimation);
                bottomDialogLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Same change-only rule as the bar, but also toggles the dismiss text and sets
     * MainFrameActivity.homeKeyIntercept to the new state, so this code sets that flag true when
     * it opens the panel and false when it closes it.
     */
    private void setBottomContainerVisible(boolean visible) {
        if (visible) {
            if (bottomDialogContainer.getVisibility() != View.VISIBLE) {
                dismissText.setVisibility(View.VISIBLE);
                bottomDialogContainer.setVisibility(View.VISIBLE);
                bottomDialogContainer.startAnimation(slideInAnimation);
                MainFrameActivity.homeKeyIntercept = visible;
            }
        } else {
            if (bottomDialogContainer.getVisibility() != View.GONE) {
                dismissText.setVisibility(View.GONE);
                bottomDialogContainer.startAnimation(slideOutAnimation);
                bottomDialogContainer.setVisibility(View.GONE);
                MainFrameActivity.homeKeyIntercept = visible;
            }
        }
    }

    /*此值表示第一次加载的时候，不做列表滚动监听 */
    private boolean skipScrollToggle = true;
    /**
     * Number of times the publicity-content list is repeated in the pager row. Being public and
     * static, its value carries across loads and fragment instances; populateData changes it only
     * for image counts other than four.
     */
    public static int pagerCount = 5;

    /**
     * Rebuilds the rows in a fixed order: top banner, value-add items, one audio album, usual
     * items, pager, bottom link list. It then refills the grid, creates a new list adapter and
     * shows the bar. Clearing happens only with data present, so a null argument returns early and
     * leaves the old rows in place.
     */
    private void populateData(StudyDataBean.DataBean dataBean) {
        if (null != studyItems && null != dataBean) {
            studyItems.clear();
        }
        NewHomeStudyDataBean studyBean = null;
        if (dataBean == null) {
            return;
        }
        // All special categories go into one TOP_BANNER row, copied into a new list so later
        // additions or removals on the response list do not reach the row.
        if (dataBean.getSpecialCategory().getCategories() != null && dataBean.getSpecialCategory().getCategories().size() > 0) {
            studyBean = new NewHomeStudyDataBean(NewHomeStudyDataBean.TOP_BANNER);
            List<StudyCenterTopic> topList = new ArrayList<>();
            topList.addAll(dataBean.getSpecialCategory().getCategories());
            studyBean.setBannerBeans(topList);
            studyItems.add(studyBean);
        }

        // One row per value-add resource, typed by content type: article becomes COLUMN_ITEM,
        // video VIDEO_ITEM, book BOOK_ITEM.
        if (dataBean.getValueaddCategory().getResources() != null && dataBean.getValueaddCategory().getResources().size() > 0) {
            List<StudyDataBean.UsualCategory> studyValueAddList = dataBean.getValueaddCategory().getResources();
            for (StudyDataBean.UsualCategory item : studyValueAddList) {
                switch (item.getContentType()) {
                    case "article":
                        studyBean = new NewHomeStudyDataBean(NewHomeStudyDataBean.COLUMN_ITEM);
                        studyBean.setValueaddCategory(item);
                        break;
                    case "video":
                        studyBean = new NewHomeStudyDataBean(NewHomeStudyDataBean.VIDEO_ITEM);
                        studyBean.setValueaddCategory(item);
                        break;
                    case "book":
                        studyBean = new NewHomeStudyDataBean(NewHomeStudyDataBean.BOOK_ITEM);
                        studyBean.setValueaddCategory(item);
                        break;
                    // continue skips the add below, so an unknown type is dropped instead of
                    // adding the previous row a second time.
                    default:
                        continue;
                }
                studyItems.add(studyBean);
            }
        }

        //专辑栏
        if (dataBean.getAudioCategory().getCategories() != null && dataBean.getAudioCategory().getCategories().size() > 0) {
            // Only the first audio category becomes a row, even when several are returned.
            studyBean = new NewHomeStudyDataBean(NewHomeStudyDataBean.AUDIO_ITEM);
            studyBean.setCategories(dataBean.getAudioCategory().getCategories().get(0));
            studyItems.add(studyBean);
        }

        if (dataBean.getUsualCategory().getResources() != null && dataBean.getUsualCategory().getResources().size() > 0) {
            List<StudyDataBean.UsualCategory> studyUsualList = dataBean.getUsualCategory().getResources();
            for (StudyDataBean.UsualCategory item : studyUsualList) {
                // A usual resource without a content id becomes an IMAGE_ITEM row with its
                // thumbnail as the image url, whatever its type; the rest map to rows exactly as
                // in the value-add loop.
                if (TextUtils.isEmpty(item.getContentId())) {
                    studyBean = new NewHomeStudyDataBean(NewHomeStudyDataBean.IMAGE_ITEM);
                    studyBean.setBigImageUrl(item.getThumbnail());
                    studyItems.add(studyBean);
                    continue;
                }
                switch (item.getContentType()) {
                    case "article":
                        studyBean = new NewHomeStudyDataBean(NewHomeStudyDataBean.COLUMN_ITEM);
                        studyBean.setValueaddCategory(item);
                        break;
                    case "video":
                        studyBean = new NewHomeStudyDataBean(NewHomeStudyDataBean.VIDEO_ITEM);
                        studyBean.setValueaddCategory(item);
                        break;
                    case "book":
                        studyBean = new NewHomeStudyDataBean(NewHomeStudyDataBean.BOOK_ITEM);
                        studyBean.setValueaddCategory(item);
                        break;
                    default:
                        continue;
                }
                studyItems.add(studyBean);
            }
        }

        // Publicity categories are split by type: the three link types feed the bottom link row,
        // publicity_content feeds the pager row, and any other type is dropped.
        List<NewHomeStudyDataBean.BannerBean> interiorImgList = new ArrayList<>();
        List<NewHomeStudyDataBean.BannerBean> bannerList = new ArrayList<>();
        if (dataBean.getPublicityCategory().getCategories() != null && dataBean.getPublicityCategory().getCategories().size() > 0) {
            List<StudyCenterTopic> list = dataBean.getPublicityCategory().getCategories();
            for (StudyCenterTopic item : list) {
                switch (item.categoryType) {
                    case "publicity_url":
                    case "external_link":
                    case "basic_link":
                        NewHomeStudyDataBean.BannerBean bannerBean = new NewHomeStudyDataBean.BannerBean();
                        bannerBean.setSpecialCategory(item);
                        bannerList.add(bannerBean);
                        break;
                    case "publicity_content":
                        NewHomeStudyDataBean.BannerBean interiorBean = new NewHomeStudyDataBean.BannerBean();
                        interiorBean.setSpecialCategory(item);
                        interiorImgList.add(interiorBean);
                        break;
                }
            }
        }

        // pagerCount by image count: more than four gives 3, three or fewer gives 1, exactly four
        // keeps the previous value, which is 5 if never changed. Example: 5 images give 15 pager
        // entries, 2 images give 2.
        if (interiorImgList.size() > 0) {
            if (interiorImgList.size() > 4) {
                pagerCount = 3;
            } else if (interiorImgList.size() <= 3) {
                pagerCount = 1;
            }
            List<NewHomeStudyDataBean.BannerBean> pagerList = new ArrayList<>();
            studyBean = new NewHomeStudyDataBean(NewHomeStudyDataBean.PAGER_ITEM);
            // Repeats the whole image list pagerCount times in order, so with images A and B and a
            // count of 3 the pager holds A, B, A, B, A, B.
            for (int i = 0; i < pagerCount; i++) {
                pagerList.addAll(interiorImgList);
            }
            studyBean.setPagerList(pagerList);
            studyItems.add(studyBean);
        }
        if (bannerList.size() > 0) {
            studyBean = new NewHomeStudyDataBean(NewHomeStudyDataBean.BOTTOM_LIST);
            studyBean.setBottomList(bannerList);
            studyItems.add(studyBean);
        }

        // Lets the list keep as many off-screen row views as there are rows, so rows scrolled away
        // and back can be reused without rebinding.
        contentList.setItemViewCacheSize(studyItems.size());

        List<NewHomeStudyDataBean.BannerBean> allList = new ArrayList<>();
        // Each entry of the all-categories section becomes a grid tile, in response order.
        for (StudyCenterTopic item : dataBean.getAll().getCategories()) {
            NewHomeStudyDataBean.BannerBean bannerBean = new NewHomeStudyDataBean.BannerBean();
            bannerBean.setSpecialCategory(item);
            allList.add(bannerBean);
        }
        bannerAdapter.setItems(allList);
        bannerAdapter.notifyDataSetChanged();
        bottomRecycler.setFocusable(false);

        // A new adapter per load; its click listener is set below, after the data.
        studyAdapter = new StudyDataAdapter();
        contentList.setAdapter(studyAdapter);

        studyAdapter.setItems(studyItems);
        studyAdapter.notifyDataSetChanged();
        // Each completed load shows the bar; skipScrollToggle, set by loadStudyData, keeps the
        // layout's zero-distance scroll event from hiding it again.
        setBottomDialogVisible(true);
        // Row clicks. Topics follow the same prefix and url rules as grid tiles with a few
        // differences; article, book and video rows open their own screens.
        studyAdapter.setItemClickListener(new StudyDataAdapter.ItemClickListener() {
            @Override
            public void onTopicClick(Topic topic) {
                // special holds the data for a special_click event, sent at the end only for
                // topics of type basic.
                Map<String, Object> special = new HashMap<>();
                Map<String, Object> col = new HashMap<>();
                special.put("special_name", topic.name);
                special.put("special_iid", topic.id);
                special.put("column_category", topic.type);
                special.put("uid", UserManager.getInstance().getUser().getUid());

                String url = topic.url;
                // Same user-parameter rebuild as for grid tiles; the early return also skips the
                // statistics and special_click steps.
                if (!TextUtils.isEmpty(url) && url.startsWith("http://cpc.portal.example/#/wrap/index")) {
                    User user = UserManager.getInstance().getUser();
                    if (user != null) {
                        url = "http://cpc.portal.example/#/wrap/index" + "?userId="+ user.getUid();
                        if (!TextUtils.isEmpty(user.getImage()) && !TextUtils.isEmpty(user.getName())) {
                            url = url + "&userImg=" + Uri.encode(user.getImage()) + "&userName=" + Uri.encode(user.getName());
                        } else if(!TextUtils.isEmpty(user.getImage()))
                        {
                            url = url + "&userImg=" + Uri.encode(user.getImage());
                        }else {
                            url = url + "&userName=" + Uri.encode(user.getName());
                        }
                    }else {
                        url = "http://cpc.portal.example/#/wrap/index";
                    }
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), WebActivity.class);
                    intent.putExtra("action_type", 8);
                    intent.putExtra("action_title", topic.name);
                    intent.putExtra("action_url", url);
                    intent.putExtra("action_share", false);
                    startActivity(intent);
                    return;
                }
                // With a url, basic_link and publicity_content open the in-app page, and anything
                // else is offered to the system as a view intent, with a missing handler only
                // logged.
                if (!TextUtils.isEmpty(topic.url)) {
                    switch (topic.type == null ? "" : topic.type) {
                        case "basic_link":
                        case "publicity_content":
                            Intent intent = new Intent();
                            intent.setClass(getActivity(), WebActivity.class);
                            intent.putExtra("action_type", 8);
                            intent.putExtra("action_title", topic.name);
                            intent.putExtra("action_url", topic.url);
                            intent.putExtra("action_share", false);
                            startActivity(intent);
                            break;
                        default:
                            Uri ur = Uri.parse(topic.url);
                            Intent it = new Intent("android.intent.action.VIEW", ur);
                            try {
                                startActivity(it);
                            } catch (ActivityNotFoundException e) {
                                e.printStackTrace();
                            }
                            break;
                    }
                } else {
                    // Without a url, dbcCategory and audioType behave as in the grid; any other
                    // type requests the category's contents through ContentRemote instead of
                    // opening the material screen as the grid does.
                    switch (topic.type == null ? "" : topic.type) {
                        case "dbcCategory":
                            Map<String, Object> scanCol = new HashMap<>();
                            scanCol.put("column_category", topic.type);
                            scanCol.put("column_name", topic.name);
                            scanCol.put("column_iid", topic.id);
                            scanCol.put("uid", UserManager.getInstance().getUser().getUid());
                            Analytics.trackEvent(getActivity(), "column_click", scanCol);

                            startActivityForResult(new Intent(getActivity(), ScanBookActivity.class), 0);
                            break;
                        case "audioType":
                            Map<String, Object> audioCol = new HashMap<>();
                            audioCol.put("column_category", topic.type);
                            audioCol.put("column_name", topic.name);
                            audioCol.put("column_iid", topic.id);
                            audioCol.put("uid", UserManager.getInstance().getUser().getUid());
                            Analytics.trackEvent(getActivity(), "column_click", audioCol);

                            AudioListAct.start(getActivity(), topic.id, topic.name);
                            break;
                        default:
                            // The previous request is cancelled before the new one replaces it.
                            if (null != pendingRequest && !pendingRequest.isCanceled()) {
                                pendingRequest.cancel();
                            }
                            pendingRequest = ContentRemote.loadCategoryContents(getActivity(), materialRequestTag, progressDialog, topic);
                            break;
                    }
                }
                col.put("column_name", topic.name);
                col.put("column_iid", topic.id);
                // Exceptions from the statistics call are printed and swallowed so the handler
                // continues to the special_click step.
                try {
                    StatisticsHelper.getInstance().trackColumnEntered(
                            topic.id,
                            topic.company,
                            TopicTypes.getTopicType(topic)
                    );
                } catch (Exception ignored) {
                    ignored.printStackTrace();
                }
                special.put("uid", UserManager.getInstance().getUser().getUid());
                if (topic.type.equals("basic")) {
                    Analytics.trackEvent(getActivity(), "special_click", special);
                }
            }

            // Opens an article row: copies its fields into a type-1 MaterialObj wrapped in an
            // ArticleObj, records article_visit, and opens the article page with sharing on, for a
            // result with request code 0.
            @Override
            public void onCategoryClick(StudyDataBean.UsualCategory category) {
                if (category == null) {
                    return;
                }
                MaterialObj mo = new MaterialObj();
                mo.setType(1);
                mo.setRunningTitle(category.getTitle());
                mo.setPublisher(category.getPublisher());
                mo.setFile(category.getArticleUrl());
                mo.setCoverImage(category.getThumbnail());
                mo.setAuthor(category.getAuthor());
                mo.setId(category.getContentId());
                mo.setName(category.getTitle());
                mo.setPublishTime(category.getPublishTime());
                ArticleObj articleObj = new ArticleObj(mo);
                Map<String, Object> article = new HashMap<>();
                article.put("article_name", articleObj.getName());
                article.put("article_iid", articleObj.getId());
                article.put("uid", UserManager.getInstance().getUser().getUid());
                Analytics.trackEvent(BaseApplication.getInstance() ,"article_visit", article);

                Intent intent = new Intent();
                intent.setClass(getActivity(), PushNewsWebActivity.class);
                intent.putExtra("action_type", 1);
                // Running title and name both come from getTitle above, so the page title is the
                // row title, or the string resource main_chat_share_type_article when that is
                // empty.
                String title = TextUtils.isEmpty(articleObj.getRunningTitle()) ? articleObj.getName() : articleObj.getRunningTitle();
                intent.putExtra("action_title", TextUtils.isEmpty(title) ? CommonUtil.getAppString(R.string.main_chat_share_type_article) : title);
                intent.putExtra("action_url", articleObj.getFile());
                intent.putExtra("action_article", articleObj);
                intent.putExtra("action_share", true);
                startActivityForResult(intent, 0);
            }

            // Only rows with a content id react: they record specialBook_click and ask
            // ContentRemote to open the book detail under bookInfoRequestTag with the code 100001.
            @Override
            public void onCategoryBookClick(StudyDataBean.UsualCategory category) {
                if (category == null) {
                    return;
                }
                if (!TextUtils.isEmpty(category.getContentId())) {
                    Map<String, Object> book = new HashMap<>();
                    book.put("book_name", category.getTitle());
                    book.put("book_iid", category.getContentId());
                    book.put("special_name", category.getCategoryName());
                    book.put("uid", UserManager.getInstance().getUser().getUid());
                    Analytics.trackEvent(BaseApplication.getInstance(),"specialBook_click" , book);
                    ContentRemote.openBookDetail(getActivity(), bookInfoRequestTag, progressDialog, category.getContentId(), 100001);
                }
            }

            // Opens a video page built from the column_video_url template, filling its userid
            // placeholder with the user id and its video placeholder with the content id; nothing
            // happens when either id is empty.
            @Override
            public void onCategoryTitleClick(StudyDataBean.UsualCategory category) {
                User user = UserManager.getInstance().getUser();
                if (!TextUtils.isEmpty(user.getUid()) && !TextUtils.isEmpty(category.getContentId())) {
                    String url = UrlConfiguration.getElementByName("column_video_url");
                    url = UrlPlaceHolderBuilder.build(url, "userid", user.getUid());
                    url = UrlPlaceHolderBuilder.build(url, "video", category.getContentId());

                    Intent intent = new Intent();
                    intent.setClass(getActivity(), PushNewsWebActivity.class);
                    intent.putExtra("action_url", url);
                    intent.putExtra("action_share", false);
                    intent.putExtra("action_type", 4);
                    startActivity(intent);
                }
            }

            // Always records column_click; the user id is added, and the audio list opened, only
            // when a user is signed in.
            @Override
            public void onTopicItemClick(Topic topic) {
                Map<String, Object> col = new HashMap<>();
                col.put("column_category", topic.type);
                col.put("column_name", topic.name);
                col.put("column_iid", topic.id);
                User user = UserManager.getInstance().getUser();
                if (null != user) {
                    col.put("uid", user.getUid());
                }
                Analytics.trackEvent(getActivity(), "column_click", col);

                if (null != user) {
                    AudioListAct.start(getActivity(), topic.id, topic.name);
                }
            }

            // Same as the list's default topic path: cancel any running request, then load this
            // topic's contents.
            @Override
            public void onTopicNameClick(Topic topic) {
                Log.d("columnName:", topic.toString());
                if (null != pendingRequest && !pendingRequest.isCanceled()) {
                    pendingRequest.cancel();
                }
                pendingRequest = ContentRemote.loadCategoryContents(getActivity(), materialRequestTag, progressDialog, topic);
            }
        });
    }

    /**
     * Releases what onViewCreated set up: dismisses the loading dialog, cancels the pending
     * request and unregisters the broadcast receiver. rootView is kept, so the next onCreateView
     * returns it again.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        progressDialog.dismissLoading();
        if (null != pendingRequest && !pendingRequest.isCanceled()) {
            pendingRequest.cancel();
        }
        if (null != keyDownReceiver) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(keyDownReceiver);
        }
    }

    /**
     * The bar and the look-all text open the category panel; the dismiss button and dismiss text
     * close it; any other view does nothing.
     */
    @Override
    public void onClick(View v) {
        if (v == lookAllText || v == bottomDialogLayout) {
            setBottomContainerVisible(true);
        } else if (v == dismissButton || v == dismissText) {
            setBottomContainerVisible(false);
        }
    }

    /**
     * Sets skipScrollToggle so the next scroll event cannot hide the bar, then shows the refresh
     * indicator; with no signed-in user or an empty id it turns the indicator off and returns.
     * Otherwise it sends a GET request described by the anonymous entity and hands a successful
     * result to populateData.
     */
    private void loadStudyData() {
        skipScrollToggle = true;
        swipeLayout.setRefreshing(true);
        User user = UserManager.getInstance().getUser();
        if (null == user || TextUtils.isEmpty(user.getUid())) {
            swipeLayout.setRefreshing(false);
            return;
        }
        UrlDeclaredStringEntity requestBody = new UrlDeclaredStringEntity() {
            // The user's company is read once, when the entity is created, into this annotated
            // field; platform and version travel as plain fields.
            @RestfulUrlPlaceHolder
            String company = user.getCompany();

            String platform = "android";

            String version = "4.3.0.20200917";

            @Override
            public String host() {
                return "get_study_data_url";
            }

            @Override
            protected int method() {
                return HttpMethod.GET;
            }
        };

        Network.getInstance().connect(requestBody, new NetworkListener.JsonListener() {
            @Override
            public void onSuccess(JSONObject response) {
                // The indicator is stopped before parsing, so it clears even when the body does
                // not report success.
                swipeLayout.setRefreshing(false);
                StudyDataBean studyDataBean = new Gson().fromJson(response.toString(), StudyDataBean.class);
                // Rows change only when the parsed bean reports success; otherwise the current
                // list stays as it was.
                if (null != studyDataBean && studyDataBean.isSuccess()) {
                    populateData(studyDataBean.getData());
                }
            }

            @Override
            public void onError(NetworkError error) {
                // On failure the indicator stops and a network-error toast appears; the existing
                // rows are left unchanged.
                swipeLayout.setRefreshing(false);
                CommonUtil.showToast(rootView.getContext(), getString(R.string.main_net_connect_err), 1000);
            }
        });
    }

    /**
     * Pull-to-refresh repeats the full load, resetting skipScrollToggle as the first load does.
     */
    @Override
    public void onRefresh() {
        loadStudyData();
    }

    /**
     * Public entry point that smooth-scrolls the list to its first row; before onViewCreated sets
     * contentList it does nothing.
     */
    public void scrollToTop() {
        if (null != contentList) {
            contentList.smoothScrollToPosition(0);
        }
    }
}
