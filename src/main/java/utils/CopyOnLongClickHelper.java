/*
 * Adds a long-press handler to a text view that highlights the view and shows a copy popup
 * anchored to it; tapping the popup puts the text on the clipboard. copyShown is set when the
 * popup opens and cleared by the popup's cancel listener, which stops repeated long presses from
 * stacking popups. normalBackground keeps the view's background so that cancel can restore it.
 */
package utils;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ixletia.R;
import com.ixletia.ui.view.dialog.AnchoredDialog;

public class CopyOnLongClickHelper {

	private Context context;

	private TextView textView;
	private int normalColor = -1;
	private int highlightColor = -1;
	private Drawable normalBackground;
	private boolean copyShown = false;

	public CopyOnLongClickHelper(Context context, TextView textView,
			final String text) {
		this.context = context;
		this.textView = textView;
		// The background highlight is the view's text-selection highlight colour, read once here.
		this.highlightColor = textView.getHighlightColor();

		this.textView.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View view) {
				// An empty text argument means the view's text at the moment of the press is
				// copied.
				if (TextUtils.isEmpty(text)) {
					showCopyPopup(CopyOnLongClickHelper.this.textView.getText()
							.toString());

				} else {
					showCopyPopup(text);
				}

				// Returning false leaves the long press unconsumed.
				return false;
			}
		});
	}

	private void showCopyPopup(final String text) {
		if (!copyShown) {

			normalBackground = textView.getBackground();
			textView.setBackgroundDrawable(new ColorDrawable(highlightColor));

			View copy = LayoutInflater.from(context).inflate(
					R.layout.tv_corner_copy, null);
			
			final AnchoredDialog popup = new AnchoredDialog(context, copy,
					textView);
			copy.setOnClickListener(new View.OnClickListener() {
				@SuppressLint("NewApi")
				public void onClick(View view) {
					ClipboardManager clipper = (ClipboardManager) context
							.getSystemService(Context.CLIPBOARD_SERVICE);
					clipper.setPrimaryClip(ClipData.newHtmlText(null, text,
							null));

					popup.dismiss();
					// cancel is what runs the cancel listener below, which restores the background
					// and clears copyShown.
					popup.cancel();
				}
			});
			popup.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					hideCopyPopup();
				}

			});

			popup.show();

			copyShown = true;
		}

	}

	private void hideCopyPopup() {
		if (copyShown) {
			textView.setBackgroundDrawable(normalBackground);
			copyShown = false;
		}
	}
}
