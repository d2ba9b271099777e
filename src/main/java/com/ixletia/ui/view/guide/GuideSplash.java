/*
 * A guide screen activity that adds nothing to BaseActivity.
 */
package com.ixletia.ui.view.guide;

import com.ixletia.app.BaseActivity;

public class GuideSplash extends BaseActivity {


}
