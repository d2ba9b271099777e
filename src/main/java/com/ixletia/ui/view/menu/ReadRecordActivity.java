/*
 * Shows the stored reading history in a vertical list and lets the user open or delete entries.
 * The history is loaded from ReadHistoryStore by a LoadingTask on a single-thread executor and
 * handed to MaterialAdapter on completion. Tapping a row opens a book detail through ContentRemote
 * or an article in WebActivity, logs an analytics event, and restores the row's id. The edit
 * toggle switches the adapter between normal and select mode, with state holding the mode and
 * updateEditButton setting the label from it. Selected rows are removed from both the adapter list
 * and the store, and onDestroy cancels the loader, executor, dialog and tagged network requests.
 */
package com.ixletia.ui.view.menu;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.a.analytics.Analytics;
import com.ixletia.R;
import com.ixletia.app.BaseActivity;
import com.ixletia.app.UserManager;
import com.ixletia.base.network.VolleyManager;
import com.ixletia.bean.ArticleObj;
import com.ixletia.bean.BookObj;
import com.ixletia.bean.MaterialObj;
import com.ixletia.remote.ContentRemote;
import com.ixletia.ui.adapter.MaterialAdapter;
import com.ixletia.ui.listener.SelectListener;
import com.ixletia.ui.view.main.WebActivity;
import com.ixletia.ui.viewholder.ReadRecordViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import utils.CommonUtil;
import utils.DialogHelper;
import utils.LoadingTask;

public class ReadRecordActivity extends BaseActivity implements View.OnClickListener{
    ImageView backButton;
    ImageView deleteButton;
    TextView titleView, editButton;
    RecyclerView recyclerView;
    Executor executor;
    LoadingTask loader;
    MaterialAdapter adapter;
    DialogHelper loadingDialog;

    /**
     * Starts at -10, matching neither mode, until initViews calls updateEditButton(normalMode);
     * onClick compares it with normalMode to decide between entering and leaving select mode.
     */
    int state = -10;
    private final int normalMode = 0;
    private final int selectMode = 111;

    /**
     * Passed to openBookDetail and used again in onDestroy to cancel pending Volley requests under
     * the same tag.
     */
    final String requestTag = "request_book_info";
    com.ixletia.store.ReadHistoryStore historyStore;

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.page_read_record);
        initWorkers();
        initViews();
    }

    private void initWorkers() {
        loadingDialog = new DialogHelper(getSupportFragmentManager());
        executor = Executors.newSingleThreadExecutor();
    }

    /**
     * Creates the store on first use; it is reached both from click handlers on the main thread
     * and from the loader's doInBackground.
     */
    private com.ixletia.store.ReadHistoryStore getHistoryStore() {
        if (historyStore == null) {
            historyStore = new com.ixletia.store.ReadHistoryStore();
        }

        return historyStore;
    }

    private void initViews() {
        backButton = (ImageView)findViewById(R.id.iv_left);
        deleteButton = (ImageView)findViewById(R.id.iv_del);
        titleView = (TextView)findViewById(R.id.tv_title);
        editButton = (TextView)findViewById(R.id.tv_edit);
        recyclerView = (RecyclerView)findViewById(R.id.list);

        backButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        editButton.setOnClickListener(this);

        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        adapter = new MaterialAdapter();

        titleView.setText(getString(R.string.main_page_read_record_title));
        // In normal mode updateEditButton only sets the label, so calling it before the adapter
        // has data is fine.
        updateEditButton(normalMode);
        recyclerView.setAdapter(adapter);

        adapter.setClickListener(new ReadRecordViewHolder.SelectChangeListener() {
            @Override
            public void onSelected(String id) {
                ArrayList<MaterialObj> materials = adapter.getMaterials();
                if (materials != null && materials.size() > 0) {
                    boolean selected = false;
                    Iterator<MaterialObj> iterator = materials.iterator();
                    while (iterator.hasNext()) {
                        MaterialObj obj = iterator.next();
                        if (obj.isSelect()) {
                            selected = true;
                            break;
                        }
                    }

                    // updateEditButton rescans the whole list itself, so after any selection
                    // change the label shows the delete text when at least one row is selected and
                    // the cancel text otherwise.
                    updateEditButton(selectMode);
                }
            }
        });
        adapter.setListener(new SelectListener<MaterialObj>() {
            @Override
            public void onSelect(MaterialObj materialObj) {
                // Saved because the article branch overwrites the object's id before launching; it
                // is put back at the end of onSelect.
                String recordId = materialObj.getId();
                if (materialObj instanceof BookObj) {
                    // ids of the form "prefix_id" keep only the part after the underscore
                    String[] ids = materialObj.getId().split("_");
                    // Only an id with exactly one underscore is shortened: "a_b" becomes "b",
                    // while "a_b_c" and "ab" stay as they are. The book is opened with the short
                    // form; the record keeps its own id, which the delete removes from the store.
                    ContentRemote.openBookDetail(ReadRecordActivity.this, requestTag, loadingDialog,
                            ids.length == 2 ? ids[1] : materialObj.getId(), 100007);
                } else if (materialObj instanceof ArticleObj) {
                    // Unlike the book branch, the short form is written into the object itself, so
                    // the Intent extra, the history store and the analytics event all see it; for
                    // example "x_42" becomes "42", while "x_4_2" stays unchanged.
                    String[] ids = materialObj.getId().split("_");
                    if (ids.length == 2) {
                        materialObj.setId(materialObj.getId().split("_")[1]);
                    }

                    Intent intent = new Intent();
                    intent.setClass(ReadRecordActivity.this, WebActivity.class);
                    intent.putExtra("action_type", 1);
                    intent.putExtra("action_url", materialObj.getFile());
                    String title = TextUtils.isEmpty(materialObj.getRunningTitle()) ? materialObj.getName() : materialObj.getRunningTitle();
                    intent.putExtra("action_title", TextUtils.isEmpty(title) ? CommonUtil.getAppString(R.string.main_chat_share_type_article) : title);
                    intent.putExtra("action_article", materialObj);
                    ReadRecordActivity.this.startActivityForResult(intent, 0);
                    // Records the read while the object still carries the shortened id.
                    getHistoryStore().recordMaterialRead(materialObj);
                }

                // For articles iid is the shortened id; for books it is the record id, since only
                // the article branch changes the object.
                Map<String, Object> data = new HashMap<>();
                data.put("name", materialObj.getName());
                data.put("iid", materialObj.getId());
                data.put("uid", UserManager.getInstance().getUser().getUid());
                Analytics.trackEvent(ReadRecordActivity.this.getActivity(), "reading_history_visit", data);
                // The row keeps its record's id, so a delete in select mode finds the stored record.
                materialObj.setId(recordId);
            }
        });

        // The history is read off the main thread on the single-thread executor; any exception
        // leaves the result null, and that null reaches the adapter, which is why every reader of
        // getMaterials checks for null.
        loader = new LoadingTask<ArrayList<MaterialObj>>(getSupportFragmentManager(), null) {
            @Override
            protected ArrayList<MaterialObj> doInBackground(Object... params) {
                ArrayList<MaterialObj> materials = null;
                try {
                    materials = getHistoryStore().loadReadHistory();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return materials;
            }

            @Override
            protected void onPostExecute(ArrayList<MaterialObj> result) {
                super.onPostExecute(result);
                adapter.setMaterials(result);
                adapter.notifyDataSetChanged();
            }
        };
        // The empty-string argument is not read by doInBackground.
        loader.executeOnExecutor(executor, "");
    }

    /**
     * Records the mode and sets the label; in select mode an empty or null list leaves the label
     * as it was.
     */
    private void updateEditButton(int mode) {
        state = mode;
        if (state == normalMode) {
            editButton.setText("编辑");
        } else {
            ArrayList<MaterialObj> materials = adapter.getMaterials();
            if (materials != null && materials.size() > 0) {
                boolean selected = false;
                Iterator<MaterialObj> iterator = materials.iterator();
                while (iterator.hasNext()) {
                    MaterialObj obj = iterator.next();
                    if (obj.isSelect()) {
                        selected = true;
                        break;
                    }
                }

                if (!selected) {
                    editButton.setText("取消");
                } else {
                    editButton.setText("删除");
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                onBackPressed();
                break;
            case R.id.iv_del:
                ArrayList<MaterialObj> materials = adapter.getMaterials();
                if (materials != null && materials.size() > 0) {
                    Iterator<MaterialObj> iterator = materials.iterator();
                    while (iterator.hasNext()) {
                        MaterialObj obj = iterator.next();
                        if (obj.isSelect()) {
                            // Removing through the iterator lets the list shrink during the loop
                            // without a ConcurrentModificationException; each removed row's id is
                            // also deleted from the store.
                            iterator.remove();
                            getHistoryStore().deleteReadRecord(obj.getId());
                        }
                    }

                    adapter.notifyDataSetChanged();
                }
                break;
            case R.id.tv_edit:
                // Entering select mode makes rows selectable and, through updateEditButton, shows
                // the cancel label until something is selected.
                if (state == normalMode) {
                    adapter.setEditable(true);
                    adapter.notifyDataSetChanged();

                    updateEditButton(selectMode);
                } else {
                    // The label decides the action: only the delete label removes selected rows,
                    // while the cancel label just leaves select mode.
                    if (editButton.getText().toString().equals("删除")) {
                        ArrayList<MaterialObj> allMaterials = adapter.getMaterials();
                        if (allMaterials != null && allMaterials.size() > 0) {
                            Iterator<MaterialObj> iterator = allMaterials.iterator();
                            while (iterator.hasNext()) {
                                MaterialObj m = iterator.next();
                                if (m.isSelect()) {
                                    iterator.remove();
                                    getHistoryStore().deleteReadRecord(m.getId());
                                }
                            }
                        }
                    }

                    // Both paths end in normal mode with rows no longer editable.
                    adapter.setEditable(false);
                    adapter.notifyDataSetChanged();

                    updateEditButton(normalMode);
                }
                break;
            default:break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (loader != null && !loader.isCancelled()) {
            loader.cancel(true);
            loader = null;
        }

        // executor is typed as Executor, so shutdown needs the cast; newSingleThreadExecutor
        // returns an ExecutorService, so this branch runs.
        if (executor instanceof ExecutorService) {
            ((ExecutorService) executor).shutdown();
        }

        loadingDialog.dismissLoading();
        // Drops any book-detail request still queued under requestTag after the screen is gone.
        VolleyManager.getInstance().cancelPendingRequests(requestTag);
    }
}
