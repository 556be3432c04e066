package com.bravetia.rusv.russianbible.app2021;

/**
 * Passes stream metadata on to the activity and keeps the raw response for some error codes.
 */
final class Shoutcastradio_1614009584_7134a4c47b_StreamInfoListener implements StreamInfoTask.PlaybackListener {

	/**
	 * Each listener is tied to one activity and one item, both fixed at construction.
	 */
	private final Shoutcastradio_1614009584_7134a4c47b activity;

	/** The audio item. */
	private final AudioItem item;

	/**
	 * Instantiates a new shoutcast playback listener.
	 *
	 * @param activity the activity that shows the track information
	 * @param item the audio item whose track information you wish to display
	 */
	Shoutcastradio_1614009584_7134a4c47b_StreamInfoListener(Shoutcastradio_1614009584_7134a4c47b activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onInfoReceived(ShoutcastInfo trackInfo) {
		// Passes the item given at construction, so the info is shown against the stream this
		// lookup was started for.
		Shoutcastradio_1614009584_7134a4c47b.showStreamInfo(activity, item, trackInfo);
	}

	@Override
	public final void onError(String html, int code) {
		// Only codes -3 and -1 record the HTML; other errors are ignored.
		if (code == StreamInfoTask.ERROR_HTTP_STATUS || code == StreamInfoTask.ERROR_NOT_A_STATUS_PAGE) {
			// A kept code overwrites any earlier text, and a null html is stored as it is.
			activity.lastBadHtml = html;
		}
	}
}
