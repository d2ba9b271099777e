package ui.widget;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * A grid for lists inside lists: with a wrap_content RecyclerView it takes the height of all its
 * rows (the support library's auto-measure), so the outer list shows the whole grid.
 */
public class WrappableGridLayoutManager extends GridLayoutManager {

    public WrappableGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }
}
