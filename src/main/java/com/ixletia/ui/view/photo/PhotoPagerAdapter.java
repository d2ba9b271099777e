/*
 * Pager adapter that inflates one photo page per URL and loads the image only when storage
 * permission is granted. Tapping a photo closes the host screen. It keeps the caller's list
 * itself, so the page count follows that list.
 */
package com.ixletia.ui.view.photo;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixletia.R;
import com.ixletia.ui.view.photo.picker.PermissionUtils;

import java.util.ArrayList;
import java.util.List;

import ui.widget.FrescoPhotoView;

public class PhotoPagerAdapter extends PagerAdapter {

    private List<String> urls = new ArrayList<>();

    public PhotoPagerAdapter(List<String> urls) {
        // Keeps the passed reference and replaces the initial empty list; with a null list
        // getCount throws NullPointerException.
        this.urls = urls;
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        final Context context = container.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.item_fresco_photo_view, container, false);
        FrescoPhotoView photoView = (FrescoPhotoView) view.findViewById(R.id.photoView);
        final String url = this.urls.get(position);
        // Without storage permission the page is still added, but no image is requested.
        if (PermissionUtils.hasStoragePermission(context)) {
            photoView.loadImage(url, null);
        }
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through the activity's back handling, and is skipped once the activity is
                // already finishing.
                if (context instanceof Activity && !((Activity) context).isFinishing()) {
                    ((Activity) context).onBackPressed();
                }
            }
        });
        container.addView(view);
        return view;
    }


    @Override
    public int getCount() {
        return this.urls.size();
    }

    @Override
    public void destroyItem(ViewGroup view, int position, Object object) {
        view.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes notifyDataSetChanged destroy and recreate every page instead of
        // keeping the old ones.
        return PagerAdapter.POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key, so an identity check is enough.
        return view == object;
    }
}
