package com.bravetia.rusv.russianbible.app2021;

/**
 * Shows track info from the audio item alone, with every lookup field empty.
 */
final class Shoutcastradio_1614007978_44a84a782c_TrackInfoWithoutTags
    implements Runnable {
    final /* synthetic */ Shoutcastradio_1614007978_44a84a782c this$0;

    Shoutcastradio_1614007978_44a84a782c_TrackInfoWithoutTags(Shoutcastradio_1614007978_44a84a782c shoutcastradio, AudioItem audioitem)
    {
        this$0 = shoutcastradio;
        audioItem = audioitem;
    }

    @Override
    public final void run()
    {
        // Dialog 3 is removed before dialog 2 is shown, the same as in the lookup callback.
        this$0.removeDialog(3);
        this$0.pendingTrackItem = null;
        this$0.trackInfoTask = null;
        this$0.trackInfoTitle = audioItem.title;
        this$0.trackInfoArtist = "";
        this$0.trackInfoAlbum = "";
        this$0.trackInfoYear = "";
        this$0.trackInfoShoutcast = "";
        this$0.trackInfoDescription = audioItem.description;
        this$0.trackInfoScrollY = 0;
        this$0.showingTrackInfo = true;
        this$0.showDialog(2);
    }

    private final AudioItem audioItem;

}
