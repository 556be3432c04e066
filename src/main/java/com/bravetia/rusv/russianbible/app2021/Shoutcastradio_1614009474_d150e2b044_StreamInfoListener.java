/*
 * Listener for StreamInfoTask that forwards received info with the stored item to the owner's
 * static showStreamInfo.
 */
package com.bravetia.rusv.russianbible.app2021;

final class Shoutcastradio_1614009474_d150e2b044_StreamInfoListener implements com.bravetia.rusv.russianbible.app2021.StreamInfoTask.PlaybackListener {
	final Shoutcastradio_1614009474_d150e2b044 owner;
	final AudioItem item;
	 
	Shoutcastradio_1614009474_d150e2b044_StreamInfoListener(Shoutcastradio_1614009474_d150e2b044 owner, final AudioItem item) {
		super();
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void onInfoReceived(final com.bravetia.rusv.russianbible.app2021.ShoutcastInfo shoutcastInfo) {
		Shoutcastradio_1614009474_d150e2b044.showStreamInfo(this.owner, this.item, shoutcastInfo);
	}

	@Override
	public final void onError(final String html, final int code) {
		// Only the HTTP-status and not-a-status-page errors store the HTML in lastBadHtml. Other
		// codes are ignored, and nothing is shown to the user here.
		if (code == StreamInfoTask.ERROR_HTTP_STATUS || code == StreamInfoTask.ERROR_NOT_A_STATUS_PAGE) this.owner.lastBadHtml = html;
	}}
