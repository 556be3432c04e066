/*
 * Callback for a finished track-info lookup. It removes dialog 3, clears pendingTrackItem and
 * trackInfoTask, and copies the title and description from the item and the artist, album and year
 * from the result. It then opens dialog 2.
 */
package com.bravetia.rusv.russianbible.app2021;

final class Shoutcastradio_1614009531_e05da407db_TrackInfoReceiver implements TrackInfoCallback {

    final Shoutcastradio_1614009531_e05da407db activity;
    final AudioItem item;

    Shoutcastradio_1614009531_e05da407db_TrackInfoReceiver(final Shoutcastradio_1614009531_e05da407db player, final AudioItem audioItem) {
        activity = player;
        item = audioItem;
    }

    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        activity.removeDialog(3);
        activity.pendingTrackItem = null;
        activity.trackInfoTitle = item.title;
        // A null result gives empty strings for the three tag fields, so the dialog opens either
        // way.
        if (trackInfo != null) {
            activity.trackInfoArtist = trackInfo.artist;
            activity.trackInfoAlbum = trackInfo.album;
            activity.trackInfoYear = trackInfo.year;
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.description;
        // Scroll resets to 0 for each new result.
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.trackInfoTask = null;
        activity.showDialog(2);
    }
}
