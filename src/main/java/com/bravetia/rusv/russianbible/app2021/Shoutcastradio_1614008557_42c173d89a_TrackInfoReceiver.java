/*
 * Callback for a finished track-info request on one AudioItem. It fills the activity's info
 * fields, taking the title and description from the item and the artist, album and year from the
 * received TrackInfo, then opens dialog id 2.
 */
package com.bravetia.rusv.russianbible.app2021;

final class Shoutcastradio_1614008557_42c173d89a_TrackInfoReceiver
        implements TrackInfoCallback
{
    final Shoutcastradio_1614008557_42c173d89a activity;
    final AudioItem item;

    Shoutcastradio_1614008557_42c173d89a_TrackInfoReceiver(Shoutcastradio_1614008557_42c173d89a shoutcastradio_1614008557_42c173d89a,
                                            AudioItem audioItem)
    {
            activity = shoutcastradio_1614008557_42c173d89a;
            item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
            activity.removeDialog(3);
            // Both pendingTrackInfo here and trackInfoTask below are cleared, so the activity no
            // longer sees a request in progress once the dialog opens.
            activity.pendingTrackInfo = null;
            activity.infoTitle = item.title;
            // A null TrackInfo falls back to empty strings, so the dialog opens either way.
            if (trackinfo != null) {
                activity.infoArtist = trackinfo.artist;
                activity.infoAlbum = trackinfo.album;
                activity.infoYear = trackinfo.year;
            }
            else {
                activity.infoArtist = "";
                activity.infoAlbum = "";
                activity.infoYear = "";
            }
            activity.infoShoutcast = "";
            activity.infoDescription = item.description;
            activity.trackInfoScrollY = 0;
            activity.showingTrackInfo = true;
            activity.trackInfoTask = null;
            activity.showDialog(2);
    }
}
