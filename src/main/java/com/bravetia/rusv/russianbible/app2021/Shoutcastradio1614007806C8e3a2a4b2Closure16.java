package com.bravetia.rusv.russianbible.app2021;

final class Shoutcastradio1614007806C8e3a2a4b2Closure16 implements TrackInfoCallback {

    final TrackInfoActivity activity;
    final AudioItem item;

    Shoutcastradio1614007806C8e3a2a4b2Closure16(final TrackInfoActivity activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(final TrackInfo result) {
        activity.removeDialog(3);
        TrackInfoActivity.access$4700(activity);
        activity.trackInfoTitle = item.title;
        if (result != null) {
            activity.trackInfoArtist = result.artist;
            activity.trackInfoAlbum = result.album;
            activity.trackInfoYear = result.year;
        }
        else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        // The Shoutcast field is always cleared here, whatever the result.
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.description;
        TrackInfoActivity.access$4500(activity);
        activity.infoReady = true;
        TrackInfoActivity.access$4900(activity);
        activity.showDialog(2);
    }

}
