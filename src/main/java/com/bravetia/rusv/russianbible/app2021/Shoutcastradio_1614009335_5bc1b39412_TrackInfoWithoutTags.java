/*
 * Runnable that shows track info with no tag data. It removes dialog 3, clears the pending item
 * and task, and takes the title and description from the AudioItem. It then blanks artist, album,
 * year and the shoutcast field and opens dialog 2.
 */
package com.bravetia.rusv.russianbible.app2021;

final class Shoutcastradio_1614009335_5bc1b39412_TrackInfoWithoutTags
implements Runnable {
    final Shoutcastradio_1614009335_5bc1b39412 outer;
    final AudioItem item;

    Shoutcastradio_1614009335_5bc1b39412_TrackInfoWithoutTags(Shoutcastradio_1614009335_5bc1b39412 shoutcastradio, AudioItem audioItem) {
        this.outer = shoutcastradio;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.outer.removeDialog(3);
        this.outer.pendingTrackItem = null;
        this.outer.trackInfoTask = null;
        this.outer.trackInfoTitle = this.item.title;
        this.outer.trackInfoArtist = "";
        this.outer.trackInfoAlbum = "";
        this.outer.trackInfoYear = "";
        this.outer.trackInfoShoutcast = "";
        this.outer.trackInfoDescription = this.item.description;
        this.outer.trackInfoScrollY = 0;
        // The flag is set before showDialog, so it is already true when the dialog is requested.
        this.outer.showingTrackInfo = true;
        this.outer.showDialog(2);
    }
}
