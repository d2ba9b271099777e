/*
 * Full-screen preview of picker photos, with a select toggle for each photo and a confirm button.
 * newInstance packs all paths, the current selection and the start page into arguments, and
 * newInstanceWithThumbnail adds the tapped thumbnail's screen rectangle so the pager can grow out
 * of it on entry and shrink back on exit. onCreate unpacks the arguments and builds the adapter,
 * and onViewCreated wires the toolbar and pager. Selection lives in selectedPaths, and
 * PickCallback receives it on back and on confirm. refreshPaths and the click handlers need the
 * view to exist and onDestroy not to have run yet.
 */
package com.ixletia.ui.view.photo.picker;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixletia.R;
import com.ixletia.app.BaseFragment;
import com.ixletia.ui.view.photo.picker.adapter.PreviewPagerAdapter;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ImagePagerFragment extends BaseFragment implements
        View.OnClickListener {
    /**
     * Both methods receive the fragment's own selection list, not a copy.
     */
    public interface PickCallback {
        void onConfirm(ArrayList<String> photos);

        void onBack(ArrayList<String> photos);
    }

    // All the Photos paths
    private ArrayList<String> paths;
    // Paths of the selected Photos
    protected ArrayList<String> selectedPaths;
    /**
     * Thumbnail rectangle: screen coordinates from the arguments, made relative to the pager just
     * before the enter animation.
     */
    private int thumbTop = 0;
    private int thumbLeft = 0;
    private int thumbWidth = 0;
    private int thumbHeight = 0;
    /**
     * Set from the arguments, then recomputed on every page change to decide whether the exit zoom
     * runs.
     */
    private boolean hasAnim = false;
    /**
     * Reused for every saturation step; only the filter wrapping it is new each time.
     */
    private final ColorMatrix colorMatrix = new ColorMatrix();
    /**
     * Page the preview opened on; swiping does not change it, only refreshPaths does.
     */
    private int currentPosition = 0;

    private ViewPager pager;
    private PreviewPagerAdapter adapter;
    TextView titleText;
    ImageView leftButton;
    ImageView rightButton;
    TextView confirmText;
    PickCallback callback;

    /**
     * The lists are copied into String arrays, so later changes to the caller's lists do not reach
     * the fragment.
     */
    public static ImagePagerFragment newInstance(List<String> paths, List<String> selectedPaths, int currentPos) {
        ImagePagerFragment pagerFragment = new ImagePagerFragment();
        Bundle bundle = new Bundle();
        bundle.putStringArray("PATHS", paths.toArray(new String[paths.size()]));
        bundle.putStringArray("SELECT_PATHS", selectedPaths.toArray(new String[selectedPaths.size()]));
        bundle.putInt("ARG_CURRENT_ITEM", currentPos);
        bundle.putBoolean("HAS_ANIM", false);
        pagerFragment.setArguments(bundle);
        return pagerFragment;
    }

    public static ImagePagerFragment newInstanceWithThumbnail(List<String> paths, List<String> selectedPaths, int currentPos, int[] screenLocation, int width, int height) {
        ImagePagerFragment pagerFragment = newInstance(paths, selectedPaths, currentPos);
        // screenLocation is read as {x, y}, the order View.getLocationOnScreen fills.
        pagerFragment.getArguments().putInt("THUMBNAIL_LEFT", screenLocation[0]);
        pagerFragment.getArguments().putInt("THUMBNAIL_TOP", screenLocation[1]);
        pagerFragment.getArguments().putInt("THUMBNAIL_WIDTH", width);
        pagerFragment.getArguments().putInt("THUMBNAIL_HEIGHT", height);
        pagerFragment.getArguments().putBoolean("HAS_ANIM", true);
        return pagerFragment;
    }

    /**
     * Replaces the list contents in place, moves the pager and notifies it; the new position also
     * becomes the page the exit zoom can return from.
     */
    public void refreshPaths(List<String> paths, int currentPosition) {
        this.paths.clear();
        this.paths.addAll(paths);
        this.currentPosition = currentPosition;
        pager.setCurrentItem(currentPosition);
        pager.getAdapter().notifyDataSetChanged();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fresh lists are made even without arguments, so later code never finds these null.
        paths = new ArrayList<>();
        selectedPaths = new ArrayList<>();

        Bundle bundle = getArguments();
        if (bundle != null) {

            String[] array = bundle.getStringArray("PATHS");
            paths.clear();
            if (array != null) {
                // Copied into a modifiable list because refreshPaths clears and refills it.
                paths = new ArrayList<>(Arrays.asList(array));
            }

            String[] selectArray = bundle.getStringArray("SELECT_PATHS");
            selectedPaths.clear();
            if (selectArray != null) {
                selectedPaths = new ArrayList<>(Arrays.asList(selectArray));
            }

            hasAnim = bundle.getBoolean("HAS_ANIM");
            currentPosition = bundle.getInt("ARG_CURRENT_ITEM");
            thumbTop = bundle.getInt("THUMBNAIL_TOP");
            thumbLeft = bundle.getInt("THUMBNAIL_LEFT");
            thumbWidth = bundle.getInt("THUMBNAIL_WIDTH");
            thumbHeight = bundle.getInt("THUMBNAIL_HEIGHT");
        }
        // Built from the unpacked paths, so the pager has pages as soon as onViewCreated attaches
        // the adapter.
        adapter = new PreviewPagerAdapter(getActivity(), Glide.with(this), paths);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.__picker_picker_fragment_image_pager,
                container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleText = (TextView) view.findViewById(R.id.tv_title);
        rightButton = (ImageView) view.findViewById(R.id.iv_right);
        leftButton = (ImageView) view.findViewById(R.id.iv_left);
        confirmText = (TextView) view.findViewById(R.id.tv_pick_confirm);

        titleText.setText(getString(R.string.main_photo_picker_preview));
        rightButton.setImageResource(R.drawable.checkbox_bg_photo_preview_picker);
        rightButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        confirmText.setOnClickListener(this);

        pager = (ViewPager) view.findViewById(R.id.vp_photos);
        pager.setAdapter(adapter);
        pager.setCurrentItem(currentPosition);
        // currentPosition must be a valid index into paths; an empty list or an out-of-range start
        // throws here.
        rightButton.setSelected(isSelected(paths.get(currentPosition)));
        pager.setOffscreenPageLimit(5);

        // Only on first creation; after a restore the pager is shown without replaying the zoom.
        if (savedInstanceState == null && hasAnim) {
            pager.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // Removed first so the animation starts only once; at this point the pager is
                    // laid out, so its size and position are real.
                    pager.getViewTreeObserver().removeOnPreDrawListener(this);
                    int[] location = new int[2];
                    pager.getLocationOnScreen(location);
                    // Turns the thumbnail's screen position into an offset inside the pager: a
                    // thumbnail at x 300, y 400 with the pager at 0, 75 gives 300, 325.
                    thumbLeft = thumbLeft - location[0];
                    thumbTop = thumbTop - location[1];
                    runEnterAnimation();
                    return true;
                }
            });
        }

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The exit zoom can only land back on the thumbnail the preview opened from, so it
                // is enabled only on that page.
                hasAnim = currentPosition == position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // 2 is ViewPager.SCROLL_STATE_SETTLING; the check mark is synced to the page the
                // swipe lands on.
                if (state == 2) {
                    rightButton.setSelected(isSelected(paths.get(pager.getCurrentItem())));
                }
            }
        });
        updateConfirmText(getSelectedCount());
    }

    private void runEnterAnimation() {
        // A top-left pivot lets scale plus translation line the pager up with the thumbnail's
        // top-left corner.
        ViewHelper.setPivotX(pager, 0);
        ViewHelper.setPivotY(pager, 0);
        // The start scale is thumbnail size over pager size: a 270 px wide thumbnail on a 1080 px
        // pager starts at 0.25.
        ViewHelper.setScaleX(pager, (float) thumbWidth / pager.getWidth());
        ViewHelper.setScaleY(pager, (float) thumbHeight / pager.getHeight());
        ViewHelper.setTranslationX(pager, thumbLeft);
        ViewHelper.setTranslationY(pager, thumbTop);
        ViewPropertyAnimator.animate(pager).setDuration(200).scaleX(1).scaleY(1).
                translationX(0).translationY(0).setInterpolator(new DecelerateInterpolator());
        ObjectAnimator bgAnim = ObjectAnimator.ofInt(pager.getBackground(), "alpha", 0, 255);
        bgAnim.setDuration(200);
        bgAnim.start();
        // Animates the "saturation" property through setSaturation, fading colour in from grey
        // over the same 200 ms.
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, "saturation", 0, 1);
        animator.setDuration(200);
        animator.start();
    }

    public void runExitAnimation(final Runnable endAction) {
        // Needs both the original argument and the current page still being the start page;
        // otherwise endAction runs at once.
        if (getArguments().getBoolean("HAS_ANIM", false) && hasAnim) {
            ViewPropertyAnimator.animate(pager).setDuration(200)
                    .setInterpolator(new AccelerateInterpolator())
                    .scaleX((float) thumbWidth / pager.getWidth())
                    .scaleY((float) thumbHeight / pager.getHeight())
                    .translationX(thumbLeft)
                    .translationY(thumbTop)
                    .setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            // endAction runs after the zoom-out finishes, so the fragment is
                            // popped only after the animation.
                            endAction.run();
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {
                        }
                    });
            // Fades alpha to 0 from whatever value the background has now.
            ObjectAnimator bgAnim = ObjectAnimator.ofInt(pager.getBackground(), "alpha", 0);
            bgAnim.setDuration(200);
            bgAnim.start();
            ObjectAnimator animator = ObjectAnimator.ofFloat(this, "saturation", 1, 0);
            animator.setDuration(200);
            animator.start();
        } else {
            endAction.run();
        }
    }

    public void setSaturation(float value) {
        colorMatrix.setSaturation(value);
        // A new filter is set on each call, so the background picks up the changed matrix.
        pager.getBackground().setColorFilter(new ColorMatrixColorFilter(colorMatrix));
    }

    public ViewPager getViewPager() {
        return pager;
    }

    public ArrayList<String> getPaths() {
        return paths;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After this, getPaths returns null and refreshPaths would throw.
        paths.clear();
        paths = null;
        if (pager != null) {
            // Detaching the adapter drops the pager's pages along with the fragment.
            pager.setAdapter(null);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                if (callback != null) {
                    callback.onBack(getSelectedPaths());
                }
                exitPreview();
                break;
            case R.id.iv_right:
                // Toggles the path of the page on screen, not the start page.
                toggleSelection(paths.get(pager.getCurrentItem()));
                // Flips the button instead of reading toggleSelection's result, so it relies on
                // the button already matching the selection.
                rightButton.setSelected(!rightButton.isSelected());
                updateConfirmText(getSelectedCount());
                break;
            case R.id.tv_pick_confirm:
                if (callback != null) {
                    callback.onConfirm(getSelectedPaths());
                }
                // Confirm only reports the selection; it does not close the preview.
                break;
        }
    }

    public void updateConfirmText(int selectedCount) {
        // The count fills the confirm string's placeholder, so 3 selected photos puts 3 into the
        // text.
        confirmText.setText(confirmText.getResources().getString(R.string.main_photo_picker_pick_confirm,
                selectedCount));
    }

    public boolean isSelected(String path) {
        return getSelectedPaths().contains(path);
    }

    /**
     * @return true-add，false-remove
     */
    public boolean toggleSelection(String path) {
        // Null or empty paths are never stored; the method returns false as if one had been
        // removed.
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        // remove drops the first equal entry, and this method never adds a duplicate.
        if (getSelectedPaths().contains(path)) {
            getSelectedPaths().remove(path);
            return false;
        } else {
            getSelectedPaths().add(path);
            return true;
        }
    }


    public int getSelectedCount() {
        return getSelectedPaths().size();
    }

    public ArrayList<String> getSelectedPaths() {
        // Recreated lazily, so callers always get a list.
        if (selectedPaths == null) {
            selectedPaths = new ArrayList<>();
        }
        return selectedPaths;
    }

    public void exitPreview() {
        runExitAnimation(new Runnable() {
            public void run() {
                // Pops only when attached and something is on the back stack, as showPreview adds;
                // otherwise nothing happens after the animation.
                if (getFragmentManager() != null && getFragmentManager().getBackStackEntryCount() > 0) {
                    getFragmentManager().popBackStack();
                }
            }
        });
    }

    public void setCallback(PickCallback callback) {
        this.callback = callback;
    }
}
