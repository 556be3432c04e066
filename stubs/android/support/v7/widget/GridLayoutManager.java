// Stand-in for the Android support library class android.support.v7.widget.GridLayoutManager:
// a vertical grid of spanCount columns for the RecyclerView stand-in.
package android.support.v7.widget;

import android.content.Context;

public class GridLayoutManager extends LinearLayoutManager {
    private int spanCount;

    public GridLayoutManager(Context context, int spanCount) {
        super(context);
        setSpanCount(spanCount);
    }

    public void setSpanCount(int spanCount) {
        if (spanCount != this.spanCount) {
            this.spanCount = spanCount;
            if (recyclerView != null) {
                recyclerView.requestLayout();
            }
        }
    }

    public int getSpanCount() {
        return spanCount;
    }
}
