/*
 * Receives the outcome of a track-info request for one AudioItem. It copies the title and
 * description from the item and the tag fields from the TrackInfo into the activity, then opens
 * dialog id 2.
 */
package com.bravetia.rusv.russianbible.app2021;

final class Shoutcastradio_1614008516_d6d39afb11_TrackInfoReceiver implements TrackInfoCallback
{
    final Shoutcastradio_1614008516_d6d39afb11 activity;
    final AudioItem item;

    Shoutcastradio_1614008516_d6d39afb11_TrackInfoReceiver(Shoutcastradio_1614008516_d6d39afb11 activity, AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo)
    {
        activity.removeDialog(3);
        // Clearing trackInfoItem here and infoTask further down marks the request as finished
        // before the dialog is shown.
        activity.trackInfoItem = null;
        activity.trackInfoTitle = this.item.title;
        // With a null result the dialog still opens, using empty strings for artist, album and
        // year.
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
        activity.trackInfoDescription = this.item.description;
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.infoTask = null;
        activity.showDialog(2);
    }
}
