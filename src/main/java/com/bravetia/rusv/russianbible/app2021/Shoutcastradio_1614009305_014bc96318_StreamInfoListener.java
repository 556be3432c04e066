/*
 * Passes a StreamInfoTask's outcome for one AudioItem back to the activity. Received info goes to
 * the static showStreamInfo with the stored item, and an error with either of two codes stores its
 * HTML in lastBadHtml while other codes are ignored.
 */
package com.bravetia.rusv.russianbible.app2021;

final class Shoutcastradio_1614009305_014bc96318_StreamInfoListener implements StreamInfoTask.PlaybackListener {

	final Shoutcastradio_1614009305_014bc96318 activity;
	final AudioItem item;

	Shoutcastradio_1614009305_014bc96318_StreamInfoListener(Shoutcastradio_1614009305_014bc96318 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onInfoReceived(ShoutcastInfo info) {
		Shoutcastradio_1614009305_014bc96318.showStreamInfo(activity, item, info);
	}

	@Override
	public final void onError(String html, int code) {
		// keep the returned page for these two error codes
		if (code == StreamInfoTask.ERROR_HTTP_STATUS || code == StreamInfoTask.ERROR_NOT_A_STATUS_PAGE)
			activity.lastBadHtml = html;
	}

}
