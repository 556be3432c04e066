package com.bravetia.rusv.russianbible.app2021;

/**
 * Callback for a track info lookup on one item. It fills the activity's track info fields and
 * switches from dialog 3 to dialog 2.
 */
final class Shoutcastradio_1614008619_fe5a4cd8b2_TrackInfoReceiver implements TrackInfoCallback
{
    final Shoutcastradio_1614008619_fe5a4cd8b2 activity;
    final AudioItem item;

    Shoutcastradio_1614008619_fe5a4cd8b2_TrackInfoReceiver(Shoutcastradio_1614008619_fe5a4cd8b2 a, AudioItem item)
    {
        this.activity = a;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info)
    {
        // This mirrors the TrackInfoWithoutTags but uses the received artist, album and year, falling back to
        // empty strings when info is null.
        activity.removeDialog(3);
        // Cleared as soon as a result arrives, whatever the result is.
        activity.pendingTrackItem = null;
        activity.trackInfoTitle = item.title;
        if(info != null)
        {
            activity.trackInfoArtist = info.artist;
            activity.trackInfoAlbum = info.album;
            activity.trackInfoYear = info.year;
        }
        else
        {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        // The shoutcast field is always cleared, because this is file track info, not stream info.
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.description;
        // The call order differs from the TrackInfoWithoutTags: resetTrackInfoScroll runs before clearTrackInfoTask here, and
        // after it there.
        activity.trackInfoScrollY = 0;
        // All fields and the flag are set before showDialog(2), so they are in place when the
        // dialog is created.
        activity.showingTrackInfo = true;
        // The task reference is dropped because this lookup has finished.
        activity.trackInfoTask = null;
        activity.showDialog(2);
    }
}
