/*
 * Shows track info using only the item's title and description: it clears the pending item and
 * task, empties artist, album, year and shoutcast, resets scroll to 0, then swaps dialog 3 for
 * dialog 2.
 */
package com.bravetia.rusv.russianbible.app2021;

final class TrackDetailsUpdater implements Runnable {
    final Shoutcastradio_1614008481_f9c0fefec9 owner;

    final AudioItem item;

    TrackDetailsUpdater(Shoutcastradio_1614008481_f9c0fefec9 owner, AudioItem item) {
        super();
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        owner.trackInfoItem = null;
        owner.trackInfoTask = null;
        owner.trackInfoTitle = item.title;
        owner.trackInfoArtist = "";
        owner.trackInfoAlbum = "";
        owner.trackInfoYear = "";
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.description;
        owner.trackInfoScrollY = 0;
        owner.showingTrackInfo = true;
        owner.showDialog(2);
    }
}
