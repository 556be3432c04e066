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

	// Same steps as Shoutcastradio_1614007364_d5c4853c17_TrackInfoReceiver with no track info, except
	// trackInfoTask is cleared before the fields are set, not after.
	outer.removeDialog(3);

	outer.pendingTrackItem = null;

	outer.trackInfoTask = null;

	outer.trackInfoTitle = item.title;
	outer.trackInfoYear = "";
	outer.trackInfoArtist = "";
	outer.trackInfoAlbum = "";
	outer.trackInfoShoutcast = "";
	outer.trackInfoDescription = item.description;

	outer.trackInfoScrollY = 0;
	outer.showingTrackInfo = true;

	outer.showDialog(2);
    }
    final Shoutcastradio_1614007364_d5c4853c17 outer;
    final AudioItem item;
}
