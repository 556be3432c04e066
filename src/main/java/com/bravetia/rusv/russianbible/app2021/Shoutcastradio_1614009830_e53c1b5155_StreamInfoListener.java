/*
 * Stream-info listener bound to one activity and item: results are passed to the activity class's
 * static showStreamInfo, and an ERROR_HTTP_STATUS or ERROR_NOT_A_STATUS_PAGE code stores its HTML
 * in lastBadHtml.
 */
package com.bravetia.rusv.russianbible.app2021;

final class Shoutcastradio_1614009830_e53c1b5155_StreamInfoListener implements
		StreamInfoTask.PlaybackListener {
	final Shoutcastradio_1614009830_e53c1b5155 activity;
	final AudioItem item;

	Shoutcastradio_1614009830_e53c1b5155_StreamInfoListener(Shoutcastradio_1614009830_e53c1b5155 owner,
			AudioItem audioItem) {
		activity = owner;
		item = audioItem;
	}

	@Override
	public final void onInfoReceived(ShoutcastInfo shoutcastInfo) {
		Shoutcastradio_1614009830_e53c1b5155.showStreamInfo(activity, item, shoutcastInfo);
	}

	@Override
	public final void onError(String html, int code) {
		// Other codes leave lastBadHtml untouched.
		if (code == StreamInfoTask.ERROR_HTTP_STATUS || code == StreamInfoTask.ERROR_NOT_A_STATUS_PAGE) {
			activity.lastBadHtml = html;
		}
	}
}
