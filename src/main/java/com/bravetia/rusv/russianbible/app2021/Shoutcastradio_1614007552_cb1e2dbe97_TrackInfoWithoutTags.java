/*
 * When run, closes dialog 3, clears the pending item and task, fills the track info fields from
 * the item's title and description alone, and opens dialog 2.
 */
package com.bravetia.rusv.russianbible.app2021;

final class Shoutcastradio_1614007552_cb1e2dbe97_TrackInfoWithoutTags implements Runnable {
	
	Shoutcastradio_1614007552_cb1e2dbe97_TrackInfoWithoutTags(
	 final Shoutcastradio_1614007552_cb1e2dbe97 outer,
	 final AudioItem item) {
		this.outer = outer;
		this.item = item;
	}
	
	final Shoutcastradio_1614007552_cb1e2dbe97 outer;

	private final AudioItem item;
	
	@Override
	public final void run() {
		this.outer.removeDialog(3);
		Shoutcastradio_1614007552_cb1e2dbe97.clearTrackInfoItem(this.outer);
		Shoutcastradio_1614007552_cb1e2dbe97.clearTrackInfoTask(this.outer);
		this.outer.trackInfoTitle = this.item.title;
		// Artist, album, year and shoutcast text are set to empty strings, so none of them keeps a
		// value from an earlier lookup.
		this.outer.trackInfoArtist = "";
		this.outer.trackInfoAlbum = "";
		this.outer.trackInfoYear = "";
		this.outer.trackInfoShoutcast = "";
		this.outer.trackInfoDescription = this.item.description;
		Shoutcastradio_1614007552_cb1e2dbe97.resetTrackInfoScroll(this.outer);
		this.outer.showingTrackInfo = true;
		this.outer.showDialog(2);
	}
	
	
}
