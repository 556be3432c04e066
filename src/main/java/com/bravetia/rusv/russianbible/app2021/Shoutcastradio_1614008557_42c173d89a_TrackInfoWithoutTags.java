/*
 * Runnable that opens dialog id 2 when no tag data is available. It closes dialog 3, clears
 * pendingTrackInfo and trackInfoTask, copies the title and description from the captured
 * AudioItem, and leaves artist, album, year and Shoutcast as empty strings.
 */
package com.bravetia.rusv.russianbible.app2021;

final class Shoutcastradio_1614008557_42c173d89a_TrackInfoWithoutTags
        implements Runnable
{
    final Shoutcastradio_1614008557_42c173d89a activity;
    final AudioItem item;

    Shoutcastradio_1614008557_42c173d89a_TrackInfoWithoutTags(Shoutcastradio_1614008557_42c173d89a shoutcastradio_1614008557_42c173d89a,
                                            AudioItem audioItem)
    {
            activity = shoutcastradio_1614008557_42c173d89a;
            item = audioItem;
    }

    @Override
    public final void run()
    {
            // The fields end up with the same values as the receiver's null-result path.
            activity.removeDialog(3);
            activity.pendingTrackInfo = null;
            activity.trackInfoTask = null;
            activity.infoTitle = item.title;
            activity.infoArtist = "";
            activity.infoAlbum = "";
            activity.infoYear = "";
            activity.infoShoutcast = "";
            activity.infoDescription = item.description;
            activity.trackInfoScrollY = 0;
            activity.showingTrackInfo = true;
            activity.showDialog(2);
    }
}
