/*
 * Shows a small status image in the top-left corner of a popup panel, telling whether the current
 * page overlaps an assigned reading range and whether that part has been read. It also pops a
 * one-time completion dialog. createControlPanel builds the window and image once per activity,
 * show_ builds and then evaluates, and update re-evaluates only while the window is visible.
 * setupReadingState reads the assigned ranges, total assigned text count, read ranges and toast
 * flag from the book collection for the book id held statically in FBReaderApp. It compares them
 * with the page's start and end cursors and picks one of three states.
 */
package org.geometerplus.android.fbreader.panel;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.abag.R;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.geometerplus.android.fbreader.FBReader;
import org.geometerplus.fbreader.book.BookTextPositionQuota;
import org.geometerplus.fbreader.bookmodel.TOCTree;
import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.fbreader.fbreader.FBView;
import org.geometerplus.zlibrary.text.view.ZLTextFixedPosition;
import org.geometerplus.zlibrary.text.view.ZLTextPosition;
import org.geometerplus.zlibrary.text.view.ZLTextWordCursor;

public class ReadingStatePanel extends PopupPanel {
    public final static String ID = "ReadingStatePopup";
    /**
     * Completion dialog, kept so that a second one is not opened while it is still showing.
     */
    Dialog dialog;

    // 成员变量
    private ImageView mImageView;

    // 作业文字总数
    private long missionTextNumber = -1;

    // 书籍id
    private long bookId = -1;

    public ReadingStatePanel(FBReaderApp fbReader) {
        super(fbReader);
    }

    /**
     * Returns early when a window already exists for this same activity, so repeated calls from
     * show_ do not add a second panel; a new activity gets a fresh window.
     */
    public void createControlPanel(FBReader activity, RelativeLayout root) {
        if ((myWindow != null) && (activity == myWindow.getContext())) {
            return;
        }

        final LayoutInflater inflater = activity.getLayoutInflater();
        final View layout = inflater.inflate(R.layout.popup_panel, root, false);
        myWindow = (SimplePopupWindow) layout.findViewById(R.id.panel);
        root.addView(layout);

        // 初始化作业状态图片
        mImageView = new ImageView(root.getContext());
        mImageView.setBackgroundResource(R.drawable.reading_state_read);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Offsets the image 15dp from the top and left of the popup window.
        int dp15 = root.getContext().getResources().getDimensionPixelOffset(R.dimen.afc_15dp);
        lp.setMargins(dp15, dp15, 0, 0);
        myWindow.addView(mImageView, lp);

        // Starts hidden; setupReadingState makes it visible only for the READ or UNREAD states.
        mImageView.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void update() {
        // Skips the evaluation while the panel is hidden.
        if (myWindow != null && myWindow.getVisibility() == View.VISIBLE) {
            setupReadingState();
        }
    }

    /**
     * 设置阅读的状态
     *
     */
    private void setupReadingState() {
        try {
            // Does nothing until the book model has a table of contents, and returns for books the
            // collection does not mark as a task, leaving the image as it was.
            if (getReader() != null && getReader().Model != null && getReader().Model.TOCTree != null
                    && getReader().Model.TOCTree.subtrees() != null) {
                final String bookIdServer = FBReaderApp.bookIdServer;
                if (!getReader().Collection.isTask(bookIdServer)) {
                    return;
                }
                // 是否显示完成吐司
                boolean isShowToast = getReader().Collection.isToastShown(bookIdServer);
                // 作业的状态
                MissionReadingState missionReadingState = MissionReadingState.NORMAL;
                // 作业的文字
                bookMissionTextPositionQuotas = getReader().Collection.getBookMissionQuota(bookIdServer);
                // 作业文字总数
                missionTextNumber = getReader().Collection.getTextsNumber(bookIdServer);
                // 获取已读部分列表
                List<BookTextPositionQuota> readBookQuota = getReader().Collection.getReadBookQuota(bookIdServer);
                // Sorted so the read ranges are scanned in their natural order, because the second
                // loop below stops at the first range that holds the page start.
                Collections.sort(readBookQuota);
                // 书籍第一目录的段落index
                int firstCatalogIndex = 0;
                TOCTree firstCatalog = null;
                Iterator<TOCTree> iterator = getReader().Model.TOCTree.subtrees().iterator();
                if (iterator.hasNext()) {
                    firstCatalog = iterator.next();
                }
                // The paragraph index of the first top-level TOC entry splits read ranges into
                // those checked by text position and those checked by linear index; it stays 0
                // when there is no entry or the first entry has no reference.
                if (firstCatalog != null && firstCatalog.getReference() != null) {
                    firstCatalogIndex = firstCatalog.getReference().ParagraphIndex;
                }

                FBView fbView = getReader().getTextView();
                // 页面的左右起点
                ZLTextWordCursor curPageStart = fbView.getStartCursor();
                // 页面的左右位置
                ZLTextWordCursor curPageEnd = fbView.getEndCursor();
                // The page counts as inside a range when it starts in [start, end) and ends at or
                // before end, or when its end falls in (start, end]; any such range makes the
                // state UNREAD, which the read check below may raise to READ.
                for (BookTextPositionQuota mBookPositionQuota : bookMissionTextPositionQuotas) {
                    // 当前页面与作业范围有交集
                    if ((curPageStart.compareTo(mBookPositionQuota.startZLTextPosition) >= 0
                            && curPageStart.compareTo(mBookPositionQuota.endZLTextPosition) < 0
                            && curPageEnd.compareTo(mBookPositionQuota.endZLTextPosition) <= 0)
                            || (curPageEnd.compareTo(mBookPositionQuota.startZLTextPosition) > 0 && curPageEnd
                            .compareTo(mBookPositionQuota.endZLTextPosition) <= 0)) {
                        missionReadingState = MissionReadingState.UNREAD;
                        break;
                    }
                }

                // 已读全书的字数
                long readPageTextNumber = 0;
                // 计算已读全书的字数
                for (BookTextPositionQuota readBookTextQuota : readBookQuota) {
                    // Read text is summed only while the completion toast has not been shown, so
                    // afterwards readPageTextNumber stays 0; zero or negative spans are ignored,
                    // and a range 100..450 adds 350.
                    if (!isShowToast) {
                        int quota = readBookTextQuota.endTextPositionInBook - readBookTextQuota.startTextPositionInBook;
                        if (quota > 0) {
                            readPageTextNumber += quota;

                        }
                    }
                }

                // 比较目录
                // 先转变Page到下标
                int curPageStartIndex = -1;
                int curPageEndIndex = -1;
                // Tests only run when the page overlaps an assigned range, otherwise every
                // iteration continues and the state stays NORMAL; ranges whose end index is 0 are
                // skipped.
                loop: for (BookTextPositionQuota readBookTextQuota : readBookQuota) {
                    // 跳过全0
                    if (readBookTextQuota.endTextPositionInBook == 0 || missionReadingState != MissionReadingState.UNREAD) {
                        continue;
                    }

                    // Ranges ending past the first TOC paragraph are compared by text positions:
                    // the page must start at or after the range start and end at or before the
                    // range end, else the next range is tried.
                    if (readBookTextQuota.endZLTextPosition != null
                            && isAfterDirectory(firstCatalogIndex, readBookTextQuota.endZLTextPosition)) {
                        boolean isUnderCatalog = curPageStart.compareTo(readBookTextQuota.startZLTextPosition) < 0 ? false
                                : true;
                        isUnderCatalog = isUnderCatalog
                                && (curPageEnd.compareTo(readBookTextQuota.endZLTextPosition) > 0 ? false : true);
                        if (isUnderCatalog) {
                            missionReadingState = MissionReadingState.READ;
                            break loop;
                        } else {
                            continue loop;
                        }
                    } else {
                        // Page cursors are turned into linear text indices once, lazily, only when
                        // a range ending before the first TOC paragraph is met.
                        if (curPageStartIndex == -1) {
                            curPageStartIndex = FBReaderApp.traverseTextPositionToIndex(
                                    getReader().Model.getTextModel(), curPageStart);
                            curPageEndIndex = FBReaderApp.traverseTextPositionToIndex(getReader().Model.getTextModel(),
                                    curPageEnd);
                        }

                        // The page start must lie within [start, end] of the range; if not, the
                        // next range is tried.
                        boolean isUnderRange = curPageStartIndex < readBookTextQuota.startTextPositionInBook ? false
                                : true;
                        isUnderRange = isUnderRange
                                && (curPageStartIndex > readBookTextQuota.endTextPositionInBook ? false : true);
                        if (!isUnderRange) {
                            continue loop;
                        }

                        // Once the page start falls in this range the loop ends: READ if the page
                        // end is also at or before the range end, else UNREAD stays; with range
                        // 100..500, page 120..480 is READ and page 120..520 stays UNREAD.
                        isUnderRange = curPageEndIndex > readBookTextQuota.endTextPositionInBook ? false : true;
                        if (isUnderRange) {
                            missionReadingState = MissionReadingState.READ;
                        }
                        break loop;
                    }
                }

                // 设置作业阅读状态图片
                switch (missionReadingState) {
                    case UNREAD: {
                        mImageView.setVisibility(View.VISIBLE);
                        mImageView.setBackgroundResource(R.drawable.reading_state_unread);
                    }
                        break;
                    case READ: {
                        mImageView.setVisibility(View.VISIBLE);
                        mImageView.setBackgroundResource(R.drawable.reading_state_read);
                    }
                        break;
                    case NORMAL: {
                        mImageView.setVisibility(View.INVISIBLE);
                    }
                        break;
                }

                // The flag is stored before the dialog is shown so later updates skip this check;
                // with 1000 assigned characters, read spans of 600 and 450 sum to 1050 and trigger
                // it.
                if (!isShowToast && missionTextNumber > 0 && readPageTextNumber >= missionTextNumber) {
                    getReader().Collection.setShowToast(bookIdServer, true);
                    showFinishToast();
                }
            }
        } catch (Exception e) {
            // Any exception is only printed, leaving the image in whatever state it had before.
            e.printStackTrace();
        }
    }

    /**
     * 提示作业完成
     */
    private void showFinishToast() {
        // Creates a new dialog only when none is showing, so repeated updates while it is open do
        // not stack dialogs.
        if (dialog == null || !dialog.isShowing()) {
            dialog = new Dialog(myActivity, R.style.FBReader_Transparent);
            dialog.setContentView(R.layout.toast_book_mission_finish);
            dialog.setCancelable(true);

            View ok = dialog.findViewById(R.id.ok);
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.cancel();
                }
            });
            dialog.show();
        }
    }

    /**
     * 判断是否在目录之后
     *
     * @param catalogFirstIndex 在章节最前面
     */
    private boolean isAfterDirectory(int catalogFirstIndex, ZLTextPosition endZLTextPosition) {

        // Compares against the very start of that paragraph, so an end position exactly at
        // (catalogFirstIndex, 0, 0) is not after it, while any later position is.
        ZLTextPosition catalogFirst = new ZLTextFixedPosition(catalogFirstIndex, 0, 0);
        if (endZLTextPosition.compareTo(catalogFirst) > 0) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void show_() {
        // createControlPanel returns at once when a window already exists for this activity, so
        // calling it on each show is cheap.
        if (myActivity != null) {
            createControlPanel(myActivity, myRoot);
        }
        if (myWindow != null) {
            myWindow.show();
            // Evaluated directly rather than through update(), because show() only posts the
            // visibility change and update's visibility check could still fail here.
            setupReadingState();
        }
    }

    @Override
    protected void hide_() {
        if (myWindow != null) {
            myWindow.hide();
        }
    }

    @Override
    public String getId() {
        return ID;
    }

    /**
     * 作业的部分
     */
    private List<BookTextPositionQuota> bookMissionTextPositionQuotas;

    /**
     * 作业的状态
     *
     */
    enum MissionReadingState {
        // 未阅读
        UNREAD,
        // 阅读
        READ,
        // 未显示
        NORMAL,
    }
}
