/*
 * Callback that stores a track-info result on the activity and opens dialog 2. It takes the title
 * and description from the item and the artist, album and year from the result.
 */
package com.bravetia.rusv.russianbible.app2021;

final class Shoutcastradio_1614009496_3447498f8c_TrackInfoReceiver implements TrackInfoCallback {

	final Shoutcastradio_1614009496_3447498f8c activity;

	final AudioItem item;

	Shoutcastradio_1614009496_3447498f8c_TrackInfoReceiver(Shoutcastradio_1614009496_3447498f8c shoutcastradio, AudioItem item1) {

		activity = shoutcastradio;
		item = item1;

	}

	@Override
	public final void onTrackInfo(TrackInfo info) {

		activity.removeDialog(3);
		activity.pendingTrackItem = null;
		activity.trackInfoTitle = item.title;
		// With a null result the tag fields become empty strings, and the dialog still opens.
		if (info != null) {
			activity.trackInfoArtist = info.artist;
			activity.trackInfoAlbum = info.album;
			activity.trackInfoYear = info.year;
		} else {
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoYear = "";
		}
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.description;
		activity.trackInfoScrollY = 0;
		activity.showingTrackInfo = true;
		activity.trackInfoTask = null;
		activity.showDialog(2);

	}

}
