/*
 * When run, closes dialog 3, clears the pending item and task, fills the track info fields from
 * the item alone and opens dialog 2.
 */
package com.bravetia.rusv.russianbible.app2021;

final class Shoutcastradio_1614007584_47bc249558_TrackInfoWithoutTags
    implements Runnable {

    final Shoutcastradio_1614007584_47bc249558 owner;
    final AudioItem item;

    Shoutcastradio_1614007584_47bc249558_TrackInfoWithoutTags(Shoutcastradio_1614007584_47bc249558 shoutcastradio_1614007584_47bc, AudioItem audioitem) {
        owner = shoutcastradio_1614007584_47bc;
        item = audioitem;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        owner.gettingTrackInfoItem = null;
        // Unlike the TrackInfoReceiver, clearTrackInfoTask runs before the fields are set and resetTrackInfoScroll.
        owner.trackInfoTask = null;
        owner.trackInfoTitle = item.title;
        // This path never has tag values, so artist, album and year are blanked.
        owner.trackInfoArtist = "";
        owner.trackInfoAlbum = "";
        owner.trackInfoYear = "";
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.description;
        // trackInfoScrollY goes back to 0 for each new item, dropping any offset left from the
        // previous one.
        owner.trackInfoScrollY = 0;
        owner.showingTrackInfo = true;
        owner.showDialog(2);
    }
}
