/*
 * When track info for one item arrives, this callback closes the progress dialog and copies the
 * item's title and description, plus the artist, album and year, into the activity's fields. It
 * then clears the pending state and opens the track-info dialog.
 */
package com.bravetia.rusv.russianbible.app2021;

final class TrackInfoLoadedTask implements TrackInfoCallback {

    final Shoutcastradio_1614007612_a0bc323d5c activity;

    final AudioItem item;

    TrackInfoLoadedTask(final Shoutcastradio_1614007612_a0bc323d5c activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(final TrackInfo info) {
        // dialog 3: progress, dialog 2: track info
        activity.removeDialog(3);
        activity.pendingItem = null;

        activity.trackInfoTitle = item.title;
        // A null info sets artist, album and year to empty strings, so no values from an earlier
        // track remain.
        if (info != null) {
            activity.trackInfoArtist = info.artist;
            activity.trackInfoAlbum = info.album;
            activity.trackInfoYear = info.year;
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.description;

        // The scroll position is reset so the dialog opens at the top.
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.infoTask = null;
        activity.showDialog(2);
    }
}
