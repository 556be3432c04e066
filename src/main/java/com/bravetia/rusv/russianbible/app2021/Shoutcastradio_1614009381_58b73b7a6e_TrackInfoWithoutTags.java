/*
 * Runnable that opens dialog 2 for an item with no tag data, after removing dialog 3 and clearing
 * pendingItem and loadTask.
 */
package com.bravetia.rusv.russianbible.app2021;

final class Shoutcastradio_1614009381_58b73b7a6e_TrackInfoWithoutTags implements Runnable {

	final Shoutcastradio_1614009381_58b73b7a6e owner;
	final AudioItem item;

	Shoutcastradio_1614009381_58b73b7a6e_TrackInfoWithoutTags(final Shoutcastradio_1614009381_58b73b7a6e owner,
			final AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void run() {
		owner.removeDialog(3);
		owner.pendingItem = null;
		owner.loadTask = null;
		owner.trackTitle = item.title;
		// The tag fields and trackShoutcast are set to empty strings, and only the title and
		// description carry item data.
		owner.trackArtist = "";
		owner.trackAlbum = "";
		owner.trackYear = "";
		owner.trackShoutcast = "";
		owner.trackDescription = item.description;
		owner.scrollY = 0;
		owner.showingTrackInfo = true;
		owner.showDialog(2);
	}
}
