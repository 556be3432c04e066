/*
 * Runnable that closes dialog 3, drops the pending item and task, then fills the track-info fields
 * from the item alone, with empty tag and shoutcast text, and shows dialog 2.
 */
package com.bravetia.rusv.russianbible.app2021;

final class Shoutcastradio_1614009830_e53c1b5155_TrackInfoWithoutTags implements Runnable {
	final Shoutcastradio_1614009830_e53c1b5155 activity;
	final AudioItem item;

	Shoutcastradio_1614009830_e53c1b5155_TrackInfoWithoutTags(Shoutcastradio_1614009830_e53c1b5155 owner,
			AudioItem audioItem) {
		activity = owner;
		item = audioItem;
	}

	@Override
	public final void run() {
		activity.removeDialog(3);
		activity.pendingInfoItem = null;
		activity.trackInfoTask = null;
		activity.trackInfoTitle = item.title;
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.description;
		// The scroll offset goes back to zero for the newly shown item.
		activity.trackInfoScrollY = 0;
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}
}
