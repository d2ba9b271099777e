/*
 * Shows a bookmark's text in a popup panel inflated into the reader's root layout, and hides it on
 * a tap. setBookmark stores the bookmark and a coordinate pair, and createControlPanel builds the
 * views once per activity from that stored bookmark. Each time the panel is shown, move re-applies
 * its layout so that it sits at the bottom of the parent, offset from the top by the stored y.
 */
package org.geometerplus.android.fbreader.panel;

import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.abag.R;

import org.geometerplus.android.fbreader.FBReader;
import org.geometerplus.fbreader.book.Bookmark;
import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.zlibrary.text.view.ZLTextView;

public class BookNotesPopup extends PopupPanel {
    final static public String ID = "BookNotesPopup";

    /**
     * Must be set through setBookmark before createControlPanel or move run, since both read its
     * text without a null check.
     */
    Bookmark bookmark = null;
    TextView text;
    int x;
    int y;

    public BookNotesPopup(FBReaderApp fbReader) {
        super(fbReader);
    }

    /**
     * The coordinates are only stored here; y takes effect at the next move. The text view is
     * refreshed immediately only if the panel already exists, otherwise createControlPanel picks
     * up the text.
     */
    public void setBookmark(Bookmark noteBookmark, int x, int y) {
        this.bookmark = noteBookmark;
        this.x = x;
        this.y = y;
        if (text != null) {
            text.setText(noteBookmark.getOriginalText());
        }
    }

    @Override
    public void createControlPanel(FBReader activity, RelativeLayout root) {
        // Inflation is skipped when the window already belongs to this activity. A new activity
        // instance gets a fresh inflate.
        if (myWindow != null && activity == myWindow.getContext()) {
            return;
        }

        activity.getLayoutInflater().inflate(R.layout.booknote_dialog, root, true);
        myWindow = (SimplePopupWindow) root.findViewById(R.id.booknote_panel);

        text = (TextView) myWindow.findViewById(R.id.text);
        text.setText(bookmark.getOriginalText());
        // A tap anywhere on the popup closes it.
        myWindow.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                hide_();
            }
        });

    }

    @Override
    protected void show_() {
        // After the base class shows the panel, the layout is re-applied using the text view's
        // current selection bounds.
        super.show_();
        if (myWindow != null) {
            ZLTextView tView = (((FBReaderApp) FBReaderApp.Instance()).getTextView());
            move(tView.getSelectionStartY(), tView.getSelectionEndY());
        }
    }

    @Override
    protected void update() {

    }

    public void move(int selectionStartY, int selectionEndY) {
        // Before createControlPanel has run there is no window to position.
        if (myWindow == null) {
            return;
        }

        // Content width and parent height, pinned to the parent's bottom edge.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        int windowWidth = myActivity.getResources().getDisplayMetrics().widthPixels; //屏幕宽度
        int windowHeigh = myActivity.getResources().getDisplayMetrics().heightPixels; //屏幕高度

        int tipHeight = myActivity.getResources().getDrawable(R.drawable.note_popup).getIntrinsicHeight();

        String notes = bookmark.getOriginalText();
        int mostWidth = computeMaxStringWidth(0,
                notes, text.getPaint()) % (windowWidth);
        int lines = mostWidth / windowWidth + mostWidth % windowWidth;

        Rect outRect = new Rect();
        myActivity.getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);
        int statusHeight = outRect.top;
        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(text.getTextSize());
        textPaint.setColor(android.graphics.Color.WHITE);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float ascent = fm.top;
        float descent = fm.bottom;
        float xoffset = textPaint.measureText(text.getText().toString());

        // The top margin is the y given to setBookmark, with fixed 30-pixel side margins.
        layoutParams.setMargins(30, y, 30, 0);
        myWindow.setLayoutParams(layoutParams);
    }

    /**
     * Returns the text's drawn width in pixels, rounded half up and raised to at least
     * desiredWidthForText. For example, a measured 123.6 becomes 124, and with a floor of 0 the
     * floor never applies.
     */
    private int computeMaxStringWidth(int desiredWidthForText, String notes, Paint paint) {
        float max = 0.0f;
        for (int j = 0; j < 1; j++) {
            max = Math.max(paint.measureText(notes), max);
        }
        int width = (int) (max + 0.5);

        if (width < desiredWidthForText) {
            width = desiredWidthForText;
        }

        return width;
    }

    @Override
    protected void hide_() {
        // Hiding before the panel was created does nothing.
        if (myWindow != null) {
            myWindow.hide();
        }
    }

    @Override
    public String getId() {
        return ID;
    }

}
