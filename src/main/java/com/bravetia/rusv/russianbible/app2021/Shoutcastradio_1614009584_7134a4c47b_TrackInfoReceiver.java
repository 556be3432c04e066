package com.bravetia.rusv.russianbible.app2021;

/**
 * Callback for a file tag lookup. It closes dialog 3, sets every track-info field on the activity,
 * then shows dialog 2.
 */
final class Shoutcastradio_1614009584_7134a4c47b_TrackInfoReceiver implements TrackInfoCallback {

	private final Shoutcastradio_1614009584_7134a4c47b activity;

	/** The audio item. */
	private final AudioItem item;

	/**
	 * Instantiates a new track info loaded callback.
	 *
	 * @param activity the activity that shows the track information
	 * @param item the audio item whose track information you wish to display
	 */
	Shoutcastradio_1614009584_7134a4c47b_TrackInfoReceiver(Shoutcastradio_1614009584_7134a4c47b activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo info) {
		activity.removeDialog(3);
		Shoutcastradio_1614009584_7134a4c47b.clearTrackInfoItem(activity);
		activity.trackInfoTitle = item.title;

		// A null result counts as an item with no tags. Artist, album and year become empty
		// strings, so no earlier item's values carry over.
		if (info != null) {
			activity.trackInfoArtist = info.artist;
			activity.trackInfoAlbum = info.album;
			activity.trackInfoYear = info.year;
		}
		else {
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoYear = "";
		}

		// Shoutcast text is cleared because this path shows file metadata rather than stream data.
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.description;
		Shoutcastradio_1614009584_7134a4c47b.resetTrackInfoScroll(activity);
		activity.showingTrackInfo = true;
		Shoutcastradio_1614009584_7134a4c47b.clearTrackInfoTask(activity);
		// Called last, after every field and showingTrackInfo are set, so dialog 2 is built from
		// this item's values.
		activity.showDialog(2);
	}
}
