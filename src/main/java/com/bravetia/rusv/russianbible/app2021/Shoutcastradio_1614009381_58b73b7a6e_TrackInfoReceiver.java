/*
 * Callback that stores a track-info result on the owner and opens dialog 2. The title and
 * description come from the item and the artist, album and year from the result, and pendingItem
 * and loadTask are cleared.
 */
package com.bravetia.rusv.russianbible.app2021;

final class Shoutcastradio_1614009381_58b73b7a6e_TrackInfoReceiver implements TrackInfoCallback {

	final Shoutcastradio_1614009381_58b73b7a6e owner;
	final AudioItem item;

	Shoutcastradio_1614009381_58b73b7a6e_TrackInfoReceiver(final Shoutcastradio_1614009381_58b73b7a6e owner,
			final AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(final TrackInfo trackInfo) {
		owner.removeDialog(3);
		owner.pendingItem = null;
		owner.trackTitle = item.title;
		// A null result blanks the three tag fields instead of skipping the dialog.
		if (trackInfo != null) {
			owner.trackArtist = trackInfo.artist;
			owner.trackAlbum = trackInfo.album;
			owner.trackYear = trackInfo.year;
		} else {
			owner.trackArtist = "";
			owner.trackAlbum = "";
			owner.trackYear = "";
		}
		owner.trackShoutcast = "";
		owner.trackDescription = item.description;
		owner.scrollY = 0;
		owner.showingTrackInfo = true;
		owner.loadTask = null;
		owner.showDialog(2);
	}
}
