/*
 * Takes the tag lookup result for one playlist item, writes title, artist, album, year and
 * description into the activity's track info fields, clears the pending item and task, and
 * replaces dialog 3 with dialog 2.
 */
package com.bravetia.rusv.russianbible.app2021;

final class Shoutcastradio_1614007584_47bc249558_TrackInfoReceiver implements TrackInfoCallback {
    final Shoutcastradio_1614007584_47bc249558 owner;
    final AudioItem item;

    Shoutcastradio_1614007584_47bc249558_TrackInfoReceiver(Shoutcastradio_1614007584_47bc249558 shoutcastradio_1614007584_47bc, AudioItem audioitem) {
        owner = shoutcastradio_1614007584_47bc;
        item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo) {
        owner.removeDialog(3);
        owner.gettingTrackInfoItem = null;
        owner.trackInfoTitle = item.title;
        // When the lookup yields null, dialog 2 still opens, with the item's title and description
        // and with empty artist, album and year.
        if (trackinfo != null) {
            owner.trackInfoArtist = trackinfo.artist;
            owner.trackInfoAlbum = trackinfo.album;
            owner.trackInfoYear = trackinfo.year;
        } else {
            owner.trackInfoArtist = "";
            owner.trackInfoAlbum = "";
            owner.trackInfoYear = "";
        }
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.description;
        owner.trackInfoScrollY = 0;
        owner.showingTrackInfo = true;
        owner.trackInfoTask = null;
        owner.showDialog(2);
    }
}
