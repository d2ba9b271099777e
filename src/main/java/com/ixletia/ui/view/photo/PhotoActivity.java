/*
 * Full-screen photo viewer driven by the launching intent. It shows either one "image_url" on its
 * own, with the bottom page bar hidden, or an "image_url_list" opened at "image_current_index".
 * The chosen list goes to PhotoPagerAdapter. The "n/total" page text is set once after setup and
 * again each time a swipe starts settling.
 */
package com.ixletia.ui.view.photo;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixletia.R;
import com.ixletia.app.BaseActivity;

import java.util.ArrayList;

/**
 * 照片浏览
 */

public class PhotoActivity extends BaseActivity {

    private ViewPager viewPager;
    RelativeLayout layoutBottom;
    TextView pageText;

    private PhotoPagerAdapter adapter;
    private int currentIndex = 0;
    private ArrayList<String> imageUrls;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_photo);

        layoutBottom = (RelativeLayout) findViewById(R.id.rl_bottom);
        pageText = (TextView) findViewById(R.id.tv_page);
        viewPager = (ViewPager) findViewById(R.id.vp_photos);

        // A non-empty single URL wins over the list extras, which are then ignored, and the start
        // index stays 0.
        String imgUrl = getIntent().getStringExtra("image_url");
        if (!TextUtils.isEmpty(imgUrl)) {
            addSingleImage(imgUrl);
            layoutBottom.setVisibility(View.GONE);
        } else {
            imageUrls = getIntent().getStringArrayListExtra("image_url_list");
            currentIndex = getIntent().getIntExtra("image_current_index", 0);
            // A missing list becomes an empty one, so the adapter works with zero pages and the
            // indicator shows "0/0".
            if (imageUrls == null) {
                imageUrls = new ArrayList<>();
            }
        }
        adapter = new PhotoPagerAdapter(imageUrls);
        viewPager.setAdapter(adapter);
        // ViewPager clamps an index past the end, so an index of 7 with 5 URLs opens the last
        // page.
        viewPager.setCurrentItem(currentIndex);
        viewPager.setOffscreenPageLimit(5);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // 2 is ViewPager.SCROLL_STATE_SETTLING; by then getCurrentItem already returns the
                // page the swipe lands on.
                if (state == 2) {
                    updatePageIndicator();
                }
            }
        });

        updatePageIndicator();
    }

    private void addSingleImage(String imgUrl) {
        if (imageUrls == null) {
            imageUrls = new ArrayList<>();
        }
        imageUrls.clear();
        imageUrls.add(imgUrl);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 改变 页码
     */
    private void updatePageIndicator() {
        if (imageUrls == null || imageUrls.isEmpty()) {
            pageText.setText("0/0");
        } else {
            // The current item is zero-based, so item 2 of 5 URLs shows "3/5".
            pageText.setText(viewPager.getCurrentItem() + 1 + "/" + imageUrls.size());
        }
    }


}
