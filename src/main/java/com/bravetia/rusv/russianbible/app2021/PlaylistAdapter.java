/*
 * Binds each track of a Playlist to a row inflated from the caller's layout, filling in the title
 * and description and marking the playlist's current index. A null playlist counts as empty, and
 * setPlaylist swaps the list and redraws every row.
 */
package com.bravetia.rusv.russianbible.app2021;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Shows a playlist's tracks, one row each in the screen's row layout, and marks the current one.
 * A tap on a row goes to the click listener and a long press builds the row's context menu
 * through the menu listener.
 */
public class PlaylistAdapter extends RecyclerView.Adapter<PlaylistAdapter.TrackViewHolder> {

    public interface TrackClickListener {
        void onTrackClick(int position);
    }

    public interface TrackMenuListener {
        void onCreateTrackContextMenu(ContextMenu menu, int position);
    }

    /**
     * Holds a row's views; description and currentMark are null when the row layout lacks those
     * ids, and binding then skips them.
     */
    static class TrackViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView description;
        final View currentMark;

        TrackViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.row_title);
            description = (TextView) itemView.findViewById(R.id.row_description);
            currentMark = itemView.findViewById(R.id.row_current);
        }
    }

    private final Context context;
    private final TrackClickListener clickListener;
    private final TrackMenuListener menuListener;
    private final int rowLayoutRes;
    private Playlist playlist;

    public PlaylistAdapter(Context context, TrackClickListener clickListener, TrackMenuListener menuListener,
                           Playlist playlist, int rowLayoutRes) {
        this.context = context;
        this.clickListener = clickListener;
        this.menuListener = menuListener;
        this.playlist = playlist;
        this.rowLayoutRes = rowLayoutRes;
    }

    /**
     * Redraws all rows, since the new list may differ in size and order from the old one.
     */
    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        notifyDataSetChanged();
    }

    /** The AudioItem at position, or null. */
    public Object getItem(int position) {
        return playlist != null ? playlist.getItem(position) : null;
    }

    @Override
    public int getItemCount() {
        return playlist != null ? playlist.size() : 0;
    }

    @Override
    public TrackViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TrackViewHolder(LayoutInflater.from(context).inflate(rowLayoutRes, parent, false));
    }

    @Override
    public void onBindViewHolder(final TrackViewHolder holder, final int position) {
        // Only called for positions below getItemCount, so here the playlist is set and the item
        // exists.
        AudioItem item = playlist.getItem(position);
        holder.title.setText(item.title);
        if (holder.description != null) {
            holder.description.setText(item.description);
            // A null or empty description is set to GONE, so the row leaves no space for it.
            holder.description.setVisibility(item.description != null && item.description.length() > 0
                    ? View.VISIBLE : View.GONE);
        }
        if (holder.currentMark != null) {
            // INVISIBLE rather than GONE keeps the mark's space whether or not it shows.
            holder.currentMark.setVisibility(playlist.isCurrentIndex(position) ? View.VISIBLE : View.INVISIBLE);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time, not at bind time, so a row that has moved
                // since binding reports where it is now. It can be NO_POSITION (-1) while the
                // adapter is updating.
                clickListener.onTrackClick(holder.getAdapterPosition());
            }
        });
        holder.itemView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                // The long press uses the same tap-time position as the click.
                menuListener.onCreateTrackContextMenu(menu, holder.getAdapterPosition());
            }
        });
    }
}
