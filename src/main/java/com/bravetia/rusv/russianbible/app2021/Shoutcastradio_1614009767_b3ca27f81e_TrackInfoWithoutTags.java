/*
 * Runnable that discards dialog 3, clears the outer object's pending item and task references, and
 * reopens dialog 2 for the stored item with its title and description and empty artist, album,
 * year and shoutcast text.
 */
package com.bravetia.rusv.russianbible.app2021;

/**
 * Shows track info made of the item's title and description only.
 */
final class Shoutcastradio_1614009767_b3ca27f81e_TrackInfoWithoutTags implements Runnable {
    final AudioItem item;
    final Shoutcastradio_1614009767_b3ca27f81e outer;

    Shoutcastradio_1614009767_b3ca27f81e_TrackInfoWithoutTags(final Shoutcastradio_1614009767_b3ca27f81e outer, final AudioItem item) {
        super();
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void run() {
        // removeDialog drops the managed dialog and its saved state, so the next showDialog(3)
        // builds it anew.
        this.outer.removeDialog(3);
        this.outer.trackInfoItem = null;
        this.outer.trackInfoTask = null;
        this.outer.trackInfoTitle = this.item.title;
        this.outer.trackInfoArtist = "";
        this.outer.trackInfoAlbum = "";
        this.outer.trackInfoYear = "";
        this.outer.trackInfoShoutcast = "";
        this.outer.trackInfoDescription = this.item.description;
        this.outer.trackInfoScrollY = 0;
        this.outer.showingTrackInfo = true;
        this.outer.showDialog(2);
    }
}
