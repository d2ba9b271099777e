// Stand-in for an unidentified toast utility that the build names com.b.a.g (not on Maven Central):
// keeps one Toast with the view, gravity and duration set through it and shows text in it.
package com.b.a;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

public class g {

    private static Toast toast;
    private static View view;
    private static int gravity = -1;
    private static int xOffset;
    private static int yOffset;

    /** The view of the toast; its first TextView shows the text. */
    public static void a(View toastView) {
        view = toastView;
        toast = null;
    }

    public static void a(int gravity, int xOffset, int yOffset) {
        g.gravity = gravity;
        g.xOffset = xOffset;
        g.yOffset = yOffset;
        if (toast != null) {
            toast.setGravity(gravity, xOffset, yOffset);
        }
    }

    /** The toast, or null before a view is set. */
    public static Toast a() {
        if (toast == null && view != null) {
            toast = new Toast(view.getContext().getApplicationContext());
            toast.setView(view);
            if (gravity != -1) {
                toast.setGravity(gravity, xOffset, yOffset);
            }
        }
        return toast;
    }

    public static void a(CharSequence text) {
        Toast shown = a();
        if (shown == null) {
            return;
        }
        TextView textView = findText(view);
        if (textView != null) {
            textView.setText(text);
        }
        shown.show();
    }

    private static TextView findText(View root) {
        if (root instanceof TextView) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
