/*
 * A three-tab panel holds bookmarks, notes and the table of contents in a ViewPager below three
 * header strips. createControlPanel inflates the layout once per activity and links each strip to
 * its page. Page changes then move the highlight, an icon plus title colour, to the matching
 * strip. The panel opens on the last page. Each show reloads all three pages through the adapter's
 * initData. runDirectory opens the panel only when it is not already on screen.
 */
package org.geometerplus.android.fbreader.panel;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.abag.R;

import java.util.ArrayList;
import java.util.List;

import org.geometerplus.android.fbreader.FBReader;
import org.geometerplus.android.fbreader.panel.directory.AbstractDirectoryPage;
import org.geometerplus.android.fbreader.panel.directory.BookmarkPage;
import org.geometerplus.android.fbreader.panel.directory.DirectoryPage;
import org.geometerplus.android.fbreader.panel.directory.NotePage;
import org.geometerplus.fbreader.fbreader.FBReaderApp;

public class DirectoryPopup extends PopupPanel implements View.OnClickListener {
    final static public String ID = "DirectoryPopup";
    /**
     * Cleared each time runDirectory opens the panel.
     */
    private volatile boolean myIsInProgress;
    private DirectoryPopupPagerAdapter directoryPopupPagerAdapter;

    public DirectoryPopup(FBReaderApp fbReader) {
        super(fbReader);
    }

    public void runDirectory() {
        // Opens the panel only when it has never been created or is currently GONE; a visible
        // panel is left as it is.
        if (myWindow == null || myWindow.getVisibility() == View.GONE) {
            myIsInProgress = false;
            initPosition();
            Application.showPopup(getId());
        }
    }

    @Override
    public void createControlPanel(FBReader activity, RelativeLayout root) {
        // The same once-per-activity guard as other popups: an existing window in this activity is
        // reused.
        if (myWindow != null && activity == myWindow.getContext()) {
            return;
        }
        activity.getLayoutInflater().inflate(R.layout.panel_directory, root, true);
        myWindow = (SimplePopupWindow) root.findViewById(R.id.directory_panel);

        View view1 = myWindow.findViewById(R.id.strip1);
        View view2 = myWindow.findViewById(R.id.strip2);
        View view3 = myWindow.findViewById(R.id.strip3);
        TextView title1 = (TextView) (view1.findViewById(R.id.order));
        TextView title2 = (TextView) (view2.findViewById(R.id.order));
        TextView title3 = (TextView) (view3.findViewById(R.id.order));
        title1.setText(R.string.bookmark);
        title2.setText(R.string.note);
        title3.setText(R.string.directory);
        // Both lists are index-aligned with pager positions: 0 is the bookmark strip, 1 notes, 2
        // the directory. This matches the order used in instantiateItem.
        List<ImageView> navigationBar = new ArrayList<ImageView>();
        List<TextView> sortOrderTitle = new ArrayList<TextView>();
        sortOrderTitle.add(title1);
        sortOrderTitle.add(title2);
        sortOrderTitle.add(title3);
        navigationBar.add((ImageView) (view1.findViewById(R.id.icon)));
        navigationBar.add((ImageView) (view2.findViewById(R.id.icon)));
        navigationBar.add((ImageView) (view3.findViewById(R.id.icon)));
        final ViewPager viewPager = (ViewPager) myWindow.findViewById(R.id.viewpager);
        directoryPopupPagerAdapter = new DirectoryPopupPagerAdapter();

        viewPager.setAdapter(directoryPopupPagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Selecting page i shows only icon i and gives title i the selected colour, while
                // every other strip is reset to normal.
                for (int i = 0; i < navigationBar.size(); i++) {
                    if (position == i) {
                        (navigationBar.get(i)).setVisibility(View.VISIBLE);
                        (sortOrderTitle.get(i)).setTextColor(myActivity.getResources().getColor(R.color.title_select));
                    } else {
                        (navigationBar.get(i)).setVisibility(View.INVISIBLE);
                        (sortOrderTitle.get(i)).setTextColor(myActivity.getResources().getColor(R.color.title_normal));
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
        // Strip clicks only change the page; the highlight follows through the page-change
        // listener.
        view1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(0);
            }
        });
        view2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(1);
            }
        });
        view3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(2);
            }
        });

        // The initial highlight is set by hand for index 0, since no page selection has been
        // reported yet.
        for (int i = 0; i < navigationBar.size(); i++) {
            if (i == 0) {
                (navigationBar.get(i)).setVisibility(View.VISIBLE);
                (sortOrderTitle.get(i)).setTextColor(activity.getResources().getColor(R.color.title_select));
            } else {
                (navigationBar.get(i)).setVisibility(View.INVISIBLE);
                (sortOrderTitle.get(i)).setTextColor(activity.getResources().getColor(R.color.title_normal));
            }
        }
        // With the fixed count of 3, this always moves to item 2, the directory page.
        if (directoryPopupPagerAdapter.getCount() > 0) {
            viewPager.setCurrentItem(directoryPopupPagerAdapter.getCount() - 1);
        }
    }

    @Override
    protected void show_() {
        super.show_();
        if (myWindow != null) {
            // Data is reloaded on every show, after the base show, so bookmark, note and table of
            // contents changes made while the panel was hidden appear.
            setupData();
        }
    }

    private void setupData() {
        directoryPopupPagerAdapter.initData();
    }

    @Override
    protected void update() {
    }

    /**
     * The three page objects are built when the adapter is constructed inside createControlPanel.
     * They use the panel's reader and myActivity as they stand at that moment.
     */
    class DirectoryPopupPagerAdapter extends PagerAdapter {

        AbstractDirectoryPage directoryPage = new DirectoryPage(getReader(), myActivity);
        AbstractDirectoryPage notePage = new NotePage(getReader(), myActivity);
        AbstractDirectoryPage bookmarkPage = new BookmarkPage(getReader(), myActivity);

        void initData() {
            directoryPage.initData();
            notePage.initData();
            bookmarkPage.initData();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are keyed by their own view, because instantiateItem returns the view itself.
            return view == object;
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = null;
            if (position == 0) {
                view = bookmarkPage.getView();
            } else if (position == 1) {
                view = notePage.getView();
            } else {
                view = directoryPage.getView();
            }
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            container.removeView(view);
        }
    }

    @Override
    public String getId() {
        return ID;
    }

    @Override
    public void onClick(View source) {
        final int resourceId = source.getId();
    }
}
