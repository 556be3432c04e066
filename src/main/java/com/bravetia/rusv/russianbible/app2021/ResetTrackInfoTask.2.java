package com.bravetia.rusv.russianbible.app2021;

/**
 * Shows the track info dialog with only the item's title and description, with every other field
 * cleared.
 */
final class ResetTrackInfoTask implements Runnable {

    final Shoutcastradio_1614007612_a0bc323d5c activity;

    final AudioItem item;

    ResetTrackInfoTask(final Shoutcastradio_1614007612_a0bc323d5c activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        // dialog 3: progress, dialog 2: track info
        activity.removeDialog(3);
        // Compared with TrackInfoLoadedTask, access$4900 runs before the fields are set here, not
        // after.
        Shoutcastradio_1614007612_a0bc323d5c.access$4700(activity);
        Shoutcastradio_1614007612_a0bc323d5c.access$4900(activity);
        activity.trackInfoTitle = item.title;
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.description;
        Shoutcastradio_1614007612_a0bc323d5c.access$4500(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
