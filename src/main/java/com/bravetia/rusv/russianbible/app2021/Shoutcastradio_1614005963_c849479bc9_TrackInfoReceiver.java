/*
 * Callback that fills the owner's track-info fields for one audio item when a tag lookup finishes,
 * then swaps dialog 3 for dialog 2. Title and description always come from the bound item, and
 * artist, album and year come from the lookup result. trackInfoShoutcast is always set to an empty
 * string on this path.
 */
package com.bravetia.rusv.russianbible.app2021;

final class Shoutcastradio_1614005963_c849479bc9_TrackInfoReceiver implements TrackInfoCallback {
    final Shoutcastradio_1614005963_c849479bc9 outer;
    final AudioItem item;

    Shoutcastradio_1614005963_c849479bc9_TrackInfoReceiver(Shoutcastradio_1614005963_c849479bc9 shoutcastradio_1614005963_c849479bc9, AudioItem audioitem) {
        outer = shoutcastradio_1614005963_c849479bc9;
        item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        outer.removeDialog(3);
        Shoutcastradio_1614005963_c849479bc9.clearTrackInfoItem(outer);
        outer.trackInfoTitle = item.title;
        // A null result is treated as having no tags: all three tag fields get empty strings
        // instead of null, and values from an earlier item are overwritten.
        if (trackInfo != null) {
            outer.trackInfoArtist = trackInfo.artist;
            outer.trackInfoAlbum = trackInfo.album;
            outer.trackInfoYear = trackInfo.year;
        } else {
            outer.trackInfoArtist = "";
            outer.trackInfoAlbum = "";
            outer.trackInfoYear = "";
        }
        outer.trackInfoShoutcast = "";
        outer.trackInfoDescription = item.description;
        Shoutcastradio_1614005963_c849479bc9.resetTrackInfoScroll(outer);
        // The flag is set before clearTrackInfoTask and showDialog, in that order.
        outer.showingTrackInfo = true;
        Shoutcastradio_1614005963_c849479bc9.clearTrackInfoTask(outer);
        outer.showDialog(2);
    }
}
