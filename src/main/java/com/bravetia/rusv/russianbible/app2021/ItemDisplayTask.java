/*
 * Runnable that shows an item's details without fetched track info: it closes dialog 3, clears the
 * pending item and loader, copies title and description from the item, and opens dialog 2.
 */
package com.bravetia.rusv.russianbible.app2021;

final class ItemDisplayTask implements Runnable
{
    final Shoutcastradio_1614008359_10bcd637bd activity;
    
    final AudioItem item;
    
    ItemDisplayTask(final Shoutcastradio_1614008359_10bcd637bd activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }
    
    @Override
    public final void run() {
        this.activity.removeDialog(3);
        this.activity.pendingTrackItem = null;
        this.activity.trackInfoLoader = null;
        this.activity.trackInfoTitle = this.item.title;
        // Artist, album, year and the shoutcast field all end up as the same empty string, so the
        // dialog shows only data taken from the item.
        final String trackInfoArtist = "";
        final String trackInfoAlbum = trackInfoArtist;
        final String trackInfoYear = trackInfoAlbum;
        final String trackInfoShoutcast = trackInfoYear;
        this.activity.trackInfoArtist = trackInfoArtist;
        this.activity.trackInfoAlbum = trackInfoAlbum;
        this.activity.trackInfoYear = trackInfoYear;
        this.activity.trackInfoShoutcast = trackInfoShoutcast;
        this.activity.trackInfoDescription = this.item.description;
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
