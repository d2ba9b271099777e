// Stand-in for SwipeToLoadLayout 1.0.x (com.aspsine), which Maven Central does not serve:
// the callback SwipeToLoadLayout calls when a refresh starts.
package com.aspsine.swipetoloadlayout;

public interface OnRefreshListener {
    void onRefresh();
}
