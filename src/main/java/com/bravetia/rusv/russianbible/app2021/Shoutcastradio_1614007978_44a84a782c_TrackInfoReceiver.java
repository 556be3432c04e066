/*
 * Callback that receives tag data for one audio item and shows it in the activity's track-info
 * dialog. It removes dialog 3 and clears the pending item. It takes the title and description from
 * the item and artist, album and year from the TrackInfo, then clears the task reference and shows
 * dialog 2.
 */
package com.bravetia.rusv.russianbible.app2021;

final class Shoutcastradio_1614007978_44a84a782c_TrackInfoReceiver implements TrackInfoCallback {
    final /* synthetic */ Shoutcastradio_1614007978_44a84a782c activity;

    Shoutcastradio_1614007978_44a84a782c_TrackInfoReceiver(Shoutcastradio_1614007978_44a84a782c shoutcastradio, AudioItem audioitem)
    {
        activity = shoutcastradio;
        audioItem = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo)
    {
        activity.removeDialog(3);
        activity.pendingTrackItem = null;
        activity.trackInfoTitle = audioItem.title;
        // A null TrackInfo means no tags were read, so the three tag fields become empty strings
        // instead.
        if (trackInfo != null)
        {
            activity.trackInfoArtist = trackInfo.artist;
            activity.trackInfoAlbum = trackInfo.album;
            activity.trackInfoYear = trackInfo.year;
        } else
        {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = audioItem.description;
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.trackInfoTask = null;
        activity.showDialog(2);
    }

    private final AudioItem audioItem;

}
