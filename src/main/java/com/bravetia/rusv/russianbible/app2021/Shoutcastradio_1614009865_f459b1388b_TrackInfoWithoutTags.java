/*
 * Runnable that shows dialog 2 for one item with only its title and description, after closing
 * dialog 3 and clearing the activity's pending item and task.
 */
package com.bravetia.rusv.russianbible.app2021;

final class Shoutcastradio_1614009865_f459b1388b_TrackInfoWithoutTags
    implements Runnable
{

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        activity.trackInfoItem = null;
        activity.trackInfoTask = null;
        activity.trackInfoTitle = item.title;
        // Artist, album, year and shoutcast are blanked so no previous item's values show.
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.description;
        // The scroll offset restarts at zero.
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }

    final Shoutcastradio_1614009865_f459b1388b activity;
    final AudioItem item;

    Shoutcastradio_1614009865_f459b1388b_TrackInfoWithoutTags(Shoutcastradio_1614009865_f459b1388b activity, AudioItem audioitem)
    {
        this.activity = activity;
        item = audioitem;
    }
}
