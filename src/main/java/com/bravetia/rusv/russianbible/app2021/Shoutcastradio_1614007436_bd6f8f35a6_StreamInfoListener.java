/*
 * Playback listener for a StreamInfoTask that is bound to one activity and one AudioItem. A
 * received stream status goes to the activity's static showStreamInfo for that item.
 */
package com.bravetia.rusv.russianbible.app2021;

final class Shoutcastradio_1614007436_bd6f8f35a6_StreamInfoListener implements StreamInfoTask.PlaybackListener {
	private final Shoutcastradio_1614007436_bd6f8f35a6 activity;
	private final AudioItem item;

	Shoutcastradio_1614007436_bd6f8f35a6_StreamInfoListener(Shoutcastradio_1614007436_bd6f8f35a6 parent, AudioItem ai) {
		activity = parent;
		item = ai;
	}

	@Override
	public final void onInfoReceived(ShoutcastInfo info) {
		Shoutcastradio_1614007436_bd6f8f35a6.showStreamInfo(activity, item, info);
	}

	@Override
	public final void onError(String html, int code) {
		// HTML is kept in lastBadHtml only for these two error codes; every other code is ignored.
		if (code == StreamInfoTask.ERROR_HTTP_STATUS || code == StreamInfoTask.ERROR_NOT_A_STATUS_PAGE) {
			activity.lastBadHtml = html;
		}
	}
}
