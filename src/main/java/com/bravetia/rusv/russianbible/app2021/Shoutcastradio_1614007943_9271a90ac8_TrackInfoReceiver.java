/*
 * Turns a track info lookup result for one audio item into activity state and opens dialog 2.
 * Title and description come from the item, and artist, year and album come from the result.
 * trackInfoShoutcast is blanked, the scroll reset to 0 and showingTrackInfo set, and
 * pendingTrackItem and trackInfoTask are nulled to end the request.
 */
package com.bravetia.rusv.russianbible.app2021;

final class Shoutcastradio_1614007943_9271a90ac8_TrackInfoReceiver implements TrackInfoCallback {
    final Shoutcastradio_1614007943_9271a90ac8 activity;
    final AudioItem audioItem;

    Shoutcastradio_1614007943_9271a90ac8_TrackInfoReceiver(Shoutcastradio_1614007943_9271a90ac8 shoutcastradio_1614007943_9271a90ac8, AudioItem audioItem) {
        this.activity = shoutcastradio_1614007943_9271a90ac8;
        this.audioItem = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        // removeDialog also drops the saved state of dialog 3, so a later showDialog(3) builds it
        // anew.
        this.activity.removeDialog(3);
        this.activity.pendingTrackItem = null;
        this.activity.trackInfoTitle = this.audioItem.title;
        // A null trackInfo shows empty artist, year and album fields instead of failing. The
        // item's own title and description are still shown.
        if (trackInfo != null) {
            this.activity.trackInfoArtist = trackInfo.artist;
            this.activity.trackInfoYear = trackInfo.year;
            this.activity.trackInfoAlbum = trackInfo.album;
        } else {
            this.activity.trackInfoArtist = "";
            this.activity.trackInfoYear = "";
            this.activity.trackInfoAlbum = "";
        }
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.audioItem.description;
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        this.activity.trackInfoTask = null;
        // showDialog(2) comes only after every field above is set, so nothing shown from it can
        // see values left over from an earlier item.
        this.activity.showDialog(2);
    }
}
