/*
 * Shows the screens named by getActivityClassNames as a grid of tiles, each a TextView that starts
 * its screen when tapped. The base class's onCreate sets the content view first, and only after
 * that is the RecyclerView looked up and given its layout manager and adapter.
 */
package com.bravetia.rusv.russianbible.app2021;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Screen whose content is a grid of the app's screens; a tile opens its screen.
 */
public abstract class AndromoRecyclerActivity extends AndromoActivity {
    private static final int BASE_SPAN_COUNT = 2;

    protected RecyclerView recyclerView;

    final class ScreenHolder extends RecyclerView.ViewHolder {
        final TextView title;

        ScreenHolder(View itemView) {
            super(itemView);
            // The tile layout's root must itself be a TextView, or this cast fails.
            title = (TextView) itemView;
        }
    }

    final class ScreenAdapter extends RecyclerView.Adapter<ScreenHolder> {
        private final String[] names;

        ScreenAdapter(String[] names) {
            this.names = names;
        }

        @Override
        public ScreenHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ScreenHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.dashboard_tile, parent, false));
        }

        @Override
        public void onBindViewHolder(ScreenHolder holder, int position) {
            final String name = names[position];
            // Looks up a string resource named after the class name, so "Foo" reads
            // "Foo_activity_title". getIdentifier gives 0 when there is no such resource, and the
            // tile then shows the bare class name.
            int titleId = getResources().getIdentifier(name + "_activity_title", "string", getPackageName());
            holder.title.setText(titleId != 0 ? getString(titleId) : name);
            // Set again on every bind, since a reused holder would otherwise open the screen of
            // its earlier position.
            holder.title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent().setClassName(AndromoRecyclerActivity.this,
                            getPackageName() + "." + name));
                }
            });
        }

        @Override
        public int getItemCount() {
            return names.length;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come first: it sets the content view, so R.id.recycler can be found below.
        super.onCreate(savedInstanceState);
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new ColumnGridLayoutManager(this, BASE_SPAN_COUNT));
        recyclerView.setAdapter(new ScreenAdapter(getActivityClassNames()));
    }
}
