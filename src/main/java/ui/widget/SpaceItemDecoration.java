package ui.widget;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A gap of space pixels between the items of a vertical list; with top the first item also gets
 * it above, with bottom the last item below.
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private final int space;
    private final boolean top;
    private final boolean bottom;

    public SpaceItemDecoration(int space) {
        this(space, false, false);
    }

    public SpaceItemDecoration(int space, boolean top, boolean bottom) {
        this.space = space;
        this.top = top;
        this.bottom = bottom;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int count = state.getItemCount();
        outRect.top = position == 0 && top ? space : 0;
        outRect.bottom = position < count - 1 || bottom ? space : 0;
    }
}
