package com.bravetia.rusv.russianbible.app2021;

/**
 * Shows track info using only the item's own title and description, with every looked-up field
 * left empty.
 */
final class Shoutcastradio161400998418435b5bfcClosure17 implements Runnable {
    final Shoutcastradio_1614009984_18435b5bfc activity;
    final AudioItem item;

    Shoutcastradio161400998418435b5bfcClosure17(Shoutcastradio_1614009984_18435b5bfc shoutcastradio_1614009984_18435b5bfc, AudioItem audioItem) {
        this.activity = shoutcastradio_1614009984_18435b5bfc;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Shoutcastradio_1614009984_18435b5bfc.access$4700(this.activity);
        Shoutcastradio_1614009984_18435b5bfc.access$4900(this.activity);
        this.activity.trackInfoTitle = this.item.title;
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.description;
        Shoutcastradio_1614009984_18435b5bfc.access$4500(this.activity);
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
