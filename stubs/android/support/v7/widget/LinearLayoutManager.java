// Stand-in for the Android support library class android.support.v7.widget.LinearLayoutManager:
// a vertical list layout for the RecyclerView stand-in.
package android.support.v7.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {
    public static final int NO_POSITION = RecyclerView.NO_POSITION;

    int pendingScrollPosition = NO_POSITION;

    public LinearLayoutManager(Context context) {
    }

    public int findFirstCompletelyVisibleItemPosition() {
        return recyclerView == null ? NO_POSITION : recyclerView.findFirstCompletelyVisible();
    }

    public void scrollToPosition(int position) {
        pendingScrollPosition = position;
        if (recyclerView != null) {
            recyclerView.requestLayout();
        }
    }
}
