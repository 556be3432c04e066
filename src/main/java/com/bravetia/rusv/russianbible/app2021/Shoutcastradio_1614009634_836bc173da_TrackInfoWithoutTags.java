/*
 * Runnable that closes dialog 3 and opens dialog 2 showing only the audio item's title and
 * description, with the tag fields and trackInfoShoutcast emptied and the scroll offset set back
 * to 0.
 */
package com.bravetia.rusv.russianbible.app2021;

final class Shoutcastradio_1614009634_836bc173da_TrackInfoWithoutTags implements Runnable {
    final Shoutcastradio_1614009634_836bc173da activity;
    final AudioItem audioItem;

    Shoutcastradio_1614009634_836bc173da_TrackInfoWithoutTags(final Shoutcastradio_1614009634_836bc173da activity, AudioItem audioitem) {
        this.activity = activity;
        audioItem = audioitem;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        // gettingTrackItem and trackInfoTask are nulled before any text field is written.
        activity.gettingTrackItem = null;
        activity.trackInfoTask = null;
        activity.trackInfoTitle = audioItem.title;
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = audioItem.description;
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
