package com.bravetia.rusv.russianbible.app2021;

/**
 * Fallback that opens dialog 2 with only the item's title and description.
 */
final class Shoutcastradio_1614005733_587d255413_TrackInfoWithoutTags implements Runnable {
    final Shoutcastradio_1614005733_587d255413 activity;
    final  AudioItem item;

    Shoutcastradio_1614005733_587d255413_TrackInfoWithoutTags(Shoutcastradio_1614005733_587d255413 ref, AudioItem audioitem) {
        activity = ref;
        item = audioitem;
    }

    @Override
    public final void run() {
        // This is the same sequence as the track-info callback with no info. The text fields are
        // all blank, but trackInfoTask is cleared here before the fields are set.
        activity.removeDialog(3);
        activity.gettingTrackInfoItem = null;
        activity.trackInfoTask = null;
        activity.trackInfoTitle = item.title;
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.description;
        // The scroll resets to the top so the dialog does not open partway down.
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
