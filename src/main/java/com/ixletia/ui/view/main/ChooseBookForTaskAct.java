/*
 * Shows a screen for picking a book while building a task. On creation it fetches the recommended
 * book list for the current user and turns each returned category into a pager tab, each holding a
 * CreateTaskChooseBookFragment keyed by the category id, with a MagicIndicator title strip bound
 * to the pager. The search icon switches to a search bar whose keyboard search action sends a
 * keyword request, and the results fill a RecyclerView in place of the tabs. Tapping a result
 * opens ChooseBookChaptersAct with the book id and the isCreate flag from the launching intent.
 * setMode decides which title, search and content views are visible, and the latest search call is
 * kept so a new search or onDestroy can cancel it.
 */
package com.ixletia.ui.view.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixletia.R;
import com.ixletia.app.ActivityStack;
import com.ixletia.app.BaseActivity;
import com.ixletia.app.UserManager;
import com.ixletia.base.network.Network;
import com.ixletia.base.network.NetworkListener;
import com.ixletia.base.network.error.NetworkError;
import com.ixletia.base.network.error.NetworkServerError;
import com.ixletia.base.network.error.NetworkTimeoutError;
import com.ixletia.bean.RecommendReadChooseBookListJson;
import com.ixletia.bean.RecommendReadChooseBookSearchJson;
import com.ixletia.remote.UrlDeclaredStringEntity;
import com.ixletia.ui.adapter.DynamicPagerAdapter;
import com.ixletia.ui.adapter.RecommendBookAdapter;
import com.google.gson.Gson;

import greendao.robot.User;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.CommonPagerTitleView;

import org.json.JSONObject;

import ui.widget.CustomViewPager;
import utils.CommonUtil;
import utils.DialogHelper;

/**
 * One click listener serves the back, search, cancel and delete views, and onClick tells them
 * apart by comparing view identity.
 */
public class ChooseBookForTaskAct extends BaseActivity implements View.OnClickListener {

    /**
     * Values accepted by setMode: normal shows the title bar and the book tabs, search shows the
     * search bar and the result list, and result and simple show the tabs under different title
     * views.
     */
    final int MODE_NORMAL = 1;
    final int MODE_SEARCH = 2;
    final int MODE_RESULT = 3;
    final int MODE_SIMPLE = 4;
    //创建任务标识
    public static boolean isCreate=false;
    private int mode = MODE_NORMAL;
    private ImageView ivLeft;
    private TextView tvTitle;
    private ImageView searchButton;

    private RelativeLayout searchTitleBar;
    private EditText searchEdit;
    private ImageView searchDelete;
    private ImageView searchIcon;
    private TextView tvCancelSearch;
    private TextView tvTitleResult;

    /**
     * Tag handed to DialogHelper.showLoading together with the search call while a search runs.
     */
    final String requestTag = "request_search_material";
    /**
     * Latest search request. startSearch cancels it before issuing a new one and onDestroy cancels
     * it if it is still live. It is null before the first search, and again whenever searchBooks
     * finds no logged-in user.
     */
    private Network.Cancelable searchCall;

    private CustomViewPager viewPager;
    private MagicIndicator indicator;
    private RecommendBookAdapter searchAdapter;

    private RecyclerView searchResultList;

    /**
     * Created in initViews from the support fragment manager; it shows the loading dialog during a
     * search and is dismissed in onDestroy.
     */
    DialogHelper fragmentHelper;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_create_task02);
        initViews();
        ActivityStack.addToOtherStack(this);
    }

    /**
     * Must run after setContentView because it looks up every view. It ends by starting the
     * recommended-book request, whose success builds the tabs.
     */
    private void initViews() {
        isCreate = getIntent().getBooleanExtra("isCreate",false);
        indicator = (MagicIndicator) findViewById(R.id.magic_indicator);
        fragmentHelper = new DialogHelper(getSupportFragmentManager());
        tvTitle = (TextView) findViewById(R.id.tv_title);
        ivLeft = (ImageView) findViewById(R.id.iv_left);
        searchButton = (ImageView) findViewById(R.id.tv_right);

        searchTitleBar = (RelativeLayout) findViewById(R.id.rl_search_title);
        searchEdit = (EditText) findViewById(R.id.et_search_marteral);
        searchDelete = (ImageView) findViewById(R.id.iv_search_del);
        searchIcon = (ImageView) findViewById(R.id.iv_search);
        tvCancelSearch = (TextView) findViewById(R.id.tv_cancel_search);
        tvTitleResult = (TextView) findViewById(R.id.tv_title_result);
        tvTitleResult.setText(R.string.material_search_result);
        searchResultList = (RecyclerView) findViewById(R.id.search_result_rv);
        searchResultList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        searchAdapter = new RecommendBookAdapter();
        searchResultList.setAdapter(searchAdapter);

        viewPager = (CustomViewPager) findViewById(R.id.viewPager);

        tvTitle.setText("选择图书");
        searchButton.setVisibility(View.VISIBLE);

        ivLeft.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        tvCancelSearch.setOnClickListener(this);
        searchDelete.setOnClickListener(this);

        // Applies the normal-mode visibility before any data arrives, so the search bar, cancel
        // button and result list start hidden.
        setMode(MODE_NORMAL);
        // A single line keeps Enter from inserting a newline in the keyword box.
        searchEdit.setSingleLine();
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only the keyboard's search action starts a search and consumes the event; any
                // other action returns false so default handling goes on.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    startSearch();
                    return true;
                }
                return false;
            }
        });

        searchAdapter.setOnBookClickListener(new RecommendBookAdapter.BookClickListener() {
            @Override
            public void onBookClick(RecommendReadChooseBookListJson.DataBean.BooksBean book) {
                // Null books are ignored. The flag passed on is read from this activity's own
                // intent, not from the shared static field.
                if (book != null) {
                    ChooseBookChaptersAct.startCreate(ChooseBookForTaskAct.this, book.getId(), "",getIntent().getBooleanExtra("isCreate",false));
                }
            }
        });

        loadRecommendBooks();
    }

    /**
     * Each of the four known modes sets all nine views explicitly, so the result never depends on
     * the previous mode. An unknown value is stored but changes no view.
     */
    public void setMode(int mode) {
        this.mode = mode;
        switch (mode) {
            case MODE_NORMAL:
                ivLeft.setVisibility(View.VISIBLE);
                tvTitle.setVisibility(View.VISIBLE);
                searchButton.setVisibility(View.VISIBLE);
                searchTitleBar.setVisibility(View.GONE);
                tvCancelSearch.setVisibility(View.GONE);
                tvTitleResult.setVisibility(View.GONE);
                // Leaving search clears the typed keyword, but the result list keeps its last
                // books and is only hidden.
                searchEdit.setText("");
                searchResultList.setVisibility(View.GONE);
                indicator.setVisibility(View.VISIBLE);
                viewPager.setVisibility(View.VISIBLE);
                break;
            // Search mode keeps any text already in the box and shows whatever the last search put
            // in the list.
            case MODE_SEARCH:
                searchButton.setVisibility(View.GONE);
                ivLeft.setVisibility(View.GONE);
                tvTitle.setVisibility(View.GONE);
                searchTitleBar.setVisibility(View.VISIBLE);
                tvCancelSearch.setVisibility(View.VISIBLE);
                tvTitleResult.setVisibility(View.GONE);
                searchResultList.setVisibility(View.VISIBLE);
                indicator.setVisibility(View.GONE);
                viewPager.setVisibility(View.GONE);
                break;
            case MODE_RESULT:
                searchEdit.setText("");
                searchButton.setVisibility(View.GONE);
                ivLeft.setVisibility(View.VISIBLE);
                tvTitle.setVisibility(View.GONE);
                searchTitleBar.setVisibility(View.GONE);
                tvCancelSearch.setVisibility(View.GONE);
                tvTitleResult.setVisibility(View.VISIBLE);
                searchResultList.setVisibility(View.GONE);

                indicator.setVisibility(View.VISIBLE);
                viewPager.setVisibility(View.VISIBLE);
                break;
            case MODE_SIMPLE:
                ivLeft.setVisibility(View.VISIBLE);
                tvTitle.setVisibility(View.VISIBLE);
                searchButton.setVisibility(View.GONE);
                searchTitleBar.setVisibility(View.GONE);
                tvCancelSearch.setVisibility(View.GONE);
                tvTitleResult.setVisibility(View.GONE);
                searchResultList.setVisibility(View.GONE);

                indicator.setVisibility(View.VISIBLE);
                viewPager.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Empty input only shows a toast. Otherwise any live previous search is cancelled first so
     * that at most one search is pending, and the new call replaces searchCall.
     */
    public void startSearch() {
        String text = searchEdit.getText().toString();
        if (!TextUtils.isEmpty(text)) {
            if (searchCall != null && !searchCall.isCanceled()) {
                searchCall.cancel();
            }

            searchCall = searchBooks(this, requestTag, fragmentHelper, text);

        } else if (TextUtils.isEmpty(text)) {
            CommonUtil.showToast(getActivity(), R.string.material_search_import_null, 1000);
        }

    }

    /**
     * 搜索的内容
     */
    public Network.Cancelable searchBooks(final Activity activity, String loadingTag, final DialogHelper loadingHelper, final String keyWord) {

        // With no logged-in user no request is sent and null is returned, so no loading dialog is
        // shown and startSearch stores null.
        final User user = UserManager.getInstance().getUser();

        if (user == null) {
            return null;
        }

        // The request is described by an anonymous entity: a GET to "get_search_book" that holds
        // the user's company and the keyword as fields.
        UrlDeclaredStringEntity entity = new UrlDeclaredStringEntity() {

            String company = user.getCompany();
            String keyword = keyWord;

            @Override
            protected int method() {
                return HttpMethod.GET;
            }

            @Override
            public String host() {
                return "get_search_book";
            }

        };

        Network.Cancelable requestCall = Network.getInstance().connect(entity, new NetworkListener.JsonListener() {

            @Override
            public void onSuccess(JSONObject response) {
                // Both the success and error paths dismiss the loading dialog first.
                loadingHelper.dismissLoading();
                String msg = response.optString("message");
                Gson gson = new Gson();

                // The whole response is parsed again with Gson into the search bean. On success,
                // non-null data replaces the adapter's books. On failure the server's message is
                // toasted, falling back to the generic network-failure string when it is empty.
                RecommendReadChooseBookSearchJson json = gson.fromJson(response.toString(), RecommendReadChooseBookSearchJson.class);
                if (json.isSuccess()) {

                    if (json.getData() != null) {

                        searchAdapter.setBooks(json.getData());

                    }

                } else {

                    msg = TextUtils.isEmpty(msg) ? activity.getString(R.string.main_net_fail) : msg;
                    CommonUtil.showToast(activity, msg, 1000);

                }

            }

            @Override
            public void onError(NetworkError error) {
                loadingHelper.dismissLoading();
                // Errors are toasted by type: server error, timeout, and anything else as a
                // connection error.
                if (error instanceof NetworkServerError) {
                    CommonUtil.showToast(activity, activity.getString(R.string.main_net_server_err), 1000);
                } else if (error instanceof NetworkTimeoutError) {
                    CommonUtil.showToast(activity, activity.getString(R.string.main_net_timeout), 1000);
                } else {
                    CommonUtil.showToast(activity, activity.getString(R.string.main_net_connect_err), 1000);
                }
            }
        });

        // The loading dialog is shown only after the request has started, and it receives the call
        // handle along with the tag.
        loadingHelper.showLoading(loadingTag, null, requestCall);

        return requestCall;
    }

    /**
     * A null list returns early and leaves the pager without tabs. Each entry adds its title and
     * its fragment in the same order, so pager index i matches title index i. For example, two
     * categories give two fragments, each with its category id under "PAGE_ID_KEY", and two
     * titles.
     */
    private void showBookTabs(List<RecommendReadChooseBookListJson.DataBean> tabs) {

        if (tabs == null) {
            return;
        }

        final List<String> titles = new ArrayList<>();
        List<Fragment> fragments = new ArrayList<>();

        for (RecommendReadChooseBookListJson.DataBean t : tabs) {

            titles.add(t.getName());

            Bundle arg = new Bundle();

            CreateTaskChooseBookFragment fragment = new CreateTaskChooseBookFragment();
            arg.putString("PAGE_ID_KEY", t.getId());
            fragment.setArguments(arg);
            fragments.add(fragment);

        }

        // Keeps one page on each side of the current page alive.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(new DynamicPagerAdapter(fragments, titles, getActivity().getSupportFragmentManager(), this));
        // Starts on the first tab without animation.
        viewPager.setCurrentItem(0, false);

        indicator.setBackgroundColor(getResources().getColor(R.color.white));

        final CommonNavigator commonNavigator = new CommonNavigator(this);
        commonNavigator.setScrollPivotX(0.25f);
        // With adjust mode off, titles keep their own width and the strip scrolls instead of
        // dividing the width evenly.
        commonNavigator.setAdjustMode(false);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return titles == null ? 0 : titles.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                CommonPagerTitleView commonPagerTitleView = new CommonPagerTitleView(context);
                // The title layout is inflated with no parent and then set as the content of the
                // pager title view.
                View customLayout = LayoutInflater.from(context).inflate(R.layout.simple_pager_title_layout_recommend_read, null);
                final TextView titleText = (TextView) customLayout.findViewById(R.id.title_text);
                titleText.setText(titles.get(index));
                commonPagerTitleView.setContentView(customLayout);
                commonPagerTitleView.setOnPagerTitleChangeListener(new CommonPagerTitleView.OnPagerTitleChangeListener() {
                    // onSelected paints the title red and onDeselected paints it dark. The overloads with a percent do
                    // nothing, so the colour switches at once instead of fading.
                    @Override
                    public void onSelected(int pageIndex, int totalCount) {
                        titleText.setTextColor(ContextCompat.getColor(ChooseBookForTaskAct.this, R.color.red_discover_txt_color));
                    }

                    @Override
                    public void onDeselected(int pageIndex, int totalCount) {
                        titleText.setTextColor(ContextCompat.getColor(ChooseBookForTaskAct.this, R.color.background_elevated_dark));
                    }

                    @Override
                    public void onLeave(int pageIndex, int totalCount, float percent, boolean leftToRight) {

                    }

                    @Override
                    public void onEnter(int pageIndex, int totalCount, float percent, boolean leftToRight) {

                    }
                });
                commonPagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping a title moves the pager to that tab's index, which the strip
                        // then follows through the binding below.
                        viewPager.setCurrentItem(index);
                    }
                });
                return commonPagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                // Fixed-width underline: MODE_EXACTLY uses the 86 line width. Width, height and
                // radius are passed unconverted, while the Y offset goes through dip2px and is 0
                // here.
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setLineWidth(86.0f);
                indicator.setLineHeight(6.0f);
                indicator.setRoundRadius(4.0f);
                indicator.setYOffset(UIUtil.dip2px(context, 0.0));
                indicator.setColors(getResources().getColor(R.color.recommend_read_red_push));
                return indicator;
            }
        });
        indicator.setNavigator(commonNavigator);
        // Binds the strip to the pager so page changes and scrolls drive the titles and underline.
        ViewPagerHelper.bind(indicator, viewPager);

    }

    /**
     * Returns early when there is no user or the user has no uid, leaving the screen without tabs.
     * The GET entity for "get_recommend_read_book_list" holds the company, page 1 and count 10 as
     * fields.
     */
    private void loadRecommendBooks() {

        final User user = UserManager.getInstance().getUser();
        if (user == null || TextUtils.isEmpty(user.getUid())) {
            return;
        }

        UrlDeclaredStringEntity entity = new UrlDeclaredStringEntity() {

            String company = user.getCompany();
            int page = 1;
            int count = 10;

            @Override
            protected int method() {
                return HttpMethod.GET;
            }

            @Override
            public String host() {
                return "get_recommend_read_book_list";
            }

        };

        Network.getInstance().connect(entity, new NetworkListener.JsonListener() {

            @Override
            public void onSuccess(JSONObject response) {
                Gson gson = new Gson();

                // A null parse result or an unsuccessful flag shows nothing, and only success
                // builds the tabs. Unlike search, this request shows no loading dialog, and every
                // error kind gets the same connection-error toast.
                RecommendReadChooseBookListJson json = gson.fromJson(response.toString(), RecommendReadChooseBookListJson.class);
                if (json != null) {
                    if (json.isSuccess()) {
                        showBookTabs(json.getData());

                    }
                }

            }

            @Override
            public void onError(NetworkError error) {
                CommonUtil.showToast(ChooseBookForTaskAct.this, ChooseBookForTaskAct.this.getString(R.string.main_net_connect_err), 1000);
            }
        });
    }

    /**
     * Launch helper. The isCreate extra is what initViews copies into the static field and what a
     * book click passes on.
     */
    public static void start(Context context,boolean isCreate) {
        Intent intent = new Intent(context, ChooseBookForTaskAct.class);
        intent.putExtra("isCreate",isCreate);
        context.startActivity(intent);
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the loading dialog and cancels an unfinished search so nothing stays pending
        // after the screen closes.
        fragmentHelper.dismissLoading();
        if (searchCall != null && !searchCall.isCanceled()) {
            searchCall.cancel();
        }
    }

    @Override
    public void onClick(View v) {
        // Back finishes the screen, cancel returns to normal mode (which also clears the text),
        // and delete clears only the text and keeps search mode.
        if (v == ivLeft) {
            finish();
        } else if (v == searchButton) {
            setMode(MODE_SEARCH);
        } else if (v == tvCancelSearch) {
            setMode(MODE_NORMAL);
        } else if (v == searchDelete) {
            searchEdit.setText("");
        }
    }


}
