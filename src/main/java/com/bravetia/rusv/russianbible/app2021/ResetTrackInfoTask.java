package com.bravetia.rusv.russianbible.app2021;

final class ResetTrackInfoTask implements Runnable {

    /**
     * Fallback path: shows the info dialog with only the item's own title and subtitle.
     */
    ResetTrackInfoTask(Shoutcastradio_1614007364_d5c4853c17 parent, AudioItem item) {
	this.outer = parent;
	this.item = item;
    }

    @Override
    public final void run() {

	// Same steps as TrackInfoCallback, except access$4900 runs before the fields are set, not
	// after.
	outer.removeDialog(3);

	Shoutcastradio_1614007364_d5c4853c17.access$4700(outer);

	Shoutcastradio_1614007364_d5c4853c17.access$4900(outer);

	outer.itemTitle = item.title;
	outer.infoTitle = "";
	outer.infoArtist = "";
	outer.infoAlbum = "";
	outer.infoStream = "";
	outer.itemSubtitle = item.subtitle;

	Shoutcastradio_1614007364_d5c4853c17.access$4500(outer);
	outer.infoReady = true;

	outer.showDialog(2);
    }
    final Shoutcastradio_1614007364_d5c4853c17 outer;
    final AudioItem item;
}
