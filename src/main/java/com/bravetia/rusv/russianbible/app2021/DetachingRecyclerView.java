/*
 * RecyclerView that drops its adapter when it is detached from a window, so the detached list no
 * longer references that adapter.
 */
package com.bravetia.rusv.russianbible.app2021;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class DetachingRecyclerView extends RecyclerView {
    public DetachingRecyclerView(Context context) {
        super(context);
    }

    public DetachingRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DetachingRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Passing true removes and recycles the current item views; the list stays empty until a
        // new adapter is set.
        swapAdapter(null, true);
    }
}
