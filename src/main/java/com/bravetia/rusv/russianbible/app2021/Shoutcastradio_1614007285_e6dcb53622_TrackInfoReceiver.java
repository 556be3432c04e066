/*
 * Callback that loads one audio item's track info into the owner's fields and then replaces dialog
 * 3 with dialog 2. Title and description come from the bound item, and the tag fields come from
 * the lookup result. The callback writes trackInfoItem, infoTask and the scroll offset directly
 * rather than through helpers.
 */
package com.bravetia.rusv.russianbible.app2021;

final class Shoutcastradio_1614007285_e6dcb53622_TrackInfoReceiver implements TrackInfoCallback {
    final Shoutcastradio_1614007285_e6dcb53622 activity;
    final AudioItem item;

    Shoutcastradio_1614007285_e6dcb53622_TrackInfoReceiver(Shoutcastradio_1614007285_e6dcb53622 shoutcastradio_1614007285_e6dcb, AudioItem audioItem) {
        this.activity = shoutcastradio_1614007285_e6dcb;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        this.activity.removeDialog(3);
        this.activity.trackInfoItem = null;
        this.activity.trackInfoTitle = this.item.title;
        // With a null result the three tag fields become empty strings, so none stays null or
        // keeps a previous track's value.
        if (info != null) {
            this.activity.trackInfoArtist = info.artist;
            this.activity.trackInfoAlbum = info.album;
            this.activity.trackInfoYear = info.year;
        } else {
            this.activity.trackInfoArtist = "";
            this.activity.trackInfoAlbum = "";
            this.activity.trackInfoYear = "";
        }
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.description;
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        this.activity.infoTask = null;
        this.activity.showDialog(2);
    }
}
