/*
 * Sets a TextView's text from two or three joined strings, giving each part its own color and
 * size, with optional bold over all of it. Colors come as resource ids looked up through the
 * context; sizes use AbsoluteSizeSpan in dip mode.
 */
package utils;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.widget.TextView;

public class SpanTextUtils {
    /**
     * Example: first 12 and last km give spans 0 to 2 and 2 to 4.
     */
    public static void setHighlightText(String first, String last, int firstTextSize, int lastTextSize, int firstTextColor, int lastTextColor, TextView tv, Context context, boolean isBold) {
        String msg = first + last;
        SpannableStringBuilder style = new SpannableStringBuilder(first + last);
        int firstColor = context.getResources().getColor(firstTextColor);
        int lastColor = context.getResources().getColor(lastTextColor);

        ForegroundColorSpan redSpan = new ForegroundColorSpan(firstColor);
        ForegroundColorSpan yellowSpan = new ForegroundColorSpan(lastColor);
        // An empty first returns before setText, leaving the TextView's text unchanged.
        if(TextUtils.isEmpty(first)){
            return;
        }
        style.setSpan(redSpan, 0, first.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        style.setSpan(yellowSpan, first.length(), style.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (isBold) {
            // Bold covers the whole text on top of the color spans.
            style.setSpan(new StyleSpan(Typeface.BOLD), 0, style.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        style.setSpan(new AbsoluteSizeSpan(firstTextSize, true), 0, first.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        style.setSpan(new AbsoluteSizeSpan(lastTextSize, true), first.length(), msg.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(style);
    }

    /**
     * Arguments come as first, last, middle but the text reads first, middle, last. Example: A, D,
     * BC display as ABCD with spans 0 to 1, 1 to 3 and 3 to 4.
     */
    public static void setThreePartText(String first, String last, String middle, int first_size, int middle_size, int last_size, int firstTextColor, int middleTextColor, int lastTextColor, TextView tv, Context context, boolean isBold) {
        String msg = first + middle + last;
        SpannableStringBuilder style = new SpannableStringBuilder(first + middle + last);
        int firstColor = context.getResources().getColor(firstTextColor);
        int middleColor = context.getResources().getColor(middleTextColor);
        int lastColor = context.getResources().getColor(lastTextColor);

        ForegroundColorSpan redSpan = new ForegroundColorSpan(firstColor);
        ForegroundColorSpan middlesSpan = new ForegroundColorSpan(middleColor);
        ForegroundColorSpan yellowSpan = new ForegroundColorSpan(lastColor);
        style.setSpan(redSpan, 0, first.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        style.setSpan(middlesSpan, first.length(), first.length() + middle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        style.setSpan(yellowSpan, first.length() + middle.length(), style.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (isBold) {
            style.setSpan(new StyleSpan(Typeface.BOLD), 0, style.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // Sizes use the same three ranges as the colors; the true flag makes them dp values, not
        // pixels.
        style.setSpan(new AbsoluteSizeSpan(first_size, true), 0, first.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        style.setSpan(new AbsoluteSizeSpan(middle_size, true), first.length(), first.length() + middle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        style.setSpan(new AbsoluteSizeSpan(last_size, true), first.length() + middle.length(), msg.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(style);
    }
}
