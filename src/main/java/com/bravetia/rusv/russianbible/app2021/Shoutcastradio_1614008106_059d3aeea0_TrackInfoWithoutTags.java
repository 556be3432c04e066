/*
 * Runnable that shows the track-info dialog with only an item's title and description. It removes
 * dialog 3 and clears the item and task through the activity's static helpers. It then blanks the
 * artist, album, year and shoutcast fields, resets the scroll offset and shows dialog 2.
 */
package com.bravetia.rusv.russianbible.app2021;

final class Shoutcastradio_1614008106_059d3aeea0_TrackInfoWithoutTags implements Runnable
{
    final Shoutcastradio_1614008106_059d3aeea0 activity;
    final AudioItem item;
    Shoutcastradio_1614008106_059d3aeea0_TrackInfoWithoutTags(Shoutcastradio_1614008106_059d3aeea0 activity,
                               AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run ()
    {
        activity.removeDialog (3);
        Shoutcastradio_1614008106_059d3aeea0.clearTrackInfoItem (activity);
        Shoutcastradio_1614008106_059d3aeea0.clearTrackInfoTask (activity);
        activity.trackInfoTitle = item.title;
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.description;
        Shoutcastradio_1614008106_059d3aeea0.resetTrackInfoScroll (activity);
        // The flag is set before showDialog(2), so it is already true when Android prepares the
        // dialog.
        activity.showingTrackInfo = true;
        activity.showDialog (2);
    }
}
