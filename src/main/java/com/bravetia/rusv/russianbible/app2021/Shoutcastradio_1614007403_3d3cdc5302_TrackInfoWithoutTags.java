/*
 * Runnable that shows the track-info dialog for an item without any tag data. When run, it removes
 * dialog 3 and clears the outer object's lookup and task references. It then fills the track-info
 * fields from the item's title and description, with artist, album, year and station text empty.
 * Finally it resets the scroll offset to 0, marks the info as showing and opens dialog 2.
 */
package com.bravetia.rusv.russianbible.app2021;

final class Shoutcastradio_1614007403_3d3cdc5302_TrackInfoWithoutTags
    implements Runnable
{
    final Shoutcastradio_1614007403_3d3cdc5302 outer;
    final AudioItem item;

    Shoutcastradio_1614007403_3d3cdc5302_TrackInfoWithoutTags(Shoutcastradio_1614007403_3d3cdc5302 shoutcastradio, AudioItem audioitem)
    {
        outer = shoutcastradio;
        item = audioitem;
    }

    @Override
    public final void run()
    {
        outer.removeDialog(3);
        outer.gettingTrackInfo = null;
        // Here clearTrackInfoTask runs before the fields are set, whereas the TrackInfoReceiver calls it after
        // resetTrackInfoScroll.
        outer.trackInfoTask = null;
        outer.trackInfoTitle = item.title;
        outer.trackInfoArtist = "";
        outer.trackInfoAlbum = "";
        outer.trackInfoYear = "";
        outer.trackInfoShoutcast = "";
        outer.trackInfoDescription = item.description;
        outer.trackInfoScrollY = 0;
        outer.showingTrackInfo = true;
        outer.showDialog(2);
    }
}
