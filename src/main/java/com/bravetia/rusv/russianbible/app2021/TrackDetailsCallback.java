/*
 * Fills the owner's track-info fields from a TrackInfo result and the item's title and
 * description, clears the pending item and task, then removes dialog 3 and shows dialog 2. A null
 * info leaves artist, album and year as empty strings.
 */
package com.bravetia.rusv.russianbible.app2021;

final class TrackDetailsCallback implements TrackInfoCallback {
    final Shoutcastradio_1614008481_f9c0fefec9 owner;

    final AudioItem item;

    TrackDetailsCallback(Shoutcastradio_1614008481_f9c0fefec9 owner, AudioItem item) {
        super();
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        owner.removeDialog(3);
        owner.trackInfoItem = null;
        owner.trackInfoTitle = item.title;
        if (info != null) {
            owner.trackInfoArtist = info.artist;
            owner.trackInfoAlbum = info.album;
            owner.trackInfoYear = info.year;
        } else {
            owner.trackInfoArtist = "";
            owner.trackInfoAlbum = "";
            owner.trackInfoYear = "";
        }
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.description;
        owner.trackInfoScrollY = 0;
        owner.showingTrackInfo = true;
        owner.trackInfoTask = null;
        owner.showDialog(2);
    }
}
