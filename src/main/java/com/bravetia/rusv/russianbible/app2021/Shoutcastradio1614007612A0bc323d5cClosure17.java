package com.bravetia.rusv.russianbible.app2021;

/**
 * Shows the track info dialog with only the item's title and description, with every other field
 * cleared.
 */
final class Shoutcastradio1614007612A0bc323d5cClosure17 implements Runnable {

    final Shoutcastradio_1614007612_a0bc323d5c activity;

    final AudioItem item;

    Shoutcastradio1614007612A0bc323d5cClosure17(final Shoutcastradio_1614007612_a0bc323d5c activity, final AudioItem item) {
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
