/*
 * Callback that, after a tag lookup for one audio item, removes dialog 3 and fills the owner's
 * track-info fields from the item and the result. It resets the scroll offset to 0, clears
 * pendingTrackItem and trackInfoTask, and shows dialog 2.
 */
package com.bravetia.rusv.russianbible.app2021;

final class Shoutcastradio_1614007364_d5c4853c17_TrackInfoReceiver implements TrackInfoCallback {

    Shoutcastradio_1614007364_d5c4853c17_TrackInfoReceiver(Shoutcastradio_1614007364_d5c4853c17 parent, AudioItem item) {
	this.outer = parent;
	this.item = item;
    }

    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {

	outer.removeDialog(3);

	outer.pendingTrackItem = null;

	outer.trackInfoTitle = item.title;
	// Without a result, year, artist and album are set to empty strings, overwriting any earlier
	// values.
	if (trackInfo != null) {
	    outer.trackInfoYear = trackInfo.year;
	    outer.trackInfoArtist = trackInfo.artist;
	    outer.trackInfoAlbum = trackInfo.album;
	}
	else {
	    outer.trackInfoYear = "";
	    outer.trackInfoArtist = "";
	    outer.trackInfoAlbum = "";
	}
	outer.trackInfoShoutcast = "";
	outer.trackInfoDescription = item.description;

	outer.trackInfoScrollY = 0;
	// showingTrackInfo is set only after every field is filled, so readers of the flag see complete data.
	outer.showingTrackInfo = true;

	outer.trackInfoTask = null;

	outer.showDialog(2);
    }
    /**
     * Both fields are declared after the method, which Java allows, and the constructor sets them.
     */
    final Shoutcastradio_1614007364_d5c4853c17 outer;
    final AudioItem item;
}
