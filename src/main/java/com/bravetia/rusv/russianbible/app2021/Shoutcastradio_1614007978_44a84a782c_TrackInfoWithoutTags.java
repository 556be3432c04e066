/*
 * Runnable that opens the track-info dialog with only the item's title and description, for items
 * whose tags could not be read; every tag field is set to an empty string.
 */
package com.bravetia.rusv.russianbible.app2021;

final class Shoutcastradio_1614007978_44a84a782c_TrackInfoWithoutTags
    implements Runnable {
    final /* synthetic */ Shoutcastradio_1614007978_44a84a782c activity;

    Shoutcastradio_1614007978_44a84a782c_TrackInfoWithoutTags(Shoutcastradio_1614007978_44a84a782c shoutcastradio, AudioItem audioitem)
    {
        activity = shoutcastradio;
        audioItem = audioitem;
    }

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        activity.pendingTrackItem = null;
        activity.trackInfoTask = null;
        activity.trackInfoTitle = audioItem.title;
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = audioItem.description;
        // Zero resets the stored scroll offset so the new dialog content starts at the top.
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }

    private final AudioItem audioItem;

}
