/*
 * Runnable that shows track info for one audio item from the item alone, without any TrackInfo
 * result. It removes dialog 3, clears the pending item and task through the owner's static
 * helpers, and fills title and description from the item. Artist, album, year and
 * trackInfoShoutcast become empty.
 */
package com.bravetia.rusv.russianbible.app2021;

final class Shoutcastradio_1614005963_c849479bc9_TrackInfoWithoutTags implements Runnable {
    final Shoutcastradio_1614005963_c849479bc9 outer;
    final AudioItem item;

    Shoutcastradio_1614005963_c849479bc9_TrackInfoWithoutTags(Shoutcastradio_1614005963_c849479bc9 shoutcastradio_1614005963_c849479bc9, AudioItem audioitem) {
        outer = shoutcastradio_1614005963_c849479bc9;
        item = audioitem;
    }

    @Override
    public final void run() {
        outer.removeDialog(3);
        Shoutcastradio_1614005963_c849479bc9.clearTrackInfoItem(outer);
        // Unlike the TrackInfoReceiver, clearTrackInfoTask runs here before the fields are filled and before the flag
        // is set.
        Shoutcastradio_1614005963_c849479bc9.clearTrackInfoTask(outer);
        outer.trackInfoTitle = item.title;
        outer.trackInfoArtist = "";
        outer.trackInfoAlbum = "";
        outer.trackInfoYear = "";
        outer.trackInfoShoutcast = "";
        outer.trackInfoDescription = item.description;
        Shoutcastradio_1614005963_c849479bc9.resetTrackInfoScroll(outer);
        // showingTrackInfo is set only after every field is filled and just before dialog 2 is
        // requested.
        outer.showingTrackInfo = true;
        outer.showDialog(2);
    }
}
