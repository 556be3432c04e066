/*
 * TrackInfoCallback that puts one item's details into the outer activity's track-info fields and
 * shows them. It removes dialog 3, clears pendingTrackInfoItem, copies the item's title and
 * description and copies artist, album and year from the tags. It then resets the scroll offset,
 * clears trackInfoTask and shows dialog 2.
 */
package com.bravetia.rusv.russianbible.app2021;

final class Shoutcastradio_1614008144_caaefe9afe_TrackInfoReceiver implements TrackInfoCallback {
    final Shoutcastradio_1614008144_caaefe9afe outer;
    final AudioItem item;

    Shoutcastradio_1614008144_caaefe9afe_TrackInfoReceiver(Shoutcastradio_1614008144_caaefe9afe shoutcastradio_1614008144_caaefe9afe, AudioItem audioItem) {
        this.outer = shoutcastradio_1614008144_caaefe9afe;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.outer.removeDialog(3);
        this.outer.pendingTrackInfoItem = null;
        this.outer.trackInfoTitle = this.item.title;
        // When no tags arrive, the three tag fields are set to empty strings instead.
        if (trackInfo != null) {
            this.outer.trackInfoArtist = trackInfo.artist;
            this.outer.trackInfoAlbum = trackInfo.album;
            this.outer.trackInfoYear = trackInfo.year;
        } else {
            this.outer.trackInfoArtist = "";
            this.outer.trackInfoAlbum = "";
            this.outer.trackInfoYear = "";
        }
        this.outer.trackInfoShoutcast = "";
        this.outer.trackInfoDescription = this.item.description;
        this.outer.trackInfoScrollY = 0;
        this.outer.showingTrackInfo = true;
        this.outer.trackInfoTask = null;
        this.outer.showDialog(2);
    }
}
