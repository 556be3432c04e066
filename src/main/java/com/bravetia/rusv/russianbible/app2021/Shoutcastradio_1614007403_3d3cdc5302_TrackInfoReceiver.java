/*
 * Callback that completes a track-info lookup for one audio item by removing dialog 3, filling the
 * owner's fields and showing dialog 2. Title and description always come from the bound item, and
 * the tag fields come from the result. Both gettingTrackInfo and trackInfoTask are set to null
 * here.
 */
package com.bravetia.rusv.russianbible.app2021;

final class Shoutcastradio_1614007403_3d3cdc5302_TrackInfoReceiver
    implements TrackInfoCallback
{
    final Shoutcastradio_1614007403_3d3cdc5302 outer;
    final AudioItem item;

    Shoutcastradio_1614007403_3d3cdc5302_TrackInfoReceiver(Shoutcastradio_1614007403_3d3cdc5302 shoutcastradio, AudioItem audioitem)
    {
        outer = shoutcastradio;
        item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo)
    {
        outer.removeDialog(3);
        outer.gettingTrackInfo = null;
        outer.trackInfoTitle = item.title;
        // A null result gives empty artist, album and year, so no field stays null or keeps a
        // previous item's value.
        if (trackInfo != null)
        {
            outer.trackInfoArtist = trackInfo.artist;
            outer.trackInfoAlbum = trackInfo.album;
            outer.trackInfoYear = trackInfo.year;
        } else
        {
            outer.trackInfoArtist = "";
            outer.trackInfoAlbum = "";
            outer.trackInfoYear = "";
        }
        outer.trackInfoShoutcast = "";
        outer.trackInfoDescription = item.description;
        outer.trackInfoScrollY = 0;
        outer.showingTrackInfo = true;
        outer.trackInfoTask = null;
        outer.showDialog(2);
    }
}
