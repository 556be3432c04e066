package com.bravetia.rusv.russianbible.app2021;

/**
 * Fills the track-info fields from a lookup result and shows dialog 2 in place of dialog 3.
 */
final class Shoutcastradio_1614007978_44a84a782c_TrackInfoReceiver implements TrackInfoCallback {
    final /* synthetic */ Shoutcastradio_1614007978_44a84a782c this$0;

    Shoutcastradio_1614007978_44a84a782c_TrackInfoReceiver(Shoutcastradio_1614007978_44a84a782c shoutcastradio, AudioItem audioitem)
    {
        this$0 = shoutcastradio;
        audioItem = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo)
    {
        this$0.removeDialog(3);
        this$0.pendingTrackItem = null;
        // The title and description always come from the audio item, never from the lookup.
        this$0.trackInfoTitle = audioItem.title;
        // With no result the artist, album and year are set to empty strings, so no values from an
        // earlier track remain.
        if (trackInfo != null)
        {
            this$0.trackInfoArtist = trackInfo.artist;
            this$0.trackInfoAlbum = trackInfo.album;
            this$0.trackInfoYear = trackInfo.year;
        } else
        {
            this$0.trackInfoArtist = "";
            this$0.trackInfoAlbum = "";
            this$0.trackInfoYear = "";
        }
        this$0.trackInfoShoutcast = "";
        this$0.trackInfoDescription = audioItem.description;
        this$0.trackInfoScrollY = 0;
        this$0.showingTrackInfo = true;
        this$0.trackInfoTask = null;
        this$0.showDialog(2);
    }

    private final AudioItem audioItem;

}
