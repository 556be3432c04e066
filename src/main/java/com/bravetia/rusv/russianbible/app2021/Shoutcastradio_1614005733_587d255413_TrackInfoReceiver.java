/*
 * Applies a track-info lookup result for one audio item to the activity's track-info fields and
 * opens managed dialog 2 once all of them are set.
 */
package com.bravetia.rusv.russianbible.app2021;

final class Shoutcastradio_1614005733_587d255413_TrackInfoReceiver implements TrackInfoCallback {
    final Shoutcastradio_1614005733_587d255413 activity;
    final AudioItem item;

    Shoutcastradio_1614005733_587d255413_TrackInfoReceiver(Shoutcastradio_1614005733_587d255413 ref, AudioItem audioitem) {
        activity = ref;
        item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo) {
        activity.removeDialog(3);
        activity.gettingTrackInfoItem = null;
        activity.trackInfoTitle = item.title;
        // With a null result artist, album and year fall back to empty strings; title and
        // description always come from the item, not the lookup.
        if (trackinfo != null) {
            activity.trackInfoArtist = trackinfo.artist;
            activity.trackInfoAlbum = trackinfo.album;
            activity.trackInfoYear = trackinfo.year;
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.description;
        // Scroll offset restarts at 0.
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.trackInfoTask = null;
        activity.showDialog(2);
    }
}
