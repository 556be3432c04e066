/*
 * Runnable that shows dialog 2 for one audio item with just its title and description: after
 * removing dialog 3 it nulls trackInfoItem and infoTask, empties the tag fields and
 * trackInfoShoutcast, and resets the scroll offset.
 */
package com.bravetia.rusv.russianbible.app2021;

final class  Shoutcastradio_1614009662_c89e8ea064_TrackInfoWithoutTags implements Runnable {
    final Shoutcastradio_1614009662_c89e8ea064 outer;
    final AudioItem item;

    Shoutcastradio_1614009662_c89e8ea064_TrackInfoWithoutTags(Shoutcastradio_1614009662_c89e8ea064 outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void run() {
        this.outer.removeDialog(3);
        this.outer.trackInfoItem = null;
        this.outer.infoTask = null;
        this.outer.trackInfoTitle = this.item.title;
        // No lookup result is used here, so these fields are emptied unconditionally.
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
