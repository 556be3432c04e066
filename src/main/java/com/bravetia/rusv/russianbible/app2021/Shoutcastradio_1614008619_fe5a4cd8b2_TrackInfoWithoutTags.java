/*
 * Runnable that opens dialog id 2 for an item without tag data. It closes dialog 3, clears
 * pendingTrackItem and trackInfoTask, copies the AudioItem's title and description, and sets
 * artist, album, year and Shoutcast to empty strings.
 */
package com.bravetia.rusv.russianbible.app2021;

final class Shoutcastradio_1614008619_fe5a4cd8b2_TrackInfoWithoutTags implements Runnable
{
    final Shoutcastradio_1614008619_fe5a4cd8b2 activity;
    final AudioItem item;

    Shoutcastradio_1614008619_fe5a4cd8b2_TrackInfoWithoutTags(Shoutcastradio_1614008619_fe5a4cd8b2 a, AudioItem item)
    {
        this.activity = a;
        this.item = item;
    }

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        activity.pendingTrackItem = null;
        activity.trackInfoTask = null;
        activity.trackInfoTitle = item.title;
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.description;
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
