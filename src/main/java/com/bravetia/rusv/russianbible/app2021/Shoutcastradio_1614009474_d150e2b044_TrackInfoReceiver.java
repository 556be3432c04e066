/*
 * Callback that turns a track-info result into fields on the owner, then opens dialog 2. The title
 * and description come from the item and the artist, album and year from the result, and
 * pendingTrackItem and trackInfoTask are cleared.
 */
package com.bravetia.rusv.russianbible.app2021;

final class Shoutcastradio_1614009474_d150e2b044_TrackInfoReceiver implements com.bravetia.rusv.russianbible.app2021.TrackInfoCallback {
	final Shoutcastradio_1614009474_d150e2b044 owner;
	final AudioItem item;

	Shoutcastradio_1614009474_d150e2b044_TrackInfoReceiver(final Shoutcastradio_1614009474_d150e2b044 owner, final AudioItem item) {
		super();
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(final com.bravetia.rusv.russianbible.app2021.TrackInfo trackInfo) {
		this.owner.removeDialog(3);
		this.owner.pendingTrackItem = null;
		this.owner.trackInfoTitle = this.item.title;
		// A null result blanks the three tag fields, so the dialog still opens.
		if (trackInfo != null) {
			this.owner.trackInfoArtist = trackInfo.artist;
			this.owner.trackInfoAlbum = trackInfo.album;
			this.owner.trackInfoYear = trackInfo.year;
		} else {
			this.owner.trackInfoArtist = "";
			this.owner.trackInfoAlbum = "";
			this.owner.trackInfoYear = "";
		}
		this.owner.trackInfoShoutcast = "";
		this.owner.trackInfoDescription = this.item.description;
		// Scroll resets to 0 for each new result.
		this.owner.trackInfoScrollY = 0;
		this.owner.showingTrackInfo = true;
		this.owner.trackInfoTask = null;
		this.owner.showDialog(2);
	}
}
