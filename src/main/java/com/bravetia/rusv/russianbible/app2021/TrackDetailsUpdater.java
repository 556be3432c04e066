package com.bravetia.rusv.russianbible.app2021;

final class TrackDetailsUpdater implements Runnable {
    final Shoutcastradio_1614008481_f9c0fefec9 owner;

    final AudioItem item;

    TrackDetailsUpdater(Shoutcastradio_1614008481_f9c0fefec9 owner, AudioItem item) {
        super();
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        Shoutcastradio_1614008481_f9c0fefec9.access$4700(owner);
        Shoutcastradio_1614008481_f9c0fefec9.access$4900(owner);
        owner.trackInfoTitle = item.title;
        owner.trackInfoArtist = "";
        owner.trackInfoAlbum = "";
        owner.trackInfoYear = "";
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.description;
        Shoutcastradio_1614008481_f9c0fefec9.access$4500(owner);
        owner.showingTrackInfo = true;
        owner.showDialog(2);
    }
}
