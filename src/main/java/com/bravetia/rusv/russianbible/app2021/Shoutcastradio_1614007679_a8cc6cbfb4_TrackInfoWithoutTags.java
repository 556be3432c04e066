/*
 * When run, ends a track info lookup without tags: closes dialog 3, clears pendingTrackItem and
 * trackInfoTask, fills the track info fields from the item alone and opens dialog 2.
 */
package com.bravetia.rusv.russianbible.app2021;

final class Shoutcastradio_1614007679_a8cc6cbfb4_TrackInfoWithoutTags implements Runnable {
    final Shoutcastradio_1614007679_a8cc6cbfb4 outer;
    final AudioItem item;

    Shoutcastradio_1614007679_a8cc6cbfb4_TrackInfoWithoutTags(Shoutcastradio_1614007679_a8cc6cbfb4 activity,
            AudioItem item) {
        this.outer = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        this.outer
                .removeDialog(3);
        this.outer.pendingTrackItem = null;
        this.outer.trackInfoTask = null;
        this.outer.trackInfoTitle = this.item.title;
        this.outer.trackInfoArtist = "";
        this.outer.trackInfoAlbum = "";
        this.outer.trackInfoYear = "";
        this.outer.trackInfoShoutcast = "";
        this.outer.trackInfoDescription = this.item.description;
        // trackInfoScrollY returns to 0 so a scroll offset kept from an earlier item is dropped.
        this.outer.trackInfoScrollY = 0;
        this.outer.showingTrackInfo = true;
        this.outer
                .showDialog(2);
    }
}
