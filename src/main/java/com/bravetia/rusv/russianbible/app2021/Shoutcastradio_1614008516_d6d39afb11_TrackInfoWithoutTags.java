/*
 * Runnable that shows dialog id 2 for an item without tag data. It closes dialog 3, clears
 * trackInfoItem and infoTask, takes the title and description from the captured AudioItem, and
 * sets artist, album, year and Shoutcast to empty strings.
 */
package com.bravetia.rusv.russianbible.app2021;

final class Shoutcastradio_1614008516_d6d39afb11_TrackInfoWithoutTags implements Runnable
{
    final Shoutcastradio_1614008516_d6d39afb11 activity;
    final AudioItem item;

    Shoutcastradio_1614008516_d6d39afb11_TrackInfoWithoutTags(Shoutcastradio_1614008516_d6d39afb11 activity, AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        activity.trackInfoItem = null;
        activity.infoTask = null;
        activity.trackInfoTitle = this.item.title;
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = this.item.description;
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
