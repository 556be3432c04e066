/*
 * Runnable that shows dialog 2 for an item without tag data. Dialog 3 is removed, the pending item
 * and task are cleared, and all tag fields are set to empty strings.
 */
package com.bravetia.rusv.russianbible.app2021;

final class Shoutcastradio_1614009496_3447498f8c_TrackInfoWithoutTags implements Runnable {

	final Shoutcastradio_1614009496_3447498f8c activity;

	final AudioItem item;

	Shoutcastradio_1614009496_3447498f8c_TrackInfoWithoutTags(Shoutcastradio_1614009496_3447498f8c shoutcastradio, AudioItem item1) {

		activity = shoutcastradio;
		item = item1;

	}

	@Override
	public final void run() {

		activity.removeDialog(3);
		activity.pendingTrackItem = null;
		activity.trackInfoTask = null;
		activity.trackInfoTitle = item.title;
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.description;
		activity.trackInfoScrollY = 0;
		activity.showingTrackInfo = true;
		// Requested last, once every field is set.
		activity.showDialog(2);

	}

}
