/*
 * Listener for StreamInfoTask that forwards received info with the stored item to the activity's
 * static showStreamInfo. On the HTTP-status or not-a-status-page errors it keeps the HTML in
 * lastBadHtml, and other errors are ignored.
 */
package com.bravetia.rusv.russianbible.app2021;

final class Shoutcastradio_1614009496_3447498f8c_StreamInfoListener implements StreamInfoTask.PlaybackListener {

	final Shoutcastradio_1614009496_3447498f8c activity;

	final AudioItem item;

	Shoutcastradio_1614009496_3447498f8c_StreamInfoListener(Shoutcastradio_1614009496_3447498f8c shoutcastradio, AudioItem item1) {

		activity = shoutcastradio;
		item = item1;

	}

	@Override
	public final void onInfoReceived(ShoutcastInfo streamInfo) {

		Shoutcastradio_1614009496_3447498f8c.showStreamInfo(activity, item, streamInfo);

	}

	@Override
	public final void onError(String html, int code) {

		if (code == StreamInfoTask.ERROR_HTTP_STATUS || code == StreamInfoTask.ERROR_NOT_A_STATUS_PAGE)
			activity.lastBadHtml = html;

	}

}
