/*
 * Receives one track-info result for a fixed AudioItem and turns it into the activity's dialog
 * state. The progress dialog 3 is removed and the pending item cleared. Title and description
 * always come from the item, while artist, album and year come from the result, or are empty
 * strings when the result is null. The station text is emptied, the scroll offset reset to 0 and
 * the task reference dropped before dialog 2 opens.
 */
package com.bravetia.rusv.russianbible.app2021;

final class Shoutcastradio_1614007436_bd6f8f35a6_TrackInfoReceiver implements TrackInfoCallback {
	private final Shoutcastradio_1614007436_bd6f8f35a6 activity;
	private final AudioItem item;

	Shoutcastradio_1614007436_bd6f8f35a6_TrackInfoReceiver(Shoutcastradio_1614007436_bd6f8f35a6 parent, AudioItem ai) {
		activity = parent;
		item = ai;
	}

	/**
	 * Shows the track information data.
	 *
	 * @param trackInfo The new track information data.
	 */
	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		activity.removeDialog(3);
		activity.trackInfoPendingItem = null;
		activity.trackInfoTitle = item.title;

		if (trackInfo != null) {
			activity.trackInfoArtist = trackInfo.artist;
			activity.trackInfoAlbum = trackInfo.album;
			activity.trackInfoYear = trackInfo.year;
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
