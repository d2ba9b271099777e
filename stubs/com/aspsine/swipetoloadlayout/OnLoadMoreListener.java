// Stand-in for SwipeToLoadLayout 1.0.x (com.aspsine), which Maven Central does not serve:
// the callback SwipeToLoadLayout calls when loading more starts.
package com.aspsine.swipetoloadlayout;

public interface OnLoadMoreListener {
    void onLoadMore();
}
