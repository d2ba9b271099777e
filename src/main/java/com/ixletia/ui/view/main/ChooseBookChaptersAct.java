/*
 * Lets the user pick which chapters of one book go into a reading task, then creates or updates
 * that task on the server. onCreate reads the book id, task id, mode flag and any preselected
 * chapters from the Intent, then loadBookChapters fetches the book's navigation tree. That tree is
 * turned into list rows in chooseChapters, and an initial selection is applied. Selection state
 * lives on each row's Chapters object, shared with ChapterListAdapter, and every change is
 * followed by notifyDataSetChanged and refreshSelectedCount. submitTask reads the task's name,
 * remark and time range from the RecommendReadHelper singleton, and onBackPressed stores the
 * current picks there so that reopening the same book restores them.
 */
package com.ixletia.ui.view.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.ixletia.R;
import com.ixletia.app.ActivityStack;
import com.ixletia.app.BaseActivity;
import com.ixletia.app.UserManager;
import com.ixletia.base.network.Network;
import com.ixletia.base.network.NetworkListener;
import com.ixletia.base.network.RestfulUrlPlaceHolder;
import com.ixletia.base.network.error.NetworkError;
import com.ixletia.base.network.error.NetworkServerError;
import com.ixletia.base.network.error.NetworkTimeoutError;
import com.ixletia.bean.BookChapterJson;
import com.ixletia.bean.BookChapterJsonBean;
import com.ixletia.bean.ChooseChaptersBean;
import com.ixletia.remote.UrlDeclaredJsonEntity;
import com.ixletia.remote.UrlDeclaredStringEntity;
import com.ixletia.ui.adapter.ChapterListAdapter;
import com.ixletia.ui.view.dialog.SendSuccessDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import greendao.robot.User;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.CommonUtil;
import utils.DialogHelper;

public class ChooseBookChaptersAct extends BaseActivity  implements View.OnClickListener {
    TextView titleView;
    TextView rightButton;
    ImageView backButton;
    DialogHelper progressHelper;


    private String bookId;
    private String taskId = "";
    private boolean isCreate;
    private SwipeToLoadLayout swipeLayout;
    private RecyclerView recyclerView;
    private ChapterListAdapter adapter;
    private TextView clearButton;
    private TextView selectAllButton;
    private LinearLayout bottomLayout;

    /**
     * Rows shown by the adapter. After a load, index 0 is a book-detail row with no Chapters
     * object, which is why every loop here skips rows whose getChapters() is null.
     */
    private List<ChooseChaptersBean> chooseChapters = new ArrayList<>();
    /**
     * Preselected chapter numbers parsed from the "chapters" extra. They are used only in edit
     * mode, and an empty list means every row starts selected.
     */
    private List<BookChapterJson> bookChapters = new ArrayList<>();
    /**
     * Entries numbered three or more levels deep. They are never shown, but buildChaptersJson adds
     * them to the request under their selected two-part parent.
     */
    private List<ChooseChaptersBean> subChapters = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_choose_chapters);
        ActivityStack.addToOtherStack(this);
        progressHelper = new DialogHelper(getSupportFragmentManager());
        bookId = getIntent().getStringExtra("bookId");
        taskId = getIntent().getStringExtra("taskId");
        isCreate = getIntent().getBooleanExtra("isCreate", true);
        // The JSON extra is parsed only when present and non-empty, so bookChapters keeps its
        // empty list otherwise.
        if(!TextUtils.isEmpty(getIntent().getStringExtra("chapters"))){
            bookChapters = new Gson().fromJson(getIntent().getStringExtra("chapters"), new TypeToken<List<BookChapterJson>>(){}.getType());
        }
        bottomLayout = (LinearLayout) findViewById(R.id.bottom_ll);
        clearButton = (TextView) findViewById(R.id.clear);
        selectAllButton = (TextView) findViewById(R.id.select_all);

        swipeLayout = (SwipeToLoadLayout) findViewById(R.id.swipeToLoadLayout);
        swipeLayout.setBackgroundColor(getResources().getColor(R.color.white));
        recyclerView = (RecyclerView) findViewById(R.id.swipe_target);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        titleView = (TextView) findViewById(R.id.tv_title);
        rightButton = (TextView) findViewById(R.id.tv_right);
        backButton = (ImageView) findViewById(R.id.iv_left);
        rightButton.setVisibility(View.VISIBLE);
        titleView.setText("选择章节");
        rightButton.setText("发布");
        swipeLayout.setLoadMoreEnabled(false);
        swipeLayout.setRefreshEnabled(false);
        backButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        selectAllButton.setOnClickListener(this);
        adapter = new ChapterListAdapter(chooseChapters, isCreate);
        recyclerView.setAdapter(adapter);
        // Taps change selection only in create mode. In edit mode the rows are displayed but left
        // as they are.
        adapter.setOnChapterSelectListener(new ChapterListAdapter.ChapterSelectListener() {
            @Override
            public void onChapterSelect(int position) {
                if(isCreate){
                    if(chooseChapters.get(position).getChapters() != null){
                        chooseChapters.get(position).getChapters().setChooseState(!chooseChapters.get(position).getChapters().isChooseState());
                        adapter.notifyDataSetChanged();
                        refreshSelectedCount();
                    }
                }

            }
        });
        // The select-all and clear bar exists only in create mode, matching the tap rule above.
        if(isCreate){
            bottomLayout.setVisibility(View.VISIBLE);
        }else{
            bottomLayout.setVisibility(View.GONE);
        }

        // The request is asynchronous, so this refreshSelectedCount runs on an empty list and
        // shows the zero-selected label until the load completes.
        loadBookChapters(bookId);
        refreshSelectedCount();

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Saves the book id and the currently chosen row numbers. On the next open of the same
        // book in create mode, loadBookChapters detects this and calls applySavedSelection instead
        // of selecting everything.
        RecommendReadHelper.getInstance().setBookId(bookId);
        RecommendReadHelper.getInstance().setCharts(collectSelectedChapters());
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_left:
                onBackPressed();
                break;
            case R.id.select_all:
                selectAll(true);
                break;
            case R.id.clear:
                selectAll(false);
                break;
            case R.id.tv_right:
                submitTask();
                break;
        }
    }

    /**
     * Counts only rows that show a choose icon, which leaves out the book header and parent
     * chapters that have sections. With none chosen, the select-all button is enabled. With 2 of 5
     * chosen, its label shows the count and it stops being clickable. With all 5 chosen, it turns
     * gray and is also unclickable. submitTask uses the returned count too.
     */
    private int refreshSelectedCount(){
        int selCount = 0;
        int totalCount = 0;
        for(ChooseChaptersBean chapter : chooseChapters){
            if(chapter.getChapters() != null){
                if(chapter.getChapters().isShowChooesIcon()){
                    totalCount++;
                    if(chapter.getChapters().isChooseState()){
                        selCount++;
                    }
                }

            }
        }
        if(selCount >= 0){
            if(selCount == 0){
                selectAllButton.setText("选择全部章节");
                selectAllButton.setBackgroundColor(getResources().getColor(R.color.recommend_read_red_push));
                selectAllButton.setClickable(true);
            }else if(selCount < totalCount){
                selectAllButton.setText("已选择" + selCount + "章节");
                selectAllButton.setBackgroundColor(getResources().getColor(R.color.recommend_read_red_push));
                selectAllButton.setClickable(false);
            }else{
                selectAllButton.setClickable(false);
                selectAllButton.setText("已选择全部章节");
                selectAllButton.setBackgroundColor(getResources().getColor(R.color.bg_gray_middle));
            }
        }
        return selCount;
    }

    /**
     * Total of rows that show a choose icon. submitTask compares it with the selected count to
     * tell whether every choosable row is picked.
     */
    private int countSelectableChapters(){

        int count = 0;
        for(ChooseChaptersBean chapter : chooseChapters){
            if(chapter.getChapters() != null){
                if(chapter.getChapters().isShowChooesIcon()){
                    count++;
                }

            }

        }
        return count;
    }

    /**
     * Applies to icon-bearing rows only, so parent chapters with sections and the header row keep
     * their state. Serves both select-all (true) and clear (false).
     */
    private void selectAll(boolean isOn){
        for(ChooseChaptersBean chapter : chooseChapters){
            if(chapter.getChapters() != null){
                if(chapter.getChapters().isShowChooesIcon()){
                    chapter.getChapters().setChooseState(isOn);
                }
            }
        }
        adapter.notifyDataSetChanged();
        refreshSelectedCount();
    }

    /**
     * Restores the picks saved by onBackPressed. An empty saved list clears every row. Otherwise
     * each row is chosen exactly when its number matches some saved entry.
     */
    private void applySavedSelection(){
        if(RecommendReadHelper.getInstance().getCharts().size() == 0){
            for (ChooseChaptersBean chapter : chooseChapters){
                if(chapter.getChapters() != null ){
                    chapter.getChapters().setChooseState(false);
                }
            }
        }else{
            for (ChooseChaptersBean chapter : chooseChapters){
                if(chapter.getChapters() != null ){
                    for (BookChapterJson history : RecommendReadHelper.getInstance().getCharts()){
                        // The state is rewritten for each saved entry, and the loop stops at the
                        // first match. A row ends chosen only if a match was found, and unchosen
                        // if the loop ran out. Saved "2" and "3.1" against row "3.1" sets false,
                        // then true, then breaks.
                        chapter.getChapters().setChooseState(history.getNumber().equals(chapter.getChapters().getChapterNumber()));
                        if(history.getNumber().equals(chapter.getChapters().getChapterNumber()))
                            break;
                    }

                }
            }
        }
        adapter.notifyDataSetChanged();
        refreshSelectedCount();

    }

    /**
     * Edit-mode selection taken from the Intent's chapter list. It uses the same any-match rule as
     * applySavedSelection, but an empty list marks every row with a Chapters object as chosen.
     */
    private void applyInitialSelection(){
        for (ChooseChaptersBean chapter : chooseChapters){
            if(chapter.getChapters() != null ){
                // This also marks non-choosable parent rows, but refreshSelectedCount and the
                // collectors ignore rows without an icon, so their state does not affect counts or
                // requests.
                if(bookChapters.isEmpty() ){
                    chapter.getChapters().setChooseState(true);
                }else{
                    for (BookChapterJson history : bookChapters){
                        chapter.getChapters().setChooseState(history.getNumber().equals(chapter.getChapters().getChapterNumber()));
                        if(history.getNumber().equals(chapter.getChapters().getChapterNumber()))
                            break;
                    }
                }

            }
        }
        adapter.notifyDataSetChanged();
        refreshSelectedCount();
    }

    /**
     * Returns quietly without a logged-in user id, leaving the list empty. On success it builds
     * the header row, then the chapter rows, and then picks one of three initial selections. On a
     * network error it only shows a toast and leaves the list unchanged.
     */
    private void loadBookChapters(final String id){
        final User user = UserManager.getInstance().getUser();
        if(user == null || TextUtils.isEmpty(user.getUid())){
            return;
        }
        // Network.connect receives the book id only through this annotated field, since the entity
        // declares no other member holding it.
        UrlDeclaredStringEntity urlDeclaredStringEntity = new UrlDeclaredStringEntity() {
            @RestfulUrlPlaceHolder
            String bookId = id;
            @Override
            protected int method() {
                return HttpMethod.GET;
            }
            @Override
            public String host() {
                return "get_book_chapters";
            }



        };
        Network.getInstance().connect(urlDeclaredStringEntity, new NetworkListener.JsonListener() {
            @Override
            public void onSuccess(JSONObject result) {

                // Nothing is added if parsing yields null or the response does not report success.
                BookChapterJsonBean bean = new Gson().fromJson(result.toString(), BookChapterJsonBean.class);
                if(bean != null && bean.isSuccess()){
                    ChooseChaptersBean book = new ChooseChaptersBean();
                    ChooseChaptersBean.BookDetail bd = new ChooseChaptersBean.BookDetail();
                    bd.setAuthor(bean.getData().getAuthor());
                    bd.setBookUrl(bean.getData().getCoverImage());
                    bd.setPublisher(bean.getData().getPublisher());
                    bd.setPublishTime(bean.getData().getPublishTime());
                    // The running title is preferred, with the book name as the fallback when the
                    // running title is empty.
                    bd.setTitleName(TextUtils.isEmpty(bean.getData().getRunningTitle())? bean.getData().getName(): bean.getData().getRunningTitle());
                    book.setBookDetail(bd);
                    chooseChapters.add(book);

                    // The navigations field is itself a JSON string, so it is parsed a second time
                    // into the flat list of numbered entries.
                    List<BookChapterJson> _s = new Gson().fromJson(bean.getData().getNavigations(), new TypeToken<List<BookChapterJson>>() {}.getType());
                    Log.d("--------------", "" + _s.size());
                    // One-part numbers are chapters, two-part numbers are sections; deeper entries are kept aside
                    for(BookChapterJson node :_s){
                        String[] numInfo = node.getNumber().split("\\.");
                        ChooseChaptersBean sv = new ChooseChaptersBean();
                        ChooseChaptersBean.Chapters chapter = new ChooseChaptersBean.Chapters();
                        chapter.setTitleName(node.getText());
                        chapter.setChapterNumber(node.getNumber());
                        if(numInfo.length == 1){
                            chapter.setCanChoose(true);
                            chapter.setSuperChapter(true);
                            chapter.setChooseState(true);
                            chapter.setShowChooesIcon(true);
                            // A chapter becomes a plain, unselectable heading if any two-part
                            // entry shares its first part. With entries 1, 1.1, 1.2 and 2, row 1
                            // loses its icon, while 1.1, 1.2 and 2 stay choosable.
                            for(BookChapterJson child :_s){
                                String[] childInfo = child.getNumber().split("\\.");
                                if(childInfo.length == 2){
                                    if(childInfo[0].equals(numInfo[0])){
                                        chapter.setCanChoose(false);
                                        chapter.setShowChooesIcon(false);
                                        chapter.setChooseState(false);
                                    }
                                }
                            }
                            sv.setChapters(chapter);
                            chooseChapters.add(sv);
                        }else if(numInfo.length == 2){
                            chapter.setCanChoose(true);
                            chapter.setSuperChapter(false);
                            chapter.setChooseState(true);
                            chapter.setShowChooesIcon(true);
                            sv.setChapters(chapter);
                            chooseChapters.add(sv);
                        }else {
                            sv.setChapters(chapter);
                            subChapters.add(sv);
                        }
                    }

                    // The rows are drawn with every choosable entry chosen, and then the selection
                    // is narrowed below.
                    adapter.notifyDataSetChanged();
                    // Edit mode uses the Intent's list. Create mode restores saved picks only when
                    // the helper holds a list for this same book id, and otherwise selects
                    // everything.
                    if(!isCreate){
                        applyInitialSelection();
                    }else if(RecommendReadHelper.getInstance().getCharts() != null && RecommendReadHelper.getInstance().getBookId().equals(bookId)){
                        applySavedSelection();
                    }else{
                        selectAll(true);
                    }

                }
            }

            @Override
            public void onError(NetworkError networkError) {
                CommonUtil.showToast(ChooseBookChaptersAct.this, getString(R.string.main_net_connect_err), 1000);
            }
        });
    }
    /**
     * Only an empty selection gets a toast. A missing user, company, task name, start time, end
     * time or book id ends the method with no feedback and no request. refreshSelectedCount also
     * repaints the select-all button as a side effect.
     */
    private void submitTask(){
        int tmpCount = refreshSelectedCount();
        if(tmpCount == 0){
            CommonUtil.showToast(this, "请选择章节", 1000);
            return;
        }

        final User user = UserManager.getInstance().getUser();
        if(user == null || TextUtils.isEmpty(user.getUid())){
            return;
        }
        if(TextUtils.isEmpty(user.getCompany())){
            return;
        }

        // These task fields come from the shared helper rather than from this screen.
        final String name = RecommendReadHelper.getInstance().getTaskName();
        final String desc = RecommendReadHelper.getInstance().getTaskRemark();
        final String ts = RecommendReadHelper.getInstance().getTaskStartTime();
        final String te = RecommendReadHelper.getInstance().getTaskEndTime();
        if(TextUtils.isEmpty(name) || TextUtils.isEmpty(ts) || TextUtils.isEmpty(te)){
            return;
        }
        if(TextUtils.isEmpty(bookId)){
            return;
        }
        UrlDeclaredJsonEntity jsonEntity = null;
        // Create mode posts the full task including the chosen chapters. Edit mode posts only the
        // task's id and metadata, so the chapter selection is not part of an update.
        if(isCreate){
            final JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("createby", user.getUid());
                jsonObject.put("group", user.getGroup());
                jsonObject.put("name", name);
                jsonObject.put("description", desc);
                jsonObject.put("company", user.getCompany());

                jsonObject.put("startTime", ts);
                jsonObject.put("endTime", te);
                String chartJson = buildChaptersJson();
                // The chapter array is built by serialising the list with Gson and then re-parsing
                // it into a JSONArray.
                JSONArray chapters = new JSONArray(chartJson);
                JSONArray books =  new JSONArray();
                JSONObject book = new JSONObject();
                book.put("bookId", bookId);
                // When every choosable row is picked, an empty bookChapters array is sent instead
                // of listing each number.
                if(countSelectableChapters() == refreshSelectedCount()){
                    book.put("bookChapters", new JSONArray());
                }else{
                    book.put("bookChapters", chapters);
                }
                books.put(book);

                jsonObject.put("books", books);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            jsonEntity = new UrlDeclaredJsonEntity() {
                // The request body travels in this field. It is final-captured from the enclosing
                // method, so each submit builds a fresh entity.
                JSONObject object = jsonObject;

                @Override
                protected int method() {
                    return HttpMethod.POST;
                }

                @Override
                public boolean isJsonObject() {
                    return true;
                }

                @Override
                public String host() {
                    return "create_recommend_read_task";
                }

            };
        }else{
            // The update request identifies the task by taskId, which only startEdit supplies.
            final JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("id", taskId);
                jsonObject.put("name", name);
                jsonObject.put("description", desc);
                jsonObject.put("company", user.getCompany());

                jsonObject.put("group", user.getGroup());
                jsonObject.put("startTime", ts);
                jsonObject.put("endTime", te);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonEntity = new UrlDeclaredJsonEntity() {
                JSONObject object = jsonObject;

                @Override
                protected int method() {
                    return HttpMethod.POST;
                }

                @Override
                public boolean isJsonObject() {
                    return true;
                }

                @Override
                public String host() {
                    return "update_recommend_read_task";
                }
            };
        }
        // Both listener paths dismiss this loading dialog first.
        progressHelper.showLoading("", "", null);

        Network.getInstance().connect(jsonEntity, new NetworkListener.JsonListener() {
            @Override
            public void onSuccess(JSONObject result) {
                progressHelper.dismissLoading();
                try{
                    String message = result.optString("message");
                    // A missing code defaults to -1 and so counts as failure. On code 0, the
                    // success dialog cannot be cancelled and the helper's task data is reset, so a
                    // later open starts without saved picks.
                    if (result.optInt("code", -1) == 0) {
                        SendSuccessDialog dialg = new SendSuccessDialog(ChooseBookChaptersAct.this);
                        dialg.setCancelable(false);
                        dialg.show();
                        RecommendReadHelper.getInstance().reset();
                    } else {
                        // The server's message is shown when present, and a generic failure text
                        // is shown otherwise.
                        if(TextUtils.isEmpty(message)){
                            message = getString(R.string.main_net_fail);
                        }
                        CommonUtil.showToast(getActivity(),  message, 1000);
                    }
                }catch(Exception e){
                    e.printStackTrace();
                        CommonUtil.showToast(getActivity(),  getString(R.string.main_net_operate_exception), 1000);
                }
            }


            @Override
            public void onError(NetworkError networkError) {
                progressHelper.dismissLoading();
                // The toast text depends on the error subtype: server error, timeout, or anything
                // else as a connection error.
                if(networkError instanceof NetworkServerError){
                    CommonUtil.showToast(getActivity(), getString(R.string.main_net_server_err), 1000);
                }else if(networkError instanceof NetworkTimeoutError){
                    CommonUtil.showToast(getActivity(), getString(R.string.main_net_timeout), 1000);
                }else {
                    CommonUtil.showToast(getActivity(), getString(R.string.main_net_connect_err), 1000);
                }
            }
        });
    }

    /**
     * For each chosen, icon-bearing row, adds its number. If that number has two parts, it also
     * adds every deep entry beneath it. Chosen 3.2, with stored 3.2.1 and 3.2.4, yields 3.2, 3.2.1
     * and 3.2.4, while a chosen one-part chapter adds only itself.
     */
    private String buildChaptersJson(){
        List<BookChapterJson> jsons = new ArrayList<>();
        for(ChooseChaptersBean main : chooseChapters){
            if(main.getChapters() == null){
                continue;
            }
            if(!main.getChapters().isShowChooesIcon()){
                continue;
            }
            if(!main.getChapters().isChooseState()){
                continue;
            }
            jsons.add(new BookChapterJson(main.getChapters().getChapterNumber()));

            for (ChooseChaptersBean sub : subChapters){
                // This test depends only on the parent row, so for one-part chapters the inner
                // loop adds nothing.
                if(main.getChapters().getChapterNumber().split("\\.").length != 2){
                    continue;
                }
                // The trailing dot stops 3.2 from claiming 3.21.x entries.
                if(!sub.getChapters().getChapterNumber().startsWith(main.getChapters().getChapterNumber() + ".")){
                    continue;
                }
                jsons.add(new BookChapterJson(sub.getChapters().getChapterNumber()));

            }
        }
        return new Gson().toJson(jsons);
    }

    /**
     * Same filter as buildChaptersJson, but it leaves out the deep entries. It holds only the
     * visible rows' numbers that applySavedSelection needs to match against.
     */
    private List<BookChapterJson> collectSelectedChapters( ){
        List<BookChapterJson> jsons = new ArrayList<>();
        for(ChooseChaptersBean main : chooseChapters){
            if(main.getChapters() == null){
                continue;
            }
            if(!main.getChapters().isShowChooesIcon()){
                continue;
            }
            if(!main.getChapters().isChooseState()){
                continue;
            }
            Log.d("getChooseJsonList", main.getChapters().getChapterNumber());
            jsons.add(new BookChapterJson(main.getChapters().getChapterNumber()));

        }
        return jsons;
    }

    /**
     * String.replace removes every occurrence of "RT" in the id, not just a prefix. No taskId
     * extra is set, so onCreate gets null for it, which only the edit-mode update would read.
     */
    public static void startCreate(Context context, String bookId, String bookChapters, boolean isCreate){
        bookId = bookId.replace("RT","");

        Intent intent = new Intent(context, ChooseBookChaptersAct.class );
        intent.putExtra("bookId", bookId);
        intent.putExtra("isCreate", isCreate);
        intent.putExtra("chapters", bookChapters);
        context.startActivity(intent);
    }

    /**
     * Same launch as startCreate plus the taskId extra. The mode still comes from the isCreate
     * argument rather than from which starter is called.
     */
    public static void startEdit(Context context, String bookId, String bookChapters, String taskId, boolean isCreate){
        bookId = bookId.replace("RT","");
        Intent intent = new Intent(context, ChooseBookChaptersAct.class );
        intent.putExtra("bookId", bookId);
        intent.putExtra("taskId", taskId);
        intent.putExtra("isCreate", isCreate);
        intent.putExtra("chapters", bookChapters);
        context.startActivity(intent);

    }

}
