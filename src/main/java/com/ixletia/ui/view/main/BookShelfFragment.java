/*
 * Shows the locally stored books in a three-column grid and lets the user open or delete them. The
 * type argument picks the mode: 1 opens a book on tap, and 2 toggles a selection and shows a
 * delete button. A long press offers to delete a single book in any mode. Each onResume reloads
 * the rows from the database on a single-thread executor, filling in reading progress and sorting
 * them. Once the view is set up, a server request updates cover images and remaining days and
 * flags withdrawn books. Deleting a book removes it from the collection manager, the database, the
 * in-memory list and its file on disk.
 */
package com.ixletia.ui.view.main;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.a.analytics.Analytics;
import com.ixletia.R;
import com.ixletia.app.BaseApplication;
import com.ixletia.app.BaseFragment;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

import analytics.StatisticsHelper;
import utils.AppDirectories;
import utils.CommonUtil;
import utils.DialogHelper;
import utils.FBReaderHelper;
import utils.LoadingTask;

public class BookShelfFragment extends BaseFragment implements View.OnClickListener {

    RecyclerView recyclerView;
    LinearLayout deleteButton;
    BookShelfAdapter adapter;
    /**
     * The list the adapter shows; it is replaced by showShelves after each load and shrunk in
     * place by the delete methods.
     */
    ArrayList<BookShelf> shelves;
    FBReaderHelper fbReaderHelper;
    BookShelfOpenHelper openHelper;
    /**
     * The current background load; it is cancelled in onPause and before each new load, so at most
     * one load is kept.
     */
    LoadingTask loadTask;
    /**
     * Created in onViewCreated and shut down in onDestroyView, so each view instance gets its own
     * single worker thread.
     */
    Executor executor;
    /**
     * Handle for the book-info request; a running request is cancelled before a new one starts and
     * in onDestroy.
     */
    Network.Cancelable cancelable;
    /**
     * Tag under which the loading dialog for the book-info request is shown.
     */
    final String cancelableTag = "tag_cancelable";
    DialogHelper loadingDialog;

    /**
     * Both dialogs are first looked up by tag and dismissed, so a second tap never stacks a second
     * dialog.
     */
    MessageDialogFragment confirmDialog;
    MessageDialogFragment tipsDialog;

    /**
     * 1 is the reading shelf and 2 is the selection mode for deleting. Any other value, including
     * the default 0, leaves the delete button as laid out, and item taps then do nothing.
     */
    int type = 0;


    /**
     * The type goes into the arguments rather than straight into the field, so it is read back in
     * onCreate even when the system recreates the fragment.
     */
    public static BookShelfFragment newInstance(int type) {
        BookShelfFragment fragment = new BookShelfFragment();
        Bundle args = new Bundle();
        args.putInt("type_data_bundle", type);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Only the button visibility and the adapter layout are fixed from type when the view is
     * built; after that, this changes only how taps are handled. onCreate overwrites the value
     * whenever the arguments hold a type.
     */
    public void setType(int type) {
        this.type = type;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // newInstance passes the type as an argument; a fragment made without one keeps the type
        // given through setType.
        if (getArguments() != null) {
            type = getArguments().getInt("type_data_bundle", type);
        }
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_recyclerview_normal, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (RecyclerView) view.findViewById(R.id.list);
        deleteButton = (LinearLayout) view.findViewById(R.id.tv_del);
        // The executor must exist before onResume calls loadShelves; onViewCreated always runs
        // first, so creating it here is enough.
        initExecutor();
        initViews();
    }

    /**
     * task executor for load data in background
     */
    private void initExecutor() {
        executor = Executors.newSingleThreadExecutor();
    }

    private void initViews() {
        loadingDialog = new DialogHelper(getFragmentManager());
        deleteButton.setOnClickListener(this);

        // Values other than 1 and 2 leave the button visibility unchanged.
        if (type == 1) {
            //书架隐藏 删除按钮
            deleteButton.setVisibility(View.GONE);
        } else if (type == 2) {
            //删除 的时候 显示 底部按钮
            deleteButton.setVisibility(View.VISIBLE);
        }

        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 3);

        recyclerView.setLayoutManager(gridLayoutManager);

        adapter = new BookShelfAdapter();
        recyclerView.setAdapter(adapter);

        adapter.setLayoutType(type);

        // Long press is wired in every mode, so a single book can be deleted from the reading
        // shelf as well.
        adapter.setOnItemLongClickListener(new ResultListener<BookShelf>() {
            @Override
            public void onResult(BookShelf shelf) {
                if (shelf != null) {
                    showDeleteTips(shelf, getString(R.string.main_dlg_del_book_format, shelf.getName()));
                }
            }
        });
        adapter.setOnItemClickListener(new SelectListener<BookShelf>() {
            @Override
            public void onSelect(BookShelf shelf) {
                // Drops taps that come too quickly after the previous one, so a double tap cannot
                // open the same book twice.
                if (CommonUtil.isFastRepeatClick()) return;
                if (type == 1) {
                    if (shelf != null) {
                        StatisticsHelper.getInstance().trackChannelShared(shelf.getId(), 100004);
                        // A count of zero is what loadBookInfo stores for a book the server
                        // reports as withdrawn, so the tap offers deletion instead of opening it.
                        if (shelf.getLastDaysCount() == 0) {
                            showDeleteTips(shelf, getString(R.string.main_dlg_book_already_laid));
                        } else {
                            // uid is tracked only while a user is signed in.
                            Map<String, Object> map = new HashMap<>();
                            map.put("book_name", shelf.getName());
                            map.put("book_iid", shelf.getId());
                            User user = UserManager.getInstance().getUser();
                            if (user != null) {
                                map.put("uid", user.getUid());
                            }
                            Analytics.trackEvent(BaseApplication.getInstance(), "book_visit", map);
                            getFbReaderHelper().openBook(getActivity(), shelf.getId(), 100004);
                        }
                    }
                } else if (type == 2) {
                    // Matches by id rather than by reference and flips the flag on the list entry,
                    // then redraws only that cell. For example, tapping the third book while it is
                    // unselected sets it to selected and calls notifyItemChanged(2).
                    if (shelves != null) {
                        for (int i = 0; i < shelves.size(); i++) {
                            if (shelves.get(i).getId().equals(shelf.getId())) {
                                shelves.get(i).setSelect(!shelf.isSelect());
                                adapter.notifyItemChanged(i);
                                return;
                            }
                        }
                    }
                }
            }
        });
        loadBookInfo();
    }

    /**
     * Created lazily on first use and kept for the fragment's life.
     */
    private BookShelfOpenHelper getOpenHelper() {
        if (openHelper == null) {
            openHelper = new BookShelfOpenHelper();
        }
        return openHelper;
    }

    /**
     * Created lazily; onDestroy releases it and sets it to null, so a later use builds a fresh
     * one.
     */
    private FBReaderHelper getFbReaderHelper() {
        if (fbReaderHelper == null) {
            fbReaderHelper = new FBReaderHelper(getFragmentManager());
        }
        return fbReaderHelper;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (fbReaderHelper != null) {
            fbReaderHelper.release();
            fbReaderHelper = null;
        }
        // loadingDialog is set in initViews, and the pending book-info request is cancelled here
        // along with the reader helper release.
        loadingDialog.dismissLoading();
        if (cancelable != null && !cancelable.isCanceled()) {
            cancelable.cancel();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so progress changed while reading shows up when the user
        // returns to the shelf.
        loadShelves();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops any unfinished load while paused; the next onResume starts a new one.
        if (loadTask != null && !loadTask.isCancelled()) {
            loadTask.cancel(true);
            loadTask = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ((ExecutorService) executor).shutdown();
    }

    /**
     * load all of the books in local bookshelf
     */

    private void loadShelves() {
        // Cancels an earlier load that is still pending, so only the newest query delivers its
        // list.
        if (loadTask != null && !loadTask.isCancelled()) {
            loadTask.cancel(true);
            loadTask = null;
        }
        loadTask = new LoadingTask(getFragmentManager(), null) {
            @Override
            protected ArrayList<BookShelf> doInBackground(Object[] params) {
                return queryShelves(params);
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void onPostExecute(Object o) {
                // The background result arrives untyped and is handed to showShelves.
                showShelves((ArrayList<BookShelf>) o);
            }

            // Runs on the executor thread; showShelves assigns the shelves field on the UI thread.
            // It copies each book's reading progress from its BookLock, saves the updated rows,
            // then sorts newest update first. Any exception is printed, and whatever the list holds
            // at that point is returned.
            protected ArrayList<BookShelf> queryShelves(Object... params) {
                ArrayList<BookShelf> shelves = null;
                try {
                    shelves = (ArrayList<BookShelf>) getOpenHelper().loadAll();
                    for (BookShelf s : shelves) {
                        if (s != null) {
                            BookLock lock = new BookLock(s.getId());
                            long per = lock.getProgress();
                            s.setProgress((int) per);
                        }
                    }
                    getOpenHelper().insertOrReplaceInTx(shelves);
                    if (shelves != null && shelves.size() > 0) {
                        // The comparator calls compareTo on u2 against u1, which reverses the
                        // natural order: with update times 100 and 200, the book at 200 comes
                        // first.
                        Collections.sort(shelves, new Comparator() {
                            @Override
                            public int compare(Object o1, Object o2) {
                                BookShelf u1 = (BookShelf) o1;
                                BookShelf u2 = (BookShelf) o2;
                                int compared = compareByUpdateTime(u1, u2);
                                return compared;
                            }

                            public int compareByUpdateTime(BookShelf u1, BookShelf u2) {
                                return u2.getUpdatetime().compareTo(u1.getUpdatetime());
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return shelves;
            }

            // Binds the shelves field to the loaded list.
            protected void showShelves(ArrayList<BookShelf> is) {
                super.onPostExecute(is);
                // A null result, as returned when the query failed, keeps the previous list on
                // screen instead of clearing it.
                if (is != null) {
                    shelves = is;
                }
                adapter.setBookShelves(shelves);
                adapter.notifyDataSetChanged();
            }

        };
        loadTask.executeOnExecutor(executor, "");
    }

    private void showDeleteTips(final BookShelf shelf, String tipsMessage) {
        tipsDialog = (MessageDialogFragment) getFragmentManager().findFragmentByTag("TipsDialogFragment");
        if (tipsDialog != null) {
            tipsDialog.dismissAllowingStateLoss();
        }
        // For a book with zero days left, the dialog has no cancel button, because a null negative
        // label is passed. Dismissing it by other means still deletes the book through onCancel.
        boolean isDeleteNow = shelf.getLastDaysCount() == 0;
        tipsDialog = MessageDialogFragment.newInstance(getString(R.string.main_dlg_tips), tipsMessage, isDeleteNow ? null : getString(R.string.main_dlg_cancel), getString(R.string.main_dlg_del));
        tipsDialog.setButtonListener(new ConfirmDialogListener() {
            @Override
            public void onPositive(DialogFragment dialog) {
                deleteBook(shelf);
                tipsDialog.dismissAllowingStateLoss();
            }

            @Override
            public void onNegative(DialogFragment dialog) {
                tipsDialog.dismissAllowingStateLoss();
            }

            @Override
            public void onCancel() {
                if (isDeleteNow) {
                    deleteBook(shelf);
                }
            }
        });
        tipsDialog.show(getFragmentManager(), "TipsDialogFragment");

    }

    /**
     * Removes the book from each store in turn and redraws the grid at once. The file path comes
     * from AppDirectories, not from the stored path used in loadBookInfo.
     */
    private void deleteBook(BookShelf shelf) {
        BookCollectionManager.getInstance().bookCollection.deleteBook(shelf.getId(), false, false);
        getOpenHelper().delete(shelf);
        shelves.remove(shelf);
        adapter.notifyDataSetChanged();
        try {
            File file = new File(AppDirectories.getInstance().getBookShelfPath(shelf));
            if (file.exists() && file.isFile()) {
                file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * refresh cover images and remaining days of the shelved books from the server
     */
    private void loadBookInfo() {
        // Asks the server for current details of every shelved book. The request needs a signed-in
        // user with a company and at least one stored book; otherwise it returns before sending
        // anything.
        try {
            User user = UserManager.getInstance().getUser();
            if (user == null || TextUtils.isEmpty(user.getCompany())) return;
            // Cancels an older request that is still running, so only the newest response updates
            // the database.
            if (cancelable != null && !cancelable.isCanceled()) {
                cancelable.cancel();
            }
            try {
                JSONObject bookshelfJson = new JSONObject();
                JSONArray jsonArray = new JSONArray();
                List<BookShelf> shelves = getOpenHelper().loadAll();
                if (shelves == null || shelves.size() == 0) return;
                for (BookShelf s : shelves) {
                    jsonArray.put(s.getId());
                }
                // The request body is {"books": [ids], "company": value}.
                bookshelfJson.put("books", jsonArray);
                bookshelfJson.put("company", user.getCompany());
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
                    public void onSuccess(JSONObject response) {
                        loadingDialog.dismissLoading();
                        // A missing code reads as -1, and only 0 is treated as success, so any
                        // other response is ignored silently.
                        int code = response.optInt("code", -1);
                        if (code == 0) {
                            JSONArray data = response.optJSONArray("data");
                            if (data != null && data.length() > 0) {
                                for (int i = 0; i < data.length(); i++) {
                                    JSONObject shelfObject = data.optJSONObject(i);
                                    if (shelfObject != null) {
                                        try {
                                            String bookId = shelfObject.optString("book", "");
                                            if (!TextUtils.isEmpty(bookId)) {
                                                // Ids the server returns that are not in the local
                                                // database are skipped.
                                                BookShelf shelf = getOpenHelper().load(bookId);
                                                if (shelf != null) {
                                                    // An absent or empty cover keeps the image already
                                                    // stored.
                                                    String coverImage = shelfObject.optString("coverImage", null);
                                                    if (!TextUtils.isEmpty(coverImage)) {
                                                        shelf.setImage(coverImage);
                                                    }
                                                    // A missing referencedStatus counts as true, so only
                                                    // an explicit false marks the book withdrawn and
                                                    // deletes its file at shelf.getPath().
                                                    boolean referencedStatus = shelfObject.optBoolean("referencedStatus" , true);
                                                    if(!referencedStatus) {
                                                        //如果书已经下架
                                                        shelf.setLastDaysCount(0);
                                                        try {
                                                            File file = new File(shelf.getPath());
                                                            if (file.exists()) {
                                                                file.delete();
                                                            }
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }

                                                    }else{
                                                        // A missing lastDaysCount is stored as -1, which
                                                        // differs from the 0 that marks a withdrawn book.
                                                        int days = shelfObject.optInt("lastDaysCount" , -1);
                                                        shelf.setLastDaysCount(days);
                                                    }
                                                    // Each updated row is saved on its own, and the grid
                                                    // is redrawn once after the whole array is
                                                    // processed.
                                                    getOpenHelper().insertOrReplace(shelf);
                                                }


                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }

                    @Override
                    public void onError(NetworkError e) {
                        loadingDialog.dismissLoading();
                        // Each failure shows a different toast, depending on whether it was a
                        // server error, a timeout or anything else.
                        if (e instanceof NetworkServerError) {
                            CommonUtil.showToast(getActivity(), getString(R.string.main_net_server_err), 1000);
                        } else if (e instanceof NetworkTimeoutError) {
                            CommonUtil.showToast(getActivity(), getString(R.string.main_net_timeout), 1000);
                        } else {
                            CommonUtil.showToast(getActivity(), getString(R.string.main_net_connect_err), 1000);
                        }
                    }
                });
                // The loading dialog is shown after the request is issued and receives its handle;
                // both callbacks dismiss it.
                loadingDialog.showLoading(cancelableTag, null, cancelable);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // The delete button only opens the confirmation if at least one book is selected;
        // otherwise a short toast says nothing is selected.
        switch (v.getId()) {
            case R.id.tv_del:
                boolean selected = false;
                for (BookShelf shelf : shelves) {
                    if (shelf.isSelect()) {
                        selected = true;
                        break;
                    }
                }
                if (selected) {
                    showDeleteConfirm();
                } else {
                    CommonUtil.showToast(v.getContext(), "没有选中记录", 1000);
                }
                break;
        }
    }

    private void showDeleteConfirm() {
        confirmDialog = (MessageDialogFragment) getActivity().getSupportFragmentManager()
                .findFragmentByTag("tag_tips_vote");
        if (confirmDialog != null) {
            confirmDialog.dismissAllowingStateLoss();
        }
        confirmDialog = MessageDialogFragment.newInstance(getString(R.string.main_dlg_del_confirm),
                getString(R.string.main_delete_select_book), getString(R.string.main_dlg_cancel),
                getString(R.string.main_dlg_confirm), true);
        confirmDialog.setButtonListener(new ConfirmDialogListener() {
            @Override
            public void onPositive(DialogFragment dialog) {
                // The loop works on a copy because deleteBookSilently removes entries from
                // shelves, which cannot be changed while it is being iterated.
                ArrayList<BookShelf> tmp = new ArrayList<>();
                for (BookShelf shelf : shelves) {
                    tmp.add(shelf);
                }
                for (int i = 0; i < tmp.size(); i++) {
                    if (tmp.get(i).isSelect()) {
                        deleteBookSilently(tmp.get(i));
                    }
                }
                // The grid is redrawn once after the whole batch instead of after each deletion.
                adapter.notifyDataSetChanged();
                dialog.dismissAllowingStateLoss();
            }

            @Override
            public void onNegative(DialogFragment dialog) {
                dialog.dismissAllowingStateLoss();
            }

            @Override
            public void onCancel() {

            }
        });
        confirmDialog.show(getActivity().getSupportFragmentManager(), "tag_tips_vote");
    }

    /**
     * Same steps as deleteBook, except that it leaves refreshing the adapter to the caller so a
     * batch delete redraws only once.
     */
    private void deleteBookSilently(BookShelf shelf) {
        BookCollectionManager.getInstance().bookCollection.deleteBook(shelf.getId(), false, false);
        getOpenHelper().delete(shelf);
        shelves.remove(shelf);
        try {

            File file = new File(AppDirectories.getInstance().getBookShelfPath(shelf));
            if (file.exists() && file.isFile()) {
                file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
