/*
 * Receives the tag lookup result for one track and copies it, with the track's own title and
 * description, into the activity's track info fields before swapping dialog 3 for dialog 2.
 */
package com.bravetia.rusv.russianbible.app2021;

final class Shoutcastradio_1614005850_e32eabd5da_TrackInfoReceiver implements TrackInfoCallback {
	final Shoutcastradio_1614005850_e32eabd5da activity;
	final AudioItem item;
	
	Shoutcastradio_1614005850_e32eabd5da_TrackInfoReceiver(final Shoutcastradio_1614005850_e32eabd5da activity, 
			AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(final TrackInfo info) {
		this.activity.removeDialog(3);
		this.activity.pendingItem = null;
		this.activity.trackInfoTitle = this.item.title;
		// With a null result the dialog still opens, with empty artist, album and year.
		if (info != null) {
			this.activity.trackInfoArtist = info.artist;
			this.activity.trackInfoAlbum = info.album;
			this.activity.trackInfoYear = info.year;
		} else {
			this.activity.trackInfoArtist = "";
			this.activity.trackInfoAlbum = "";
			this.activity.trackInfoYear = "";
		}
		this.activity.trackInfoShoutcast = "";
		this.activity.trackInfoDescription = this.item.description;
		this.activity.trackInfoScrollY = 0;
		this.activity.showingTrackInfo = true;
		// The task reference is cleared only after all fields are set.
		this.activity.trackInfoTask = null;
		this.activity.showDialog(2);
	}
}
