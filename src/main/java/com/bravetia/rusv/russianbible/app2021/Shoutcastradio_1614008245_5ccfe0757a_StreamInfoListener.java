package com.bravetia.rusv.russianbible.app2021;

/**
 * Listener for the stream info of one {@link AudioItem}: hands the received
 * info to the activity and records the reported string on errors -3 and -1.
 */
final class Shoutcastradio_1614008245_5ccfe0757a_StreamInfoListener implements StreamInfoTask.PlaybackListener {

	/**
	 * Activity that receives the stream info and stores the last error string.
	 */
	final Shoutcastradio_1614008245_5ccfe0757a activity;
	/**
	 * The {@link AudioItem} whose stream this listener handles.
	 */
	final AudioItem item;

	Shoutcastradio_1614008245_5ccfe0757a_StreamInfoListener(Shoutcastradio_1614008245_5ccfe0757a activity2, AudioItem item2) {
		activity=activity2;
		item=item2;
	}

	@Override
	public final void onInfoReceived(ShoutcastInfo track) {
		// Info is handed on through the activity's static entry point, together with the item this
		// listener was made for.
		Shoutcastradio_1614008245_5ccfe0757a.showStreamInfo(activity, item, track);
	}

	/**
	 * A later qualifying error replaces any string stored earlier.
	 */
	@Override
	public final void onError(String html, int code) {
		// Only codes -3 and -1 record the URL; other error codes are ignored.
		if (code == StreamInfoTask.ERROR_HTTP_STATUS || code == StreamInfoTask.ERROR_NOT_A_STATUS_PAGE) activity.lastBadHtml = html;
	}
}
