/*
 * A grid layout manager that, when the theme enables an adaptive grid, raises the span count so
 * each column's width is near a preferred width. The requested count is kept in spanCount, and the
 * computed count goes only to the superclass. When the RecyclerView has no width yet, a one-shot
 * global layout listener computes and applies the count once layout has run.
 */
package com.bravetia.rusv.russianbible.app2021;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

public class ColumnGridLayoutManager extends GridLayoutManager {
    /**
     * Weak, so the manager does not keep a detached view alive; its referent is null when not
     * attached.
     */
    protected WeakReference<RecyclerView> recyclerView;
    /**
     * The requested base count; computed counts never overwrite it.
     */
    protected int spanCount;

    protected final class GlobalLayoutSpanUpdater implements ViewTreeObserver.OnGlobalLayoutListener {
        private RecyclerView recyclerView;

        public GlobalLayoutSpanUpdater(RecyclerView rv) {
            recyclerView = rv;
        }

        @Override
        public final void onGlobalLayout() {
            // The listener removes itself first so it runs once; removeGlobalOnLayoutListener is
            // the older name used below Jelly Bean.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            else {
                recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
            // Calls the superclass directly so the override does not replace the base count with
            // the computed one.
            ColumnGridLayoutManager.super
                    .setSpanCount(ColumnGridLayoutManager.this.computeSpanCount(spanCount));
        }
    }

    protected final int computeSpanCount(int baseSpanCount) {
        final RecyclerView recyclerView = this.recyclerView.get();
        if(recyclerView != null) {
            if(recyclerView.getWidth() == 0) {
                // width not known yet, recompute after layout
                recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new GlobalLayoutSpanUpdater(recyclerView));
            } else if (ThemeUtils.isAdaptiveGrid(recyclerView.getContext())) {
                int width = recyclerView.getWidth();
                // Example: grid width 600 with base 2 gives preferred width 300.
                int preferredColumnWidth = ThemeUtils.getGridWidth(recyclerView.getContext()) / baseSpanCount;
                int last_diff = Integer.MAX_VALUE;
                int last_fitted_column_count = baseSpanCount;
                // pick the column count whose width is closest to the preferred one
                for (int i = 0; i < 9; ++i) {
                    int new_column_count = baseSpanCount + i;
                    int last_diff_span = last_diff;
                    last_diff = Math.abs(width / new_column_count - preferredColumnWidth);
                    if (last_diff < last_diff_span) {
                        last_fitted_column_count = new_column_count;
                    } else if (last_diff > last_diff_span) {
                        break;
                    }
                }
                baseSpanCount = last_fitted_column_count;
            }
            return baseSpanCount;
        }
        return baseSpanCount;
    }

    public ColumnGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
        this.recyclerView = new WeakReference<>(null);
    }

    @Override
    public void onAttachedToWindow(RecyclerView recyclerView) {
        super.onAttachedToWindow(recyclerView);
        this.recyclerView = new WeakReference<>(recyclerView);
        // Recomputes from the stored base each time the view is attached.
        int spanCount = computeSpanCount(this.spanCount);
        super.setSpanCount(spanCount);
    }

    @Override
    public void onDetachedFromWindow(RecyclerView recyclerView, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(recyclerView, recycler);
        this.recyclerView = new WeakReference<>(null);
    }

    @Override
    public void setSpanCount(int spanCount){
        super.setSpanCount(spanCount);
        this.spanCount = spanCount;
    }
}
