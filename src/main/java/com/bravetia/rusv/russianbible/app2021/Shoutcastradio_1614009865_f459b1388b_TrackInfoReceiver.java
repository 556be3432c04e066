/*
 * Callback that, for one item, closes dialog 3, clears the pending item and task, fills the
 * activity's track-info fields and opens dialog 2; artist, album and year come from the lookup
 * result when there is one.
 */
package com.bravetia.rusv.russianbible.app2021;

final class Shoutcastradio_1614009865_f459b1388b_TrackInfoReceiver
    implements TrackInfoCallback
{

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        activity.removeDialog(3);
        activity.trackInfoItem = null;
        activity.trackInfoTitle = item.title;
        // Without a result, the tag fields get empty strings rather than keeping an earlier item's
        // values.
        if(trackinfo != null)
        {
            activity.trackInfoArtist = trackinfo.artist;
            activity.trackInfoAlbum = trackinfo.album;
            activity.trackInfoYear = trackinfo.year;
        } else
        {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        // Shoutcast text is blanked on both paths.
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.description;
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.trackInfoTask = null;
        activity.showDialog(2);
    }

    final Shoutcastradio_1614009865_f459b1388b activity;
    final AudioItem item;

    Shoutcastradio_1614009865_f459b1388b_TrackInfoReceiver(Shoutcastradio_1614009865_f459b1388b activity, AudioItem audioitem)
    {
        this.activity = activity;
        item = audioitem;
    }
}
