/*
 * Runnable that opens dialog 2 for one track without tag data: after dialog 3 is removed, only the
 * track's title and description are kept and the other info fields become empty strings.
 */
package com.bravetia.rusv.russianbible.app2021;

final class Shoutcastradio_1614005850_e32eabd5da_TrackInfoWithoutTags implements Runnable {
	final Shoutcastradio_1614005850_e32eabd5da activity;
	final AudioItem item;
	
	Shoutcastradio_1614005850_e32eabd5da_TrackInfoWithoutTags(final Shoutcastradio_1614005850_e32eabd5da activity, 
			final AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void run() {
		this.activity.removeDialog(3);
		this.activity.pendingItem = null;
		// Here the task reference is cleared before the fields are filled.
		this.activity.trackInfoTask = null;
		this.activity.trackInfoTitle = item.title;
		this.activity.trackInfoArtist = "";
		this.activity.trackInfoAlbum = "";
		this.activity.trackInfoYear = "";
		this.activity.trackInfoShoutcast = "";
		this.activity.trackInfoDescription = item.description;
		this.activity.trackInfoScrollY = 0;
		this.activity.showingTrackInfo = true;
		this.activity.showDialog(2);
	}
}
