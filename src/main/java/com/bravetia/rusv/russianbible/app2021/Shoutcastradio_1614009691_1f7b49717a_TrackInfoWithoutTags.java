/*
 * Runnable that closes dialog 3 and opens dialog 2 for one audio item using only its title and
 * description, after nulling pendingTrackItem and trackInfoTask.
 */
package com.bravetia.rusv.russianbible.app2021;

final class Shoutcastradio_1614009691_1f7b49717a_TrackInfoWithoutTags implements Runnable {
    final Shoutcastradio_1614009691_1f7b49717a activity;
    final AudioItem item;

    Shoutcastradio_1614009691_1f7b49717a_TrackInfoWithoutTags(Shoutcastradio_1614009691_1f7b49717a activity,
            AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        activity.pendingTrackItem = null;
        activity.trackInfoTask = null;
        activity.trackInfoTitle = item.title;
        // No lookup result exists on this path, so year, artist, album and trackInfoShoutcast are
        // all emptied.
        activity.trackInfoYear = "";
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.description;
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
