/*
 * Runnable that opens dialog 2 for one audio item with no tags. After removing dialog 3 it clears
 * trackInfoItem and trackInfoTask, takes the title and description from the item, empties artist,
 * album, year and trackInfoShoutcast, and zeroes the scroll before setting showingTrackInfo.
 */
package com.bravetia.rusv.russianbible.app2021;

final class Shoutcastradio_1614008210_bc66f32f52_TrackInfoWithoutTags implements Runnable {

    final AudioItem track;
    final Shoutcastradio_1614008210_bc66f32f52 owner;

    Shoutcastradio_1614008210_bc66f32f52_TrackInfoWithoutTags(Shoutcastradio_1614008210_bc66f32f52 runningservicelist, AudioItem track) {
        owner = runningservicelist;
        this.track = track;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        owner.trackInfoItem = null;
        owner.trackInfoTask = null;
        owner.trackInfoTitle = track.title;
        owner.trackInfoArtist = "";
        owner.trackInfoAlbum = "";
        owner.trackInfoYear = "";
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = track.description;
        owner.trackInfoScrollY = 0;
        owner.showingTrackInfo = true;
        owner.showDialog(2);
    }

}
