/*
 * Hosts the photo picker. It reads options from the launching intent, puts a PhotoGridFragment in
 * the container, and swaps in an ImagePagerFragment preview on the back stack when showPreview is
 * called. Back presses go to a visible preview first, then to the grid, then to the default
 * handling.
 */
package com.ixletia.ui.view.photo.picker;

import android.os.Bundle;
import android.view.View;

import com.ixletia.R;
import com.ixletia.app.BaseActivity;

import java.util.ArrayList;

public class PhotoPickerActivity extends BaseActivity implements View.OnClickListener {

    private PhotoGridFragment gridFragment;
    private ImagePagerFragment previewFragment;
    private int maxCount = 9;
    private boolean showGif = false;
    private boolean showCamera = false;
    private boolean previewEnabled = true;
    private int columnCount = 3;
    private ArrayList<String> originalPhotos = null;

    @Override
    public BaseActivity getActivity() {
        return self();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_container);
        readIntentExtras();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void readIntentExtras() {
        // The intent defaults (camera on, preview on, 9 photos, 3 columns) replace the field
        // initialisers; a missing ORIGINAL_PHOTOS stays null.
        this.showCamera = getIntent().getBooleanExtra("SHOW_CAMERA", true);
        this.showGif = getIntent().getBooleanExtra("SHOW_GIF", false);
        this.previewEnabled = getIntent().getBooleanExtra("PREVIEW_ENABLED", true);
        this.maxCount = getIntent().getIntExtra("MAX_COUNT", 9);
        this.columnCount = getIntent().getIntExtra("column", 3);
        this.originalPhotos = getIntent().getStringArrayListExtra("ORIGINAL_PHOTOS");
        initGridFragment();
    }

    private void initGridFragment() {
        // The tag lookup finds a grid the system restored after recreation, so a second one is not
        // added.
        gridFragment = (PhotoGridFragment) getSupportFragmentManager()
                .findFragmentByTag("tag");
        if (gridFragment == null) {
            gridFragment = PhotoGridFragment.newInstance(showCamera, showGif, previewEnabled, columnCount, maxCount, originalPhotos);
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.container, gridFragment, "tag")
                    .commit();
            // Runs the commit now so the grid is attached before onCreate returns.
            getSupportFragmentManager().executePendingTransactions();
        }
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    @Override
    public void onBackPressed() {
        // Runs the exit animation, then exitPreview, which pops the back stack to return to the
        // grid.
        if (previewFragment != null && previewFragment.isVisible()) {
            previewFragment.runExitAnimation(new Runnable() {
                public void run() {
                    previewFragment.exitPreview();
                }
            });
        } else if (gridFragment != null && gridFragment.isVisible()) {
            // While the grid is shown, it decides what back means.
            gridFragment.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    public void showPreview(ImagePagerFragment previewFragment) {
        this.previewFragment = previewFragment;
        // replace plus addToBackStack keeps the grid's state on the back stack, so popBackStack
        // brings it back.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container, this.previewFragment)
                .addToBackStack(null)
                .commit();
    }

    public PhotoPickerActivity self() {
        return this;
    }

}
