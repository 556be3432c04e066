/*
 * Handles the result of a StreamInfoTask for one audio item: received info goes with that item to
 * the activity's static showStreamInfo, and for two error codes the returned HTML is kept on the
 * activity.
 */
package com.bravetia.rusv.russianbible.app2021;

final class Shoutcastradio_1614009608_5029897841_StreamInfoListener implements StreamInfoTask.PlaybackListener {

	final Shoutcastradio_1614009608_5029897841 activity;
	final AudioItem audioItem;

	Shoutcastradio_1614009608_5029897841_StreamInfoListener(Shoutcastradio_1614009608_5029897841 activity, AudioItem audioItem) {
		this.activity = activity;
		this.audioItem = audioItem;
	}

	@Override
	public void onError(String html, int code) {
		// Other codes leave lastErrorHtml holding its earlier value.
		if (code == StreamInfoTask.ERROR_HTTP_STATUS || code == StreamInfoTask.ERROR_NOT_A_STATUS_PAGE) {
			activity.lastErrorHtml = html;
		}
	}

	@Override
	public void onInfoReceived(ShoutcastInfo shoutcastInfo) {
		Shoutcastradio_1614009608_5029897841.showStreamInfo(activity, audioItem, shoutcastInfo);
	}
}
