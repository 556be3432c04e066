/*
 * StreamInfoTask listener that forwards received info to the owner's static showStreamInfo
 * together with the stored item. On an error it keeps the HTML in lastStatusHtml, but only for the
 * HTTP-status and not-a-status-page codes.
 */
package com.bravetia.rusv.russianbible.app2021;

final class Shoutcastradio_1614009381_58b73b7a6e_StreamInfoListener implements StreamInfoTask.PlaybackListener {

	final Shoutcastradio_1614009381_58b73b7a6e owner;
	final AudioItem item;

	Shoutcastradio_1614009381_58b73b7a6e_StreamInfoListener(final Shoutcastradio_1614009381_58b73b7a6e owner,
			final AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void onInfoReceived(final ShoutcastInfo info) {
		Shoutcastradio_1614009381_58b73b7a6e.showStreamInfo(owner, item, info);
	}

	@Override
	public final void onError(final String html, final int code) {
		if (code == StreamInfoTask.ERROR_HTTP_STATUS || code == StreamInfoTask.ERROR_NOT_A_STATUS_PAGE) {
			owner.lastStatusHtml = html;
		}
	}
}
