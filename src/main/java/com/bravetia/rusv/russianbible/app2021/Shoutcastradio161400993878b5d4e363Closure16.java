package com.bravetia.rusv.russianbible.app2021;

final class Shoutcastradio161400993878b5d4e363Closure16 implements TrackInfoCallback {
    final Shoutcastradio_1614009938_78b5d4e363 activity;
    final AudioItem item;

    Shoutcastradio161400993878b5d4e363Closure16(Shoutcastradio_1614009938_78b5d4e363 activity, AudioItem item) {
        super();
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        // Dialog 3 is removed before dialog 2 is shown.
        activity.removeDialog(3);
        Shoutcastradio_1614009938_78b5d4e363.access$4700(activity);
        activity.infoTitle = item.title;
        // When no track info comes back, the artist, album and genre fields are set to empty
        // strings, so the dialog still opens with just the item's title and URL.
        if(info == null) {
            activity.infoArtist = "";
            activity.infoAlbum = "";
            activity.infoGenre = "";
        }
        else {
            activity.infoArtist = info.artist;
            activity.infoAlbum = info.album;
            activity.infoGenre = info.genre;
        }
        activity.infoComment = "";
        activity.infoUrl = item.url;
        Shoutcastradio_1614009938_78b5d4e363.access$4500(activity);
        // trackInfoShown is set before the dialog is shown.
        activity.trackInfoShown = true;
        Shoutcastradio_1614009938_78b5d4e363.access$4900(activity);
        activity.showDialog(2);
        return;
    }
}
