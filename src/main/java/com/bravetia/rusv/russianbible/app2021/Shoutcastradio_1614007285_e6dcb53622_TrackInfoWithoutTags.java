/*
 * Runnable that shows track info built only from the bound audio item, with no lookup result. It
 * removes dialog 3 and clears trackInfoItem and infoTask. It then sets title and description from
 * the item, empties every tag field, resets the scroll offset to 0, raises the flag and shows
 * dialog 2.
 */
package com.bravetia.rusv.russianbible.app2021;

final class Shoutcastradio_1614007285_e6dcb53622_TrackInfoWithoutTags implements Runnable {
    final Shoutcastradio_1614007285_e6dcb53622 activity;
    final AudioItem item;

    Shoutcastradio_1614007285_e6dcb53622_TrackInfoWithoutTags(Shoutcastradio_1614007285_e6dcb53622 shoutcastradio_1614007285_e6dcb, AudioItem audioItem) {
        this.activity = shoutcastradio_1614007285_e6dcb;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        this.activity.trackInfoItem = null;
        // Called before the fields are set here, unlike the TrackInfoReceiver which calls it after setting the
        // flag.
        this.activity.infoTask = null;
        this.activity.trackInfoTitle = this.item.title;
        // Each tag field is written as an empty string, which overwrites values left by an earlier
        // item.
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.description;
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
