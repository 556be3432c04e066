package com.bravetia.rusv.russianbible.app2021;

final class Shoutcastradio16140096911f7b49717aClosure16 implements TrackInfoCallback {
    final Shoutcastradio_1614009691_1f7b49717a activity;
    final AudioItem item;

    Shoutcastradio16140096911f7b49717aClosure16(Shoutcastradio_1614009691_1f7b49717a activity,
            AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfoRetrieved(TrackInfo trackInfo) {
        // Dialog 3 is closed before dialog 2 is shown with the retrieved fields.
        activity.removeDialog(3);
        Shoutcastradio_1614009691_1f7b49717a.access$4700(activity);
        activity.infoItemTitle = item.title;
        if (trackInfo != null) {
            activity.infoTrackTitle = trackInfo.title;
            activity.infoTrackArtist = trackInfo.artist;
            activity.infoTrackAlbum = trackInfo.album;
        } else {
            activity.infoTrackTitle = "";
            activity.infoTrackArtist = "";
            activity.infoTrackAlbum = "";
        }
        activity.infoTrackComment = "";
        activity.infoItemDescription = item.description;
        Shoutcastradio_1614009691_1f7b49717a.access$4500(activity);
        // The ready flag is set only after every info field has been filled in.
        activity.trackInfoReady = true;
        Shoutcastradio_1614009691_1f7b49717a.access$4900(activity);
        activity.showDialog(2);
    }
}
