package com.ixletia.app;

import android.support.v4.app.DialogFragment;

/**
 * Base of the app's support dialog fragments.
 */
public class BaseDialogFragment extends DialogFragment {
}
