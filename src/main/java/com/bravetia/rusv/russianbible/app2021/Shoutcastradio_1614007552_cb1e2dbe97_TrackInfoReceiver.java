/*
 * Receives the tags looked up for one playlist item, fills the activity's track info fields from
 * them and from the item, and swaps dialog 3 for dialog 2.
 */
package com.bravetia.rusv.russianbible.app2021;

final class Shoutcastradio_1614007552_cb1e2dbe97_TrackInfoReceiver implements TrackInfoCallback {
	
	Shoutcastradio_1614007552_cb1e2dbe97_TrackInfoReceiver(
	 final Shoutcastradio_1614007552_cb1e2dbe97 outer,
	 final AudioItem item) {
		this.outer = outer;
		this.item = item;
	}
	
	final Shoutcastradio_1614007552_cb1e2dbe97 outer;

	private final AudioItem item;
	
	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		outer.removeDialog(3);
		Shoutcastradio_1614007552_cb1e2dbe97.clearTrackInfoItem(outer);
		outer.trackInfoTitle = item.title;
		// A null trackInfo still opens dialog 2: artist, album and year become empty strings, and
		// only the title and description come from the item.
		if (trackInfo != null) {
			outer.trackInfoArtist = trackInfo.artist;
			outer.trackInfoAlbum = trackInfo.album;
			outer.trackInfoYear = trackInfo.year;
		}
		else {
			outer.trackInfoArtist =
			outer.trackInfoAlbum =
			outer.trackInfoYear = "";
		}
		outer.trackInfoShoutcast = "";
		outer.trackInfoDescription = item.description;
		Shoutcastradio_1614007552_cb1e2dbe97.resetTrackInfoScroll(outer);
		outer.showingTrackInfo = true;
		Shoutcastradio_1614007552_cb1e2dbe97.clearTrackInfoTask(outer);
		outer.showDialog(2);
	}
	
	
}
