package ui.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * A linear list for lists inside lists: with a wrap_content RecyclerView it takes the size of all
 * its items (the support library's auto-measure).
 */
public class AutoLinearLayoutManager extends LinearLayoutManager {

    public AutoLinearLayoutManager(Context context) {
        super(context);
    }
}
