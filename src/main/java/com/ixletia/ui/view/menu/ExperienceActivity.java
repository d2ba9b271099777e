/*
 * Shows the signed-in user's experience entries. On creation it asks the server for them, clears
 * the local experience store and refills it from the response. It then reloads and sorts the
 * stored rows on a single background thread and shows them in a RecyclerView, or shows an empty
 * tip instead. An empty server list opens the edit screen with request code 1000 instead, and that
 * screen's result decides whether to reload or finish. A returned entry with result code 11002 is
 * put at the top of the shown list only. The request, the load task and the executor are cancelled
 * or shut down in onDestroy.
 */
package com.ixletia.ui.view.menu;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixletia.R;
import com.ixletia.app.BaseActivity;
import com.ixletia.app.UserManager;
import com.ixletia.base.network.Network;
import com.ixletia.base.network.NetworkListener;
import com.ixletia.base.network.VolleyManager;
import com.ixletia.base.network.error.NetworkError;
import com.ixletia.base.network.error.NetworkServerError;
import com.ixletia.base.network.error.NetworkTimeoutError;
import com.ixletia.db.helper.ExperienceOpenHelper;
import com.ixletia.remote.UrlDeclaredJsonEntity;
import com.ixletia.ui.adapter.ExperienceAdapter;
import com.google.gson.reflect.TypeToken;

import greendao.robot.Experience;
import greendao.robot.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

import utils.CommonUtil;
import utils.DialogHelper;
import utils.LoadingTask;

public class ExperienceActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Single-thread executor from initManagers; every LoadingTask runs on it one at a time, and it
     * is shut down in onDestroy.
     */
    Executor executor;

    /**
     * Current local load; a new load cancels an unfinished earlier one before it starts.
     */
    LoadingTask loadTask;

    ImageView backButton;
    TextView titleView;
    TextView addButton;
    TextView emptyTipView;
    RecyclerView listView;
    ExperienceAdapter adapter;

    DialogHelper progressHelper;

    //创建，查看，编辑界面的跳转intent
    Intent intent;

    /**
     * Tag under which the loading dialog for the list request is shown.
     */
    final String requestTag = "request_reading_get";
    /**
     * Handle of the list request; an unfinished one is cancelled before a new request and in
     * onDestroy.
     */
    Network.Cancelable request;
    /**
     * List shared with the adapter; null until a local load finishes or onActivityResult adds an
     * entry.
     */
    ArrayList<Experience> experiences = null;

    /**
     * Created lazily by getDbHelper and used both on the main thread and inside the load task.
     */
    private ExperienceOpenHelper dbHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_title_recyclerview);
        // initManagers must run first, because initViews starts the request whose callbacks and
        // loading dialog use progressHelper, and loads run on the executor.
        initManagers();
        initViews();
    }

    /**
     * Creates the helper on first use; later calls return the same instance.
     */
    private ExperienceOpenHelper getDbHelper(){
        if(dbHelper == null){
            dbHelper = new ExperienceOpenHelper();
        }
        return dbHelper;
    }

    private void initManagers() {
        progressHelper = new DialogHelper(getSupportFragmentManager());
        executor = Executors.newSingleThreadExecutor();
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.iv_left);
        addButton = (TextView) findViewById(R.id.tv_right);
        titleView = (TextView) findViewById(R.id.tv_title);
        listView = (RecyclerView) findViewById(R.id.list);
        emptyTipView = (TextView)findViewById(R.id.tv_null_tip);

        titleView.setText("学习心得");
        addButton.setText("新增");
        // setCompoundDrawables draws only with bounds set, so the bounds are set to the drawable's
        // minimum size first.
        Drawable drawable= getResources().getDrawable(R.drawable.icon_xuexixinde_addbtn);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        addButton.setCompoundDrawables(drawable, null, null, null);
        addButton.setVisibility(View.VISIBLE);

        addButton.setCompoundDrawablePadding(10);

        backButton.setOnClickListener(this);
        addButton.setOnClickListener(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        listView.setLayoutManager(layoutManager);
        adapter = new ExperienceAdapter();
        // experiences is still null here; the adapter gets data later from loadLocalExperiences or
        // onActivityResult.
        adapter.setExperiences(experiences);
        listView.setAdapter(adapter);

        requestExperiences();
    }

    /**
     * 请求学习心得
     */
    private void requestExperiences() {
        // Cancels an unfinished earlier request so only one response updates the store and the
        // list.
        if (request != null && !request.isCanceled()) {
            request.cancel();
        }

        final User currentUser = UserManager.getInstance().getUser();
        // Without a user id no request is sent and no loading dialog is shown, so the list stays
        // unloaded.
        if (currentUser == null || TextUtils.isEmpty(currentUser.getUid())) {
            return;
        }

        try {
            UrlDeclaredJsonEntity jsonEntity = new UrlDeclaredJsonEntity() {
                String user = currentUser.getUid();

                @Override
                public String host() {
                    return "get_reading_url";
                }
            };

            request = Network.getInstance().connect(jsonEntity, new NetworkListener.JsonListener() {
                @Override
                public void onSuccess(JSONObject response) {
                    progressHelper.dismissLoading();
                    try {
                        String sMessage = response.optString("message");
                        // A missing code defaults to -1, so such a response takes the failure
                        // branch.
                        int code = response.optInt("code", -1);

                        if (code == 0) {
                            String sData = response.optString("data");
                            ArrayList<Experience> sExperiences = VolleyManager.sGson.fromJson(sData, new TypeToken<List<Experience>>() {}.getType());

                            // A non-empty list replaces the stored rows (clear, then insert in one
                            // transaction) and is shown by reloading from the store, which also
                            // sorts it.
                            if (sExperiences != null && sExperiences.size() > 0) {
                                getDbHelper().deleteAll();
                                getDbHelper().insertOrReplaceInTx(sExperiences);
                                loadLocalExperiences();
                            } else {
                                // A null or empty list opens the edit screen with request code
                                // 1000 and clears the store; onActivityResult handles what comes
                                // back.
                                if (intent == null) {
                                    intent = new Intent();
                                }

                                intent.setClass(ExperienceActivity.this, ExperienceEditActivity.class);
                                startActivityForResult(intent, 1000);

                                getDbHelper().deleteAll();
                            }
                        } else {
                            // A failure code shows the server message, or a fallback string when
                            // it is empty.
                            if (TextUtils.isEmpty(sMessage)) {
                                sMessage = getString(R.string.main_net_fail);
                            }

                            CommonUtil.showToast(getActivity(), sMessage, 1000);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        CommonUtil.showToast(getActivity(), getString(R.string.main_net_operate_exception), 1000);
                    }
                }

                @Override
                public void onError(NetworkError errResponse) {
                    progressHelper.dismissLoading();

                    // The error type picks the toast: server error, timeout, or any other
                    // connection failure.
                    if (errResponse instanceof NetworkServerError) {
                        CommonUtil.showToast(getActivity(), getString(R.string.main_net_server_err), 1000);
                    } else if (errResponse instanceof NetworkTimeoutError) {
                        CommonUtil.showToast(getActivity(), getString(R.string.main_net_timeout), 1000);
                    } else {
                        CommonUtil.showToast(getActivity(), getString(R.string.main_net_connect_err), 1000);
                    }
                }
            });

            // The loading dialog is bound to the tag and request handle; both callbacks dismiss it
            // first.
            progressHelper.showLoading(requestTag, null, request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadLocalExperiences() {
        if (loadTask != null && !loadTask.isCancelled()) {
            loadTask.cancel(true);
            loadTask = null;
        }

        // Reads the store in the background and updates the views in onPostExecute on the main
        // thread.
        loadTask = new LoadingTask<ArrayList<Experience>>(getSupportFragmentManager(), null) {
            @Override
            protected ArrayList<Experience> doInBackground(Object... params) {
                ArrayList<Experience> experiences = null;
                try {
                    // Loads into a local list; the shared field is assigned on the main thread in
                    // onPostExecute, and onActivityResult later prepends to that list.
                    experiences = (ArrayList<Experience>)getDbHelper().loadAll();

                    // Sorts newest first by createTime: with times 10 and 20, compare(10, 20)
                    // returns 20.compareTo(10) > 0, so 20 comes first.
                    Collections.sort(experiences, new Comparator() {
                        @Override
                        public int compare(Object o1, Object o2) {
                            return compareExperiences((Experience) o1, (Experience) o2);
                        }

                        public int compareExperiences(Experience e1, Experience e2) {
                            return e2.getCreateTime().compareTo(e1.getCreateTime());
                        }

                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return experiences;
            }

            @Override
            protected void onPostExecute(ArrayList<Experience> experiences) {
                super.onPostExecute(experiences);
                ExperienceActivity.this.experiences = experiences;
                // For null or empty, the adapter is not updated and keeps its previous data; only
                // the visibility changes.
                if(experiences == null || experiences.size() == 0){
                    emptyTipView.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                }else{
                    emptyTipView.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    adapter.setExperiences(experiences);
                    adapter.notifyDataSetChanged();
                }
            }
        };

        // The "" argument is ignored by doInBackground.
        loadTask.executeOnExecutor(executor, "");
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_left) {
            onBackPressed();

        } else if (id == R.id.tv_right) {
            //新增
            if (intent == null) {
                intent = new Intent();
            }

            intent.setClass(this, ExperienceEditActivity.class);
            startActivityForResult(intent, 0);

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 11002 is tested before the request code, so from any launch the returned
        // entry goes to the top of the shown list without touching the store.
        if (resultCode == 11002) {
            Experience sExperience = (Experience)data.getSerializableExtra("EXTRA_EXPERIENCE_DATA");
            if (sExperience != null) {
                if (experiences == null) {
                    experiences = new ArrayList<>();
                }

                experiences.add(0, sExperience);
                emptyTipView.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                adapter.setExperiences(experiences);
                adapter.notifyDataSetChanged();
            }
        } else if (requestCode == 1000) {
            if (resultCode == 11005) {
                if (getDbHelper().loadAll() != null && getDbHelper().loadAll().size() > 0) {
                    loadLocalExperiences();
                } else {
                    finish();
                }
            } else {
                loadLocalExperiences();
            }
        } else {
            loadLocalExperiences();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // super.onDestroy runs first; then the load task, the loading dialog and the request are
        // cancelled.
        if (loadTask != null && !loadTask.isCancelled()) {
            loadTask.cancel(true);
            loadTask = null;
        }

        progressHelper.dismissLoading();

        if (request != null && !request.isCanceled()) {
            request.cancel();
        }

        // shutdown accepts no new tasks but lets a running one finish, with cancel(true) already
        // requested above.
        if (executor instanceof ExecutorService) {
            ((ExecutorService) executor).shutdown();
        }

    }

}
