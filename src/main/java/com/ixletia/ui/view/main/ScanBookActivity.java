/*
 * Shows books downloaded by scanning QR codes in a three-column grid, and lets the user open,
 * delete or add them by scanning a new code. Each time the screen resumes, the list is read from a
 * local DAO on a single-thread executor, and the result replaces the scanBooks field that
 * deleteBook later edits in place. The title-bar text button opens the QR scanner with request
 * code 9999. onActivityResult checks and decodes the scanned string, and loadBookInfo posts it to
 * the server and opens the detail screen on success. Only one book-info request and one loading
 * task are kept at a time: each is cancelled before a new one starts, the task also in onPause and
 * the request in onDestroy.
 */
package com.ixletia.ui.view.main;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixletia.R;
import com.ixletia.app.BaseActivity;
import com.ixletia.app.BaseApplication;
import com.ixletia.app.UserManager;
import com.ixletia.base.network.Network;
import com.ixletia.base.network.NetworkListener;
import com.ixletia.base.network.VolleyManager;
import com.ixletia.base.network.error.NetworkError;
import com.ixletia.base.network.error.NetworkServerError;
import com.ixletia.base.network.error.NetworkTimeoutError;
import com.ixletia.bean.BookObj;
import com.ixletia.db.sqlitehelper.MyScanBook;
import com.ixletia.db.sqlitehelper.ScanBookDao;
import com.ixletia.remote.UrlDeclaredJsonEntity;
import com.ixletia.store.UserPreferences;
import com.ixletia.ui.adapter.ScanBookAdapter;
import com.ixletia.ui.listener.ConfirmDialogListener;
import com.ixletia.ui.listener.ResultListener;
import com.ixletia.ui.listener.SelectListener;
import com.ixletia.ui.view.dialog.MessageDialogFragment;
import com.ixletia.ui.view.main.collection.BookCollectionManager;

import analytics.StatisticsHelper;

import greendao.robot.User;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import org.json.JSONObject;

import utils.AppDirectories;
import utils.CommonUtil;
import utils.DialogHelper;
import utils.FBReaderHelper;
import utils.LoadingTask;

public class ScanBookActivity extends BaseActivity implements View.OnClickListener{
    FBReaderHelper fbReaderHelper;
    ImageView  leftImageView, rightImageView;
    TextView titleView, rightTextView, tipsView;
    RecyclerView bookRecyclerView;
    GridLayoutManager gridLayoutManager;
    ScanBookAdapter bookListAdapter;
    /**
     * The list load currently in flight, or null after onPause cancels it; refreshBookList
     * replaces it on every resume.
     */
    LoadingTask loadTask;
    /**
     * A single thread, so list loads run one after another in submission order; it is shut down in
     * onDestroy.
     */
    Executor executor;
    /**
     * Null until the first load finishes, then the same list object the adapter shows, so removing
     * from it and notifying the adapter updates the grid.
     */
    ArrayList<MyScanBook> scanBooks;
    ScanBookDao scanBookDao;
    /**
     * The delete confirmation currently shown under the tag "AlertDialogFragment_scan_book".
     */
    MessageDialogFragment tipsDialog;
    DialogHelper requestManager;
    /**
     * The pending book-info request, kept so a new scan or onDestroy can cancel it.
     */
    Network.Cancelable bookInfoRequest = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_scan_book);
        initExecutor();
        requestManager = new DialogHelper(getSupportFragmentManager());

        titleView = findViewById(R.id.tv_title);
        rightTextView = findViewById(R.id.tv_right);
        tipsView = findViewById(R.id.tv_scan_tips);
        leftImageView = findViewById(R.id.iv_left);
        rightImageView = findViewById(R.id.iv_right);
        bookRecyclerView = findViewById(R.id.rv_list);

        rightImageView.setVisibility(View.GONE);
        rightTextView.setVisibility(View.VISIBLE);
        // The stock right image is hidden and replaced by a text button that starts a scan.
        rightTextView.setText(getString(R.string.main_scan));
        titleView.setText(getString(R.string.main_scan_resource_database));

        leftImageView.setOnClickListener(this);
        rightTextView.setOnClickListener(this);
        // Caps the title width at nine ems.
        titleView.setMaxEms(9);

        gridLayoutManager = new GridLayoutManager(this, 3);
        gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        bookRecyclerView.setLayoutManager(gridLayoutManager);
        bookListAdapter = new ScanBookAdapter();
        bookRecyclerView.setAdapter(bookListAdapter);
        // Sets the first visibility synchronously from the DAO so the empty-state tip is right
        // before the asynchronous load in onResume finishes; onDataLoaded applies the same rule
        // again.
        if (getScanBookDao(this).getAllBooks() != null && getScanBookDao(this).getAllBooks().size() > 0){
            tipsView.setVisibility(View.GONE);
            bookRecyclerView.setVisibility(View.VISIBLE);
        } else{
            tipsView.setVisibility(View.VISIBLE);
            bookRecyclerView.setVisibility(View.GONE);
        }

        // A long press asks before deleting, with the book name formatted into the prompt.
        bookListAdapter.setLongClickListener(new ResultListener<MyScanBook>() {
            @Override
            public void onResult(final MyScanBook myScanBook) {
                if (myScanBook != null) {
                    showDeleteConfirm(myScanBook, getString(R.string.main_dlg_del_book_format,
                            myScanBook.getName()));
                }
            }
        });

        // This path gives the user no choice: the dialog says the book's validity has expired and
        // asks them to scan again, and its only button deletes the book.
        bookListAdapter.setSelectionListener(new ScanBookAdapter.ScanBookSelectionListener() {
            @Override
            public void onItemSelected(final MyScanBook myScanBook) {
                if (myScanBook != null) {
                    new AlertDialog.Builder(ScanBookActivity.this)
                            .setMessage("该图书有效期已过，请重新扫码下载！").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            deleteBook(myScanBook);
                        }
                    }).show();
                }
            }
        });

        // A plain tap records a tracking event with the book id and then opens the local copy in
        // the reader by that id.
        bookListAdapter.setClickListener(new SelectListener<MyScanBook>() {
            @Override
            public void onSelect(MyScanBook myScanBook) {
                if (myScanBook != null) {
                    StatisticsHelper.getInstance().trackChannelShared(myScanBook.getId(), 100004);
                    getFbReaderHelper().openLocalBook(ScanBookActivity.this, myScanBook.getId());
                }
            }
        });

        setupOvertimeButton();
    }

    /**
     * A single-thread executor gives loads a fixed order, so a later refresh cannot be overtaken
     * by an earlier one on a second thread.
     */
    private void initExecutor() {
        executor = Executors.newSingleThreadExecutor();
    }

    /**
     * Created lazily on the first book open; onDestroy releases it and sets it to null.
     */
    private FBReaderHelper getFbReaderHelper() {
        if(fbReaderHelper == null) {
            fbReaderHelper = new FBReaderHelper(getSupportFragmentManager());
        }

        return  fbReaderHelper;
    }

    /**
     * 显示删除扫码下载书籍的确认对话框
     */
    private void showDeleteConfirm(final MyScanBook myScanBook, String tips) {
        // Any confirmation still attached under the same tag is dismissed first, so a second long
        // press replaces the dialog instead of stacking another.
        tipsDialog = (MessageDialogFragment) getSupportFragmentManager()
                .findFragmentByTag("AlertDialogFragment_scan_book");
        if (tipsDialog != null) {
            tipsDialog.dismissAllowingStateLoss();
        }
        tipsDialog = MessageDialogFragment.newInstance(getString(R.string.main_dlg_tips),
                tips, getString(R.string.main_dlg_cancel), getString(R.string.main_dlg_del));
        tipsDialog.setButtonListener(new ConfirmDialogListener() {
            @Override
            public void onNegative(DialogFragment fragment) {
                tipsDialog.dismissAllowingStateLoss();
            }

            @Override
            public void onPositive(DialogFragment fragment) {
                // The book is deleted before the dialog closes. Cancelling or dismissing the
                // dialog leaves the book untouched.
                deleteBook(myScanBook);
                tipsDialog.dismissAllowingStateLoss();
            }

            @Override
            public void onCancel() {
            }
        });

        tipsDialog.show(getSupportFragmentManager(), "AlertDialogFragment_scan_book");
    }

    /**
     * Lazy and cached, so the context is used only on the first call and later calls return the
     * same DAO whatever context they pass.
     */
    private ScanBookDao getScanBookDao(Context context) {
        if (scanBookDao == null) {
            scanBookDao = new ScanBookDao(context);
        }

        return scanBookDao;
    }

    /**
     * Removes the book from storage first, then from the grid, and deletes the downloaded file
     * last. A file failure is only logged and does not undo the earlier removals.
     */
    private void deleteBook(MyScanBook myScanBook) {
        //同时删除数据库中collection写的SQLite记录
        BookCollectionManager.getInstance().bookCollection.deleteBook(myScanBook.getId(), false, false);
        getScanBookDao(this).deleteBook(myScanBook);
        scanBooks.remove(myScanBook);
        bookListAdapter.notifyDataSetChanged();

        try {
            File mfile = new File(AppDirectories.getInstance().getScanBookFile(myScanBook));
            // Only an existing regular file is deleted, so a missing file or a directory at that
            // path is left alone.
            if (mfile.exists() && mfile.isFile()){
                mfile.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {
        if (v == leftImageView) {
            onBackPressed();
        } else if (v == rightTextView) {
            // Request code 9999 is the only one onActivityResult acts on. The detail screen's code
            // 0 is ignored there.
            startActivityForResult(new Intent(ScanBookActivity.this, ScanQRCodeActivity.class), 9999);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled scan that returns no intent, or no extras, does nothing. result_type 1
        // carries the decoded text and 2 means the code could not be read.
        if (requestCode == 9999 && data != null) {
            Bundle bundle = data.getExtras();
            if (bundle == null) {
                return;
            }
            if (bundle.getInt("result_type") == 1) {
                String result = bundle.getString("result_string");
                // The regex guarantees exactly one ';' and two '=' with word characters between
                // them, so the indexOf and lastIndexOf cuts below are always in range.
                if (isValidScanResult(result)){
                    String dbCompany = "", bookuid = "";
                    int f = result.indexOf("=");
                    final String first = result.substring(0, f);
                    // For "bookid=123;bagid=ab5", first is "bookid" and last is "bagid", so
                    // bookuid becomes "123" and dbCompany "ab5".
                    final String last = result.substring(result.indexOf(";") + 1, result.lastIndexOf("="));

                    if (first.equals("bookid")){
                        bookuid = result.substring(result.indexOf("=") + 1, result.indexOf(";"));
                    }else if (first.equals("bagid")){
                        dbCompany = result.substring(result.indexOf("=") + 1, result.indexOf(";"));
                    }

                    if (last.equals("bookid")){
                        bookuid = result.substring(result.lastIndexOf("=") + 1);
                    }else if (last.equals("bagid")){
                        dbCompany = result.substring(result.lastIndexOf("=") + 1);
                    }

                    // The regex also accepts the same key twice, such as "bookid=1;bookid=2". Then
                    // one id stays empty and this branch shows the no-book toast.
                    if (bookuid.equals("") || dbCompany.equals("")) {
                        CommonUtil.showToast(this, getString(R.string.main_scan_result_no_book), 1000);
                        return;
                    }

                    // Each digit d becomes 9-d and letters and underscores are kept, then the
                    // whole string is reversed: "123" becomes "876" and then "678".
                    char[] bid = bookuid.toCharArray();
                    for (int i = 0; i < bid.length; i++) {
                        if (bid[i] >= '0' && bid[i] <= '9') {
                            bid[i] = (char)('9' - bid[i] + '0');
                        }
                    }
                    String convertbookid = String.valueOf(bid);
                    //反转字符串
                    String revertedbookid = new StringBuffer(convertbookid).reverse().toString();


                    // The bag id gets the same digit swap and reversal: "ab5" becomes "ab4" and
                    // then "4ba".
                    char[] cpid = dbCompany.toCharArray();
                    for (int i = 0; i < cpid.length; i++) {
                        if (cpid[i] >= '0' && cpid[i] <= '9') {
                            cpid[i] = (char) ('9' - cpid[i] + '0');
                        }
                    }
                    String convertCompanyId = String.valueOf(cpid);
                    String revertedCompanyId = new StringBuffer(convertCompanyId).reverse().toString();
                    // The argument order matches loadBookInfo(dbCompany, bookuid).
                    loadBookInfo(revertedCompanyId, revertedbookid);
                }else {
                    CommonUtil.showToast(this, getString(R.string.main_scan_result_no_book), 1000);
                }

            } else if (bundle.getInt("result_type") == 2) {
                CommonUtil.showToast(this, getString(R.string.main_resolve_QR_failed), 1);
            }
        }
    }

    /**
     * A null input makes Pattern.matcher throw; the exception is caught and the method returns
     * false. The {1,} quantifiers reject empty values.
     */
    public static boolean isValidScanResult(String scanResult) {
        boolean isRight = false;
        try {
            String regex = "^(bookid=|bagid=)[a-z0-9A-Z_]{1,};(bagid=|bookid=)[a-z0-9A-Z_]{1,}$";
            Pattern p = Pattern.compile(regex);
            isRight = p.matcher(scanResult).matches();
        } catch (Exception e) {
        }
        return isRight;
    }

    public void loadBookInfo(String dbCompany, String bookuid) {
        User user = UserManager.getInstance().getUser();
        // With no signed-in user, or a user without a company, the scan is dropped silently with
        // no toast.
        if (user == null || TextUtils.isEmpty(user.getCompany())){
            return;
        }

        // 取消之前的图书信息请求
        if (bookInfoRequest != null && !bookInfoRequest.isCanceled()) {
            bookInfoRequest.cancel();
        }

        try {
            // build parmeters
            final JSONObject bookJSONObject = new JSONObject();
            String company = user.getCompany();
            bookJSONObject.put("company", company);
            bookJSONObject.put("dbCompany", dbCompany);
            bookJSONObject.put("bookuid", bookuid);

            // The request carries the user's company plus the two decoded ids in the entity's
            // jsonObject field and is sent as a JSON POST to the endpoint key returned by host().
            UrlDeclaredJsonEntity bookInfoEntity = new UrlDeclaredJsonEntity() {
                JSONObject jsonObject = bookJSONObject;

                @Override
                public String host() {
                    return "scan_dbc_category_book_info";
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

            bookInfoRequest = Network.getInstance().connect(bookInfoEntity, new NetworkListener.JsonListener() {
                @Override
                public void onSuccess(JSONObject response) {
                    requestManager.dismissLoading();
                    String msg = response.optString("message");
                    try {
                        // A missing code defaults to -1, so a reply without one is treated as a
                        // failure. Only code 0 is a success.
                        int cod = response.optInt("code", -1);
                        if (cod == 0) {
                            BookObj bookObj = VolleyManager.sGson.fromJson(response.optString("data"), BookObj.class);
                            // A null parse result leaves the user on this screen with no message.
                            // The detail screen is started with request code 0, which
                            // onActivityResult ignores.
                            if (bookObj != null) {
                                Intent intent = new Intent();
                                intent.setClass(ScanBookActivity.this, ScanBookDetailActivity.class);
                                intent.putExtra("action_book_info", bookObj);
                                startActivityForResult(intent, 0);
                            }
                        } else {
                            // The server's message is preferred and the generic network-failure
                            // text is used only when it is empty.
                            msg = (TextUtils.isEmpty(msg)) ? getString(R.string.main_net_fail) : msg;
                            CommonUtil.showToast(ScanBookActivity.this, msg, 1000);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        CommonUtil.showToast(getActivity(), getString(R.string.main_net_operate_exception), 1000);
                    }
                }

                @Override
                public void onError(NetworkError error) {
                    requestManager.dismissLoading();
                    // Server errors and timeouts get their own messages, and every other
                    // NetworkError falls through to the connection-error text.
                    if (error instanceof NetworkServerError) {
                        CommonUtil.showToast(getActivity(), getString(R.string.main_net_server_err), 1000);
                    } else if (error instanceof NetworkTimeoutError) {
                        CommonUtil.showToast(getActivity(), getString(R.string.main_net_timeout), 1000);
                    } else {
                        CommonUtil.showToast(getActivity(), getString(R.string.main_net_connect_err), 1000);
                    }
                }
            });
            // The loading dialog is shown after connect returns, because it needs the request
            // handle it is tied to.
            requestManager.showLoading("tag_cancelable_scan_book", null, bookInfoRequest);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list is reloaded on each resume, so deletions or downloads made on other screens,
        // such as the detail screen, appear when the user returns.
        refreshBookList();
        refreshOvertimeTag();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The load is abandoned when the screen leaves the foreground; onResume starts a fresh
        // one.
        if (loadTask != null && !loadTask.isCancelled()) {
            loadTask.cancel(true);
            loadTask = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Teardown dismisses the dialog, cancels the network call, stops the executor and frees
        // the reader, so no callback touches views after destruction.
        requestManager.dismissLoading();
        if (bookInfoRequest != null && !bookInfoRequest.isCanceled()) {
            bookInfoRequest.cancel();
        }

        if (executor instanceof ExecutorService) {
            ((ExecutorService) executor).shutdown();
        }

        if (fbReaderHelper != null) {
            fbReaderHelper.release();
            fbReaderHelper = null;
        }
    }

    private void refreshBookList() {
        // Any earlier load is cancelled before a new one is created, so loadTask always refers to
        // the most recent load.
        if (loadTask != null && !loadTask.isCancelled()) {
            loadTask.cancel(true);
            loadTask = null;
        }
        loadTask = new LoadingTask(getSupportFragmentManager(), null) {
            @Override
            protected Object doInBackground(Object[] params) {
                return loadScanBooks(params);
            }

            @Override
            protected void onPostExecute(Object o) {
                onDataLoaded((ArrayList<MyScanBook>) o);
            }

            // This runs on the single-thread executor and fills a local list, leaving the
            // activity's scanBooks field to the UI thread. The sort puts the newest update time
            // first. Any exception is swallowed, and whatever scanBooks holds at that point is returned.
            protected ArrayList<MyScanBook> loadScanBooks(Object... params) {
                ArrayList<MyScanBook> scanBooks = null;
                try {
                    scanBooks = getScanBookDao(ScanBookActivity.this).getAllBooks();
                    getScanBookDao(ScanBookActivity.this).updateBooks(scanBooks);
                    if (scanBooks != null && scanBooks.size() > 0) {
                        // o2 is compared to o1, reversing natural order, so the newest update time
                        // comes first.
                        Collections.sort(scanBooks, new Comparator() {
                            @Override
                            public int compare(Object o1, Object o2) {
                                return compareByUpdateTime((MyScanBook) o1, (MyScanBook) o2);
                            }

                            public int compareByUpdateTime(MyScanBook o1, MyScanBook o2) {
                                return o2.getUpdatetime().compareTo(o1.getUpdatetime());
                            }
                        });
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return scanBooks;
            }

            // This assigns the activity field from the parameter and then reads the field. Both
            // refer to the same list returned by loadScanBooks. super.onPostExecute is reached only
            // through here, because onPostExecute itself is overridden.
            protected void onDataLoaded(ArrayList<MyScanBook> scanBooks) {
                super.onPostExecute(scanBooks);
                ScanBookActivity.this.scanBooks = scanBooks;
                bookListAdapter.setItems(ScanBookActivity.this.scanBooks);
                bookListAdapter.notifyDataSetChanged();

                if (ScanBookActivity.this.scanBooks != null && ScanBookActivity.this.scanBooks.size() > 0){
                    tipsView.setVisibility(View.GONE);
                    bookRecyclerView.setVisibility(View.VISIBLE);
                } else{
                    tipsView.setVisibility(View.VISIBLE);
                    bookRecyclerView.setVisibility(View.GONE);
                }
            }
        };
        // The empty-string argument reaches doInBackground as params, which loadScanBooks does not
        // read.
        loadTask.executeOnExecutor(executor, "");
    }

    private void refreshOvertimeTag() {
        RelativeLayout rlOverTimeTag = findViewById(R.id.rv_overtimeTag);
        if(rlOverTimeTag == null) {
            return;
        }

        // The flag is cleared right after it is read, so the tag appears on one resume only and is
        // hidden on the next unless something sets the flag again.
        if(UserPreferences.getScanbookOvertimeTag(this.getActivity())) {
            UserPreferences.setScanbookOvertimeTag(BaseApplication.getInstance(), false);
            rlOverTimeTag.setVisibility(View.VISIBLE);
        } else {
            rlOverTimeTag.setVisibility(View.GONE);
        }
    }

    private void setupOvertimeButton() {
        ImageButton ibTag = findViewById(R.id.btn_overTimeTag);
        // The layout may lack this button, in which case no handler is set.
        if(ibTag == null) {
            return;
        }

        ibTag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the flag and refreshing hides the tag at once, since refreshOvertimeTag
                // now reads false.
                UserPreferences.setScanbookOvertimeTag(BaseApplication.getInstance(), false);
                refreshOvertimeTag();
            }
        });
    }

}
