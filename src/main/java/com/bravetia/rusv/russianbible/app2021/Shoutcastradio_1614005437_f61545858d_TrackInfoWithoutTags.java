/*
 * Runnable for a track whose tags cannot be read. It ends the lookup just as the receiver does for
 * a null result: artist, album, year and stream text are blanked. It then opens dialog 2 scrolled
 * to the top, showing only the item's title and description.
 */
package com.bravetia.rusv.russianbible.app2021;

final class Shoutcastradio_1614005437_f61545858d_TrackInfoWithoutTags implements Runnable
{
    final Shoutcastradio_1614005437_f61545858d activity;
    final AudioItem item;
    
    Shoutcastradio_1614005437_f61545858d_TrackInfoWithoutTags(final Shoutcastradio_1614005437_f61545858d activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }
    
    @Override
    public final void run() {
        this.activity.removeDialog(3);
        this.activity.gettingTrackInfo = null;
        this.activity.trackInfoTask = null;
        this.activity.trackInfoTitle = this.item.title;
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.description;
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
