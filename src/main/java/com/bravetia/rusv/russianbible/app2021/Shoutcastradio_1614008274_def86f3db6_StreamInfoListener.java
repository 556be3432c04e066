/*
 * Forwards the results of a StreamInfoTask for one audio item to the owning activity, passing any
 * received info to its static showStreamInfo.
 */
package com.bravetia.rusv.russianbible.app2021;

final class Shoutcastradio_1614008274_def86f3db6_StreamInfoListener implements StreamInfoTask.PlaybackListener {

	Shoutcastradio_1614008274_def86f3db6_StreamInfoListener(Shoutcastradio_1614008274_def86f3db6 shoutcastradio_1614008274_def86f3db,
					   AudioItem audioItem) {
		outer = shoutcastradio_1614008274_def86f3db;
		this.audioItem = audioItem;
	}

	final Shoutcastradio_1614008274_def86f3db6 outer;
	final AudioItem audioItem;

	@Override
	public final void onInfoReceived(final ShoutcastInfo shoutcastInfo) {
		Shoutcastradio_1614008274_def86f3db6.showStreamInfo(outer, audioItem,
				shoutcastInfo);
	}

	@Override
	public final void onError(final String html, final int code) {
		// Only these two codes record the returned html; any other error code is dropped and
		// leaves the previous streamErrorMessage unchanged.
		if (code == StreamInfoTask.ERROR_HTTP_STATUS || code == StreamInfoTask.ERROR_NOT_A_STATUS_PAGE){
			outer.streamErrorMessage = html;
		}
	}
}
