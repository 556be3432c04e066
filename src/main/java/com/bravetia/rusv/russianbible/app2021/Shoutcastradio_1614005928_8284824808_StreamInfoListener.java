/*
 * Callback for a stream status lookup on one track: a result goes with the track to the activity's
 * static showStreamInfo, and an HTTP status error or non-status page stores the returned page in
 * lastBadHtml.
 */
package com.bravetia.rusv.russianbible.app2021;

final class Shoutcastradio_1614005928_8284824808_StreamInfoListener implements StreamInfoTask.PlaybackListener {
	Shoutcastradio_1614005928_8284824808_StreamInfoListener( Shoutcastradio_1614005928_8284824808 activity, AudioItem item ) {
		this.activity = activity;
		this.item = item;
	}

	private final Shoutcastradio_1614005928_8284824808 activity;
	private final AudioItem item;

	@Override
	public final void onInfoReceived(ShoutcastInfo shoutInfo) {
		Shoutcastradio_1614005928_8284824808.showStreamInfo(activity, item, shoutInfo);
	}

	@Override
	public final void onError( String html, int code ) {
		if (code == StreamInfoTask.ERROR_HTTP_STATUS || code == StreamInfoTask.ERROR_NOT_A_STATUS_PAGE) {
			activity.lastBadHtml = html;
		}
	}
}
