/*
 * Lists the books stored in the local shelf table in a three-column grid. A tap opens a book, and
 * a long tap offers to delete it. A book whose day count is 0 offers deletion on a plain tap too.
 * Each onResume reloads the table on a single-thread executor: each book's progress is read from
 * BookLock, the list is written back, sorted newest update first and given to the adapter. onPause
 * cancels that load. Once at creation, if the user has a company, the IDs of all stored books go
 * to a server, and its reply updates covers and day counts in the table. Deleting clears a book
 * from the collection manager, the table, the in-memory list and its shelf file.
 */
package com.ixletia.ui.view.main;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import analytics.StatisticsHelper;

import com.ixletia.R;
import com.ixletia.app.BaseActivity;
import com.ixletia.app.UserManager;
import com.ixletia.base.network.Network;
import com.ixletia.base.network.NetworkListener;
import com.ixletia.base.network.error.NetworkError;
import com.ixletia.base.network.error.NetworkServerError;
import com.ixletia.base.network.error.NetworkTimeoutError;
import com.ixletia.reading.progress.BookLock;
import com.ixletia.db.helper.BookShelfOpenHelper;
import com.ixletia.remote.UrlDeclaredJsonEntity;
import com.ixletia.ui.adapter.BookShelfAdapter;
import com.ixletia.ui.listener.ConfirmDialogListener;
import com.ixletia.ui.listener.ResultListener;
import com.ixletia.ui.listener.SelectListener;
import com.ixletia.ui.view.dialog.MessageDialogFragment;
import com.ixletia.ui.view.main.collection.BookCollectionManager;

import greendao.robot.BookShelf;
import greendao.robot.User;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

import utils.AppDirectories;
import utils.CommonUtil;
import utils.DialogHelper;
import utils.FBReaderHelper;
import utils.LoadingTask;

/**
 * Desc:书架
 */
public class BookshelfActivity extends BaseActivity implements View.OnClickListener {

    TextView titleView;
    ImageView leftIcon;

    MessageDialogFragment tipsDialog;
    RecyclerView recyclerView;
    BookShelfAdapter shelfAdapter;
    /**
     * A single-thread executor owned by this activity, so loads run one after another. onDestroy
     * shuts it down.
     */
    Executor executor;
    LoadingTask loadTask;
    /**
     * The last list loaded. It stays null until a load first returns a result, and deleteBook
     * removes entries from it.
     */
    ArrayList<BookShelf> bookShelves;
    FBReaderHelper fbReaderHelper;

    BookShelfOpenHelper dbHelper;
    DialogHelper progressDialog;
    /**
     * Handle for the book info request. It is cancelled before a new request starts and in
     * onDestroy.
     */
    Network.Cancelable cancelable;
    /**
     * Tag given to the loading dialog together with the cancelable.
     */
    final String cancelTag = "tag_cancelable";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_bookshelf);

        setupExecutor();
        initView();
    }

    private void setupExecutor() {
        executor = Executors.newSingleThreadExecutor();
    }

    /**
     * Created on first use and reused afterwards, by both the background load and the UI-thread
     * code.
     */
    private BookShelfOpenHelper getDbHelper() {
        if (dbHelper == null) {
            dbHelper = new BookShelfOpenHelper();
        }
        return dbHelper;
    }

    private void initView() {
        progressDialog = new DialogHelper(getSupportFragmentManager());
        titleView = (TextView) findViewById(R.id.tv_title);
        leftIcon = (ImageView) findViewById(R.id.iv_left);
        recyclerView = (RecyclerView) findViewById(R.id.list);
        // Three columns per row.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(layoutManager);
        shelfAdapter = new BookShelfAdapter();
        recyclerView.setAdapter(shelfAdapter);
        shelfAdapter.setOnItemLongClickListener(new ResultListener<BookShelf>() {
            @Override
            public void onResult(BookShelf result) {
                // A long tap always offers deletion, with the book's name in the message.
                if (result != null) {
                    showDeleteTips(result, getString(R.string.main_dlg_del_book_format, result.getName()));
                }
            }
        });
        shelfAdapter.setOnItemClickListener(new SelectListener<BookShelf>() {
            @Override
            public void onSelect(BookShelf bookShelf) {
                if (bookShelf != null) {
                    StatisticsHelper.getInstance().trackChannelShared(bookShelf.getId(), 100004);
                    // A day count of 0 is what loadBookInfo stores when the server reports
                    // referencedStatus false. Such a book is offered for deletion instead of being
                    // opened. A missing count is stored as -1, which is not 0, so that book still
                    // opens.
                    if (bookShelf.getLastDaysCount() == 0) {
                        showDeleteTips(bookShelf, getString(R.string.main_dlg_book_already_laid));
                    } else {
                        // Quick repeat taps are dropped so one book is not opened twice.
                        if (CommonUtil.isFastRepeatClick()) {
                            return;
                        }
                        getFBReaderHelper().openBook(BookshelfActivity.this, bookShelf.getId(), 100004);
                    }
                }
            }
        });
        titleView.setText(R.string.main_shelf_title);
        leftIcon.setOnClickListener(this);
        // The server check runs once per creation, not on each resume.
        loadBookInfo();
    }

    private FBReaderHelper getFBReaderHelper() {
        if (fbReaderHelper == null) {
            fbReaderHelper = new FBReaderHelper(getSupportFragmentManager());
        }
        return fbReaderHelper;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                onBackPressed();//回到上一个界面
                break;

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (fbReaderHelper != null) {
            fbReaderHelper.release();
            fbReaderHelper = null;
        }
        // progressDialog is created in initView, so it is set here.
        progressDialog.dismissLoading();
        // A book info request still pending is cancelled along with the activity.
        if (cancelable != null && !cancelable.isCanceled()) {
            cancelable.cancel();
        }
        ((ExecutorService) executor).shutdown();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The shelf is reloaded on every resume, so progress changed while away, for example by
        // reading, is shown.
        loadBookShelves();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The running load stops when the screen is paused, and onResume starts a fresh one.
        if (loadTask != null && !loadTask.isCancelled()) {
            loadTask.cancel(true);
            loadTask = null;
        }
    }

    private void loadBookShelves() {
        // Any load still running is cancelled before a new one is queued on the executor.
        if (loadTask != null && !loadTask.isCancelled()) {
            loadTask.cancel(true);
            loadTask = null;
        }
        loadTask = new LoadingTask(getSupportFragmentManager(), null) {
            @Override
            protected ArrayList<BookShelf> doInBackground(Object... args) {
                ArrayList<BookShelf> loaded = null;
                try {
                    // The result goes into the bookShelves field in onPostExecute, on the UI
                    // thread, and deleteBook reads that field.
                    loaded = (ArrayList<BookShelf>) getDbHelper().loadAll();
                    // Each book's progress is refreshed from its BookLock, cast to int, before the
                    // list is written back in one transaction.
                    for (BookShelf bookShelf : loaded) {
                        if (bookShelf != null) {
                            BookLock bookLock = new BookLock(bookShelf.getId());
                            bookShelf.setProgress((int) bookLock.getProgress());
                        }
                    }
                    getDbHelper().insertOrReplaceInTx(loaded);
                    if (loaded != null && loaded.size() > 0) {
                        Collections.sort(loaded, new Comparator() {
                            @Override
                            public int compare(Object o1, Object o2) {
                                return compareByUpdateTime((BookShelf) o1, (BookShelf) o2);
                            }

                            public int compareByUpdateTime(BookShelf arg0, BookShelf arg1) {
                                // Arguments are compared in reverse for newest first. Example:
                                // update times 5 and 9 order the book with 9 before the one with
                                // 5.
                                return arg1.getUpdatetime().compareTo(arg0.getUpdatetime());
                            }
                        });
                    }
                } catch (Exception e) {
                    // After a failure, loaded is still returned: null if loadAll failed, or else
                    // the list as far as processing got, possibly unsorted.
                    e.printStackTrace();
                }
                return loaded;
            }

            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);
                // A null result keeps the previous list, so a failed load leaves the grid as it
                // was.
                if (result != null) {
                    bookShelves = (ArrayList<BookShelf>) result;
                }
                shelfAdapter.setBookShelves(bookShelves);
                shelfAdapter.notifyDataSetChanged();
            }
        };
        loadTask.executeOnExecutor(executor, "");
    }

    private void showDeleteTips(final BookShelf bookShelf, String content) {
        tipsDialog = (MessageDialogFragment) getSupportFragmentManager()
                .findFragmentByTag("TipsDialogFragment");
        // Only one tips dialog is kept: any shown under the same tag is dismissed first.
        if (tipsDialog != null) {
            tipsDialog.dismissAllowingStateLoss();
        }
        // A laid-out book, one with a day count of 0, gets no cancel button, so the only button
        // deletes.
        final boolean isLaidOut = bookShelf.getLastDaysCount() == 0;
        tipsDialog = MessageDialogFragment.newInstance(
                getString(R.string.main_dlg_tips),
                content,
                isLaidOut ? null : getString(R.string.main_dlg_cancel),
                getString(R.string.main_dlg_del));
        tipsDialog.setButtonListener(new ConfirmDialogListener() {
            @Override
            public void onPositive(DialogFragment fragment) {
                deleteBook(bookShelf);
                tipsDialog.dismissAllowingStateLoss();
            }

            @Override
            public void onNegative(DialogFragment fragment) {
                tipsDialog.dismissAllowingStateLoss();
            }

            @Override
            public void onCancel() {
                // Cancelling the dialog also deletes a laid-out book. For other books, cancelling
                // keeps the book.
                if (isLaidOut) {
                    deleteBook(bookShelf);
                }
            }
        });
        tipsDialog.show(getSupportFragmentManager(), "TipsDialogFragment");
    }

    /**
     * Steps run in this order: collection manager, table, in-memory list, grid, then the file. A
     * file error is caught after the other steps have already run.
     */
    private void deleteBook(BookShelf bookShelf) {
        BookCollectionManager.getInstance().bookCollection.deleteBook(bookShelf.getId(), false, false);
        getDbHelper().delete(bookShelf);
        bookShelves.remove(bookShelf);
        shelfAdapter.notifyDataSetChanged();
        try {
            // The file path comes from AppDirectories for this book, while loadBookInfo deletes
            // the file at getPath.
            File file = new File(AppDirectories.getInstance().getBookShelfPath(bookShelf));
            if (file.exists() && file.isFile()) {
                file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadBookInfo() {
        try {
            User user = UserManager.getInstance().getUser();
            // The request is skipped without a user, without a company or, further down, with no
            // stored books.
            if (user == null) {
                return;
            }
            if (TextUtils.isEmpty(user.getCompany())) {
                return;
            }
            // Any earlier request still pending is cancelled so only the newest one runs.
            if (cancelable != null && !cancelable.isCanceled()) {
                cancelable.cancel();
            }
            try {
                JSONObject bookshelfJson = new JSONObject();
                JSONArray jsonArray = new JSONArray();
                List<BookShelf> bookShelfList = getDbHelper().loadAll();
                if (bookShelfList == null || bookShelfList.size() == 0) {
                    return;
                }
                for (BookShelf bookShelf : bookShelfList) {
                    jsonArray.put(bookShelf.getId());
                }
                bookshelfJson.put("books", jsonArray);
                bookshelfJson.put("company", user.getCompany());
                // The anonymous entity carries the built JSON in its jsonObject field and reports
                // itself as a JSON object request.
                UrlDeclaredJsonEntity entity = new UrlDeclaredJsonEntity() {
                    JSONObject jsonObject = bookshelfJson;

                    @Override
                    public String host() {
                        return "books_info_url";
                    }

                    @Override
                    public boolean isJsonObject() {
                        return true;
                    }
                };
                cancelable = Network.getInstance().connect(entity, new NetworkListener.JsonListener() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        progressDialog.dismissLoading();
                        // Only code 0 is processed. A reply without a code reads as -1 and is
                        // ignored.
                        if (result.optInt("code", -1) == 0) {
                            JSONArray jsonArray = result.optJSONArray("data");
                            if (jsonArray != null && jsonArray.length() > 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject tmpObject = jsonArray.optJSONObject(i);
                                    if (tmpObject != null) {
                                        try {
                                            String id = tmpObject.optString("book", "");
                                            // Entries without a book id, or for books missing from
                                            // the table, are skipped. Each entry has its own try,
                                            // so one bad entry does not stop the rest.
                                            if (!TextUtils.isEmpty(id)) {
                                                BookShelf bookShelf = getDbHelper().load(id);
                                                if (bookShelf != null) {
                                                    String coverImage = tmpObject.optString("coverImage", null);
                                                    // An empty or missing cover keeps the existing
                                                    // image.
                                                    if (!TextUtils.isEmpty(coverImage)) {
                                                        bookShelf.setImage(coverImage);
                                                    }
                                                    // A missing referencedStatus counts as true. When it
                                                    // is false, the day count becomes 0 and the book's
                                                    // file is deleted. Otherwise the count comes from
                                                    // lastDaysCount, or is -1 if that is absent.
                                                    if (!tmpObject.optBoolean("referencedStatus", true)) {
                                                        bookShelf.setLastDaysCount(0);
                                                        try {
                                                            File file = new File(bookShelf.getPath());
                                                            if (file.exists()) {
                                                                file.delete();
                                                            }
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    } else {
                                                        bookShelf.setLastDaysCount(tmpObject.optInt("lastDaysCount", -1));
                                                    }
                                                    // Changes go only to the table. The grid's list is
                                                    // not touched here, so the new values show on the
                                                    // next loadBookShelves run.
                                                    getDbHelper().insertOrReplace(bookShelf);
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(NetworkError error) {
                        progressDialog.dismissLoading();
                        // Server failure, timeout and all other errors each show their own toast
                        // for 1000.
                        if (error instanceof NetworkServerError) {//与服务器连接失败
                            CommonUtil.showToast(getActivity(), getString(R.string.main_net_server_err), 1000);
                        } else if (error instanceof NetworkTimeoutError) {//请求超时
                            CommonUtil.showToast(getActivity(), getString(R.string.main_net_timeout), 1000);
                        } else {//网络连接失败
                            CommonUtil.showToast(getActivity(), getString(R.string.main_net_connect_err), 1000);
                        }
                    }
                });
                // The loading dialog is shown after the request starts and is tied to its
                // cancelable.
                progressDialog.showLoading(cancelTag, null, cancelable);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
