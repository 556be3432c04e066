/*
 * When run, closes dialog 3, drops pendingItem and infoTask, fills the activity's track info
 * fields from the item's title and description only, and opens dialog 2.
 */
package com.bravetia.rusv.russianbible.app2021;

final class Shoutcastradio_1614007612_a0bc323d5c_TrackInfoWithoutTags implements Runnable {

    final Shoutcastradio_1614007612_a0bc323d5c activity;

    final AudioItem item;

    Shoutcastradio_1614007612_a0bc323d5c_TrackInfoWithoutTags(final Shoutcastradio_1614007612_a0bc323d5c activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        // dialog 3: progress, dialog 2: track info
        activity.removeDialog(3);
        // Compared with TrackInfoLoadedTask, infoTask is cleared before the fields are set here, not
        // after.
        activity.pendingItem = null;
        activity.infoTask = null;
        activity.trackInfoTitle = item.title;
        // No tag values exist on this path, so artist, album, year and shoutcast text are set to
        // empty strings rather than left over from an earlier lookup.
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.description;
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
