/*
 * Hides the soft keyboard for the window the given view is attached to.
 */
package utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtil {

    public static void hideKeyboard(View aview) {
        InputMethodManager imm = (InputMethodManager) aview.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {

            // Flags of 0 hide the keyboard however it was shown.
            imm.hideSoftInputFromWindow(aview.getWindowToken(), 0);
        }

    }

}
