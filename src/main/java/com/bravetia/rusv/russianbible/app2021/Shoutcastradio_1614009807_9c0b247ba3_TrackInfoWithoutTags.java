/*
 * Runnable that reopens dialog 2 for one item with no tag data: it closes dialog 3, clears the
 * activity's pending item and task, copies title and description, and blanks artist, album, year
 * and shoutcast.
 */
package com.bravetia.rusv.russianbible.app2021;

final class Shoutcastradio_1614009807_9c0b247ba3_TrackInfoWithoutTags implements Runnable {
    Shoutcastradio_1614009807_9c0b247ba3_TrackInfoWithoutTags(Shoutcastradio_1614009807_9c0b247ba3 activity,
                     AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        // Unlike the matching TrackInfoReceiver, which drops the task last, both references are
        // cleared here before any field is filled.
        activity.pendingTrackInfoItem = null;
        activity.trackInfoTask = null;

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

    private final Shoutcastradio_1614009807_9c0b247ba3 activity;
    private final AudioItem item;
}
