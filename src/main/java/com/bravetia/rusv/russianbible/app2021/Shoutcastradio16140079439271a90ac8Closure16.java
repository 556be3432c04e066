package com.bravetia.rusv.russianbible.app2021;

final class Shoutcastradio16140079439271a90ac8Closure16 implements TrackInfoCallback {
    final Shoutcastradio_1614007943_9271a90ac8 activity;
    final AudioItem audioItem;

    Shoutcastradio16140079439271a90ac8Closure16(Shoutcastradio_1614007943_9271a90ac8 shoutcastradio_1614007943_9271a90ac8, AudioItem audioItem) {
        this.activity = shoutcastradio_1614007943_9271a90ac8;
        this.audioItem = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        // Dialog 3 is removed before the track fields are filled and dialog 2 is shown.
        this.activity.removeDialog(3);
        Shoutcastradio_1614007943_9271a90ac8.access$4700(this.activity);
        this.activity.trackItemTitle = this.audioItem.title;
        // A null trackInfo shows empty artist, title and album fields instead of failing. The
        // item's own title and url are still shown.
        if (trackInfo != null) {
            this.activity.trackArtist = trackInfo.artist;
            this.activity.trackTitle = trackInfo.title;
            this.activity.trackAlbum = trackInfo.album;
        } else {
            this.activity.trackArtist = "";
            this.activity.trackTitle = "";
            this.activity.trackAlbum = "";
        }
        // The comment field is always cleared, so no text from an earlier track carries over.
        this.activity.trackComment = "";
        this.activity.trackItemUrl = this.audioItem.url;
        Shoutcastradio_1614007943_9271a90ac8.access$4500(this.activity);
        this.activity.showingTrackInfo = true;
        Shoutcastradio_1614007943_9271a90ac8.access$4900(this.activity);
        this.activity.showDialog(2);
    }
}
