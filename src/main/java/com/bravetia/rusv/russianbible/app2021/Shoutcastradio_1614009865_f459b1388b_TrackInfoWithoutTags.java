package com.bravetia.rusv.russianbible.app2021;

final class Shoutcastradio_1614009865_f459b1388b_TrackInfoWithoutTags
    implements Runnable
{

    @Override
    public final void run()
    {
        s.removeDialog(3);
        s.trackInfoItem = null;
        s.trackInfoTask = null;
        s.trackInfoTitle = item.title;
        // Every detail field except title and description is blanked so values from an earlier
        // item are not shown.
        s.trackInfoArtist = "";
        s.trackInfoAlbum = "";
        s.trackInfoYear = "";
        s.trackInfoShoutcast = "";
        s.trackInfoDescription = item.description;
        s.trackInfoScrollY = 0;
        s.showingTrackInfo = true;
        s.showDialog(2);
    }

    final Shoutcastradio_1614009865_f459b1388b s;
    final AudioItem item;

    Shoutcastradio_1614009865_f459b1388b_TrackInfoWithoutTags(Shoutcastradio_1614009865_f459b1388b activity, AudioItem audioitem)
    {
        s = activity;
        item = audioitem;
    }
}
