/*
 * Runnable that opens dialog 2 for an item whose tags are unavailable. It removes dialog 3, clears
 * the pending item and task, copies the item's title and description and sets artist, album, year
 * and shoutcast to empty strings.
 */
package com.bravetia.rusv.russianbible.app2021;

final class Shoutcastradio_1614008144_caaefe9afe_TrackInfoWithoutTags implements Runnable {
    final Shoutcastradio_1614008144_caaefe9afe outer;
    final AudioItem item;

    Shoutcastradio_1614008144_caaefe9afe_TrackInfoWithoutTags(Shoutcastradio_1614008144_caaefe9afe shoutcastradio_1614008144_caaefe9afe, AudioItem audioItem) {
        this.outer = shoutcastradio_1614008144_caaefe9afe;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.outer.removeDialog(3);
        this.outer.pendingTrackInfoItem = null;
        this.outer.trackInfoTask = null;
        this.outer.trackInfoTitle = this.item.title;
        this.outer.trackInfoArtist = "";
        this.outer.trackInfoAlbum = "";
        this.outer.trackInfoYear = "";
        this.outer.trackInfoShoutcast = "";
        this.outer.trackInfoDescription = this.item.description;
        // Zero puts the stored scroll offset back at the top.
        this.outer.trackInfoScrollY = 0;
        this.outer.showingTrackInfo = true;
        this.outer.showDialog(2);
    }
}
