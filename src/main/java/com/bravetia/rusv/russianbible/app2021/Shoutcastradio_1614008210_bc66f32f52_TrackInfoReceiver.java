/*
 * Track-info callback for one audio item that writes straight into the owner's fields instead of
 * going through static helpers. It removes dialog 3 and clears trackInfoItem. It copies the item's
 * title and description and the result's artist, album and year, using empty strings for a null
 * result. It zeroes the scroll and sets showingTrackInfo, and clears trackInfoTask just before
 * showDialog(2).
 */
package com.bravetia.rusv.russianbible.app2021;

final class Shoutcastradio_1614008210_bc66f32f52_TrackInfoReceiver implements
        TrackInfoCallback {

    final AudioItem track;
    final Shoutcastradio_1614008210_bc66f32f52 owner;

    Shoutcastradio_1614008210_bc66f32f52_TrackInfoReceiver(Shoutcastradio_1614008210_bc66f32f52 runningservicelist, AudioItem track) {
        owner = runningservicelist;
        this.track = track;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        owner.removeDialog(3);
        owner.trackInfoItem = null;
        owner.trackInfoTitle = track.title;
        if (trackInfo != null) {
            owner.trackInfoArtist = trackInfo.artist;
            owner.trackInfoAlbum = trackInfo.album;
            owner.trackInfoYear = trackInfo.year;
        } else {
            owner.trackInfoArtist = "";
            owner.trackInfoAlbum = "";
            owner.trackInfoYear = "";
        }
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = track.description;
        owner.trackInfoScrollY = 0;
        owner.showingTrackInfo = true;
        owner.trackInfoTask = null;
        owner.showDialog(2);
    }

}
