/*
 * Callback that resets the activity's track-info state for one item and opens dialog 2, taking
 * artist, album and year from the lookup result when it is non-null and the rest from the item.
 */
package com.bravetia.rusv.russianbible.app2021;

final class Shoutcastradio_1614009830_e53c1b5155_TrackInfoReceiver implements TrackInfoCallback {
	final Shoutcastradio_1614009830_e53c1b5155 activity;
	final AudioItem item;

	Shoutcastradio_1614009830_e53c1b5155_TrackInfoReceiver(Shoutcastradio_1614009830_e53c1b5155 owner,
			AudioItem audioItem) {
		activity = owner;
		item = audioItem;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		activity.removeDialog(3);
		activity.pendingInfoItem = null;
		activity.trackInfoTitle = item.title;
		// A null result blanks the three tag fields so no earlier item's values remain in them.
		if (trackInfo == null) {
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoYear = "";
		} else {
			activity.trackInfoArtist = trackInfo.artist;
			activity.trackInfoAlbum = trackInfo.album;
			activity.trackInfoYear = trackInfo.year;
		}
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.description;
		activity.trackInfoScrollY = 0;
		activity.showingTrackInfo = true;
		activity.trackInfoTask = null;
		activity.showDialog(2);
	}
}
