/*
 * TrackInfoCallback that shows one item's tags in the activity's track-info dialog. Part of the
 * state is reset through the activity's static helpers clearTrackInfoItem, resetTrackInfoScroll
 * and clearTrackInfoTask, and the text fields are assigned directly. Dialog 3 is removed first and
 * dialog 2 is shown last.
 */
package com.bravetia.rusv.russianbible.app2021;

final class Shoutcastradio_1614008106_059d3aeea0_TrackInfoReceiver implements TrackInfoCallback
{
    final Shoutcastradio_1614008106_059d3aeea0 activity;
    final AudioItem item;
    Shoutcastradio_1614008106_059d3aeea0_TrackInfoReceiver(Shoutcastradio_1614008106_059d3aeea0 activity,
                            AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo (TrackInfo trackInfo)
    {
        activity.removeDialog (3);
        Shoutcastradio_1614008106_059d3aeea0.clearTrackInfoItem (activity);
        activity.trackInfoTitle = item.title;
        // Null tags leave artist, album and year as empty strings rather than null.
        if (trackInfo != null)
        {
            activity.trackInfoArtist = trackInfo.artist;
            activity.trackInfoAlbum = trackInfo.album;
            activity.trackInfoYear = trackInfo.year;
        }
        else
        {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.description;
        Shoutcastradio_1614008106_059d3aeea0.resetTrackInfoScroll (activity);
        activity.showingTrackInfo = true;
        Shoutcastradio_1614008106_059d3aeea0.clearTrackInfoTask (activity);
        activity.showDialog (2);
    }
}
