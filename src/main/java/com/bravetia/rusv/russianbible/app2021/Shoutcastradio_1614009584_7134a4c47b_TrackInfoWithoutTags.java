package com.bravetia.rusv.russianbible.app2021;

/**
 * Shows dialog 2 for an item without looking up tags. The end state is the same as the receiver
 * given a null result.
 */
final class Shoutcastradio_1614009584_7134a4c47b_TrackInfoWithoutTags implements Runnable {

	private final Shoutcastradio_1614009584_7134a4c47b activity;

	/** The audio item. */
	private final AudioItem item;

	/**
	 * Instantiates a new show track info runnable.
	 *
	 * @param activity the activity that shows the track information
	 * @param item the item whose description you wish to display
	 */
	Shoutcastradio_1614009584_7134a4c47b_TrackInfoWithoutTags(Shoutcastradio_1614009584_7134a4c47b activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void run() {
		activity.removeDialog(3);
		Shoutcastradio_1614009584_7134a4c47b.clearTrackInfoItem(activity);
		// Here the task is cleared before the fields are set. The receiver clears it just before
		// showDialog instead.
		Shoutcastradio_1614009584_7134a4c47b.clearTrackInfoTask(activity);
		activity.trackInfoTitle = item.title;
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.description;
		Shoutcastradio_1614009584_7134a4c47b.resetTrackInfoScroll(activity);
		activity.showingTrackInfo = true;
		// Called last, so dialog 2 reads the fields set above.
		activity.showDialog(2);
	}
}
