package com.ixletia.ui.view.main;

import static com.ixletia.testing.JobTestSupport.*;
import static com.ixletia.ui.view.main.BookJobsTest.next;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import backend.BackendStandIn;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.ixletia.R;
import com.ixletia.base.network.VolleyManager;
import com.ixletia.bean.BookObj;
import com.ixletia.db.sqlitehelper.ScanBookDao;
import com.uuzuche.lib_zxing.activity.CaptureFragment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.geometerplus.android.fbreader.FBReader;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The scanned-book library: scan a code, download the book it names, read it; the 15-day limit. */
@RunWith(RobolectricTestRunner.class)
public class ScanBookJobsTest {
    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    private BackendStandIn backend;
    private String bookJson;

    @Before
    public void setUp() throws Exception {
        backend = startBackend(data.getRoot());
        signIn("u1", "c1", "g1", false);
        // Sent before any screen is built, so every screen created later starts after the
        // connectivity change has been announced.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        bindDownloadService();
        new File(data.getRoot(), "files").mkdirs();
        Files.write(new File(data.getRoot(), "files/s1.txt").toPath(), BookJobsTest.TEXT.getBytes(StandardCharsets.UTF_8));
        String url = new java.net.URL(new java.net.URL(com.ixletia.base.network.UrlConfiguration.getElementByName("login_url")), "/files/s1.txt").toString();
        // The same JSON is served as the book-info data and, in the expiry test, parsed into the
        // BookObj stored locally, so both refer to id s1 and one file path.
        bookJson = "{\"id\":\"s1\",\"name\":\"红色家书\",\"author\":\"编写组\",\"instruction\":\"家书选读\",\"file\":\"" + url + "\"}";
        serve(data.getRoot(), "scan_dbc_category_book_info", "{\"code\":0,\"data\":" + bookJson + "}");
        serve(data.getRoot(), "db_docking_download_success_url", "{\"code\":0}");
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** Scans the code as the camera would see it and hands the scanner's result back to the library. */
    private static void scan(ScanBookActivity library, String text) throws Exception {
        library.findViewById(R.id.tv_right).performClick();
        ScanQRCodeActivity scanner = next(library, ScanQRCodeActivity.class).get();
        // The 200 by 200 module matrix is painted one pixel per cell, set bits black and clear
        // bits white, giving a frame the capture fragment can decode as if the camera had seen it.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        Bitmap frame = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                frame.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        ((CaptureFragment) scanner.getSupportFragmentManager().findFragmentById(R.id.fl_my_container)).analyzeFrame(frame);
        // A finishing scanner shows the frame was handled and a result set before the library is
        // given that result.
        assertTrue(scanner.isFinishing());
        // Robolectric does not deliver activity results by itself, so the library's own request
        // intent, the scanner's result code and its result intent are passed through
        // receiveResult, as onActivityResult would receive them.
        shadowOf(library).receiveResult(shadowOf(library).getNextStartedActivityForResult().intent,
                shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
    }

    @Test
    public void scanDownloadsTheBookAndReadsIt() throws Exception {
        ScanBookActivity library = Robolectric.buildActivity(ScanBookActivity.class).setup().get();
        assertTrue(library.findViewById(R.id.tv_scan_tips).isShown());
        View scan = library.findViewById(R.id.tv_right);
        // The scan button must become visible and sit right of the back icon, its left edge at or
        // past the icon's right edge.
        assertTrue(idleUntil(() -> seen(scan)) && scan.getLeft() >= library.findViewById(R.id.iv_left).getRight());
        scan(library, "bookid=120;bagid=a3");
        ScanBookDetailActivity detail = next(library, ScanBookDetailActivity.class).get();
        assertNotNull(request(backend, "POST /scan_dbc_category_book_info {\"company\":\"c1\",\"dbCompany\":\"6a\",\"bookuid\":\"978\"}"));
        assertNotNull(shownText(detail, "家书选读"));

        TextView button = detail.findViewById(R.id.btn_book_state);
        button.performClick();
        // The first click starts the download; the label switching to the read status shows the
        // download has finished.
        assertTrue(runUntil(() -> detail.getString(R.string.main_book_detail_status_read).equals(button.getText().toString())));
        // The download report is a separate GET named by the book id, waited for after the label
        // changes.
        assertTrue(idleUntil(() -> request(backend, "GET /db_docking_download_success_url/s1") != null));
        // With the file on disk, the same button now opens the reader on the book's text.
        button.performClick();
        assertNotNull(shownText(next(detail, FBReader.class).get(), "学习党章，遵守党章。"));

        // A fresh library screen reads the saved book from local storage and shows its full
        // fifteen days of validity.
        ScanBookActivity again = Robolectric.buildActivity(ScanBookActivity.class).setup().get();
        assertNotNull(shownText(again, "红色家书"));
        assertNotNull(shownText(again, "剩余有效期15天"));
    }

    @Test
    public void aDownloadedBookIsReportedWithItsLoadingDialogShown() throws Exception {
        ScanBookActivity library = Robolectric.buildActivity(ScanBookActivity.class).setup().get();
        scan(library, "bookid=120;bagid=a3");
        ScanBookDetailActivity detail = next(library, ScanBookDetailActivity.class).get();
        assertNotNull(shownText(detail, "家书选读"));
        // the loading dialog's show fails (and is only printed) when the report runs off the screen's thread
        java.io.ByteArrayOutputStream printed = new java.io.ByteArrayOutputStream();
        // The real error stream is kept so the finally block restores it whatever happens inside,
        // leaving later tests printing normally.
        java.io.PrintStream err = System.err;
        System.setErr(new java.io.PrintStream(printed, true));
        try {
            detail.findViewById(R.id.btn_book_state).performClick();
            assertTrue(runUntil(() -> request(backend, "GET /db_docking_download_success_url/s1") != null));
        } finally {
            System.setErr(err);
        }
        // The captured output doubles as the assertion message, so a failure shows what was
        // printed.
        assertFalse(printed.toString(), printed.toString().contains("Must be called from main thread"));
    }

    @Test
    public void aCodeThatNamesNoBookIsRefused() throws Exception {
        ScanBookActivity library = Robolectric.buildActivity(ScanBookActivity.class).setup().get();
        // Two bookid keys with no bagid, and then a plain link, are each refused with the same
        // toast.
        scan(library, "bookid=12;bookid=34");
        assertEquals(library.getString(R.string.main_scan_result_no_book), toastText());
        scan(library, "http://example.com/book");
        assertEquals(library.getString(R.string.main_scan_result_no_book), toastText());
        // Neither refused code leads to a book-info POST.
        assertNull(request(backend, "POST /scan_dbc_category_book_info"));
    }

    @Test
    public void aBookTheServerRefusesShowsItsMessage() throws Exception {
        // Replaces the setUp answer with a refusal whose message must come back as a toast.
        serve(data.getRoot(), "scan_dbc_category_book_info", "{\"code\":1,\"message\":\"该书已下架\"}");
        ScanBookActivity library = Robolectric.buildActivity(ScanBookActivity.class).setup().get();
        scan(library, "bookid=120;bagid=a3");
        assertTrue(idleUntil(() -> "该书已下架".equals(toastText())));
    }

    @Test
    public void aBookScannedOver15DaysAgoIsDeletedInsteadOfOpened() throws Exception {
        // Stores the book in the local table and writes its file where the app looks for it, as a
        // finished download would leave them.
        new ScanBookDao(RuntimeEnvironment.getApplication()).saveBook(VolleyManager.sGson.fromJson(bookJson, BookObj.class));
        File file = new File(utils.AppDirectories.getInstance().getScanBookFilePath(VolleyManager.sGson.fromJson(bookJson, BookObj.class)));
        Files.write(file.toPath(), BookJobsTest.TEXT.getBytes(StandardCharsets.UTF_8));
        // Backdating by 16 × 24 × 3600 × 1000 = 1,382,400,000 ms, computed in long arithmetic,
        // puts the file a day past the fifteen-day limit, so the list shows zero days left.
        file.setLastModified(System.currentTimeMillis() - 16L * 24 * 3600 * 1000);
        ScanBookActivity library = Robolectric.buildActivity(ScanBookActivity.class).setup().get();
        assertNotNull(shownText(library, "剩余有效期0天"));
        rowOf(shownText(library, "红色家书")).performClick();
        // An expired row starts no activity and shows a dialog asking for a new scan instead.
        assertNull(shadowOf(library).getNextStartedActivity());
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("该图书有效期已过，请重新扫码下载！", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the work posted by the positive button run before the table
        // and the file are checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(new ScanBookDao(RuntimeEnvironment.getApplication()).getAllBooks().isEmpty());
        assertFalse(file.exists());
    }
}
