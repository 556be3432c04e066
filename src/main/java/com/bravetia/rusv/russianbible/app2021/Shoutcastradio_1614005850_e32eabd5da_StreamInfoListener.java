/*
 * Callback for a stream status lookup on one track: a result goes with the track to the activity's
 * static showStreamInfo, while an HTTP status error or a non-status page stores the returned page
 * in lastBadHtml.
 */
package com.bravetia.rusv.russianbible.app2021;

final class Shoutcastradio_1614005850_e32eabd5da_StreamInfoListener implements StreamInfoTask.PlaybackListener {
	final Shoutcastradio_1614005850_e32eabd5da activity;
	final AudioItem item;
	
	Shoutcastradio_1614005850_e32eabd5da_StreamInfoListener(final Shoutcastradio_1614005850_e32eabd5da activity, 
			AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onInfoReceived(final ShoutcastInfo info) {
		Shoutcastradio_1614005850_e32eabd5da.showStreamInfo(activity, item, info);
	}

	@Override
	public final void onError(final String html, final int code) {
		if (code == StreamInfoTask.ERROR_HTTP_STATUS || code == StreamInfoTask.ERROR_NOT_A_STATUS_PAGE) {
			activity.lastBadHtml = html;
		}
	}
}
