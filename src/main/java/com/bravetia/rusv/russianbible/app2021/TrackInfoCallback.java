package com.bravetia.rusv.russianbible.app2021;

final class TrackInfoCallback implements TrackInfoListener {

    TrackInfoCallback(Shoutcastradio_1614007364_d5c4853c17 parent, AudioItem item) {
	this.outer = parent;
	this.item = item;
    }

    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {

	// Dialog 3 is closed before dialog 2 is shown with the new fields.
	outer.removeDialog(3);

	Shoutcastradio_1614007364_d5c4853c17.access$4700(outer);

	outer.itemTitle = item.title;
	// With no track info, the fields are blanked so values from an earlier item are not shown.
	if (trackInfo != null) {
	    outer.infoTitle = trackInfo.title;
	    outer.infoArtist = trackInfo.artist;
	    outer.infoAlbum = trackInfo.album;
	}
	else {
	    outer.infoTitle = "";
	    outer.infoArtist = "";
	    outer.infoAlbum = "";
	}
	outer.infoStream = "";
	outer.itemSubtitle = item.subtitle;

	Shoutcastradio_1614007364_d5c4853c17.access$4500(outer);
	// infoReady is set only after every field is filled, so readers of the flag see complete data.
	outer.infoReady = true;

	Shoutcastradio_1614007364_d5c4853c17.access$4900(outer);

	outer.showDialog(2);
    }
    final Shoutcastradio_1614007364_d5c4853c17 outer;
    final AudioItem item;
}
