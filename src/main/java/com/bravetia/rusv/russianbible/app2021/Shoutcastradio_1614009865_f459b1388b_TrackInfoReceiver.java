package com.bravetia.rusv.russianbible.app2021;

final class Shoutcastradio_1614009865_f459b1388b_TrackInfoReceiver
    implements TrackInfoCallback
{

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        // Dialog 3 is dismissed first, then dialog 2 is shown with the fields filled in below.
        s.removeDialog(3);
        s.trackInfoItem = null;
        s.trackInfoTitle = item.title;
        // A null trackinfo blanks artist, album and year so values from an earlier track are not
        // shown.
        if(trackinfo != null)
        {
            s.trackInfoArtist = trackinfo.artist;
            s.trackInfoAlbum = trackinfo.album;
            s.trackInfoYear = trackinfo.year;
        } else
        {
            s.trackInfoArtist = "";
            s.trackInfoAlbum = "";
            s.trackInfoYear = "";
        }
        // The shoutcast field is always cleared here, since this path sets no stream info.
        s.trackInfoShoutcast = "";
        s.trackInfoDescription = item.description;
        s.trackInfoScrollY = 0;
        s.showingTrackInfo = true;
        s.trackInfoTask = null;
        s.showDialog(2);
    }

    final Shoutcastradio_1614009865_f459b1388b s;
    final AudioItem item;

    Shoutcastradio_1614009865_f459b1388b_TrackInfoReceiver(Shoutcastradio_1614009865_f459b1388b activity, AudioItem audioitem)
    {
        s = activity;
        item = audioitem;
    }
}
