/*
 * Relays a stream info lookup for one playlist item to its radio activity: results go to
 * showStreamInfo, and page text from two error kinds is kept.
 */
package com.bravetia.rusv.russianbible.app2021;

final class Shoutcastradio_1614007552_cb1e2dbe97_StreamInfoListener implements StreamInfoTask.PlaybackListener {
	
	Shoutcastradio_1614007552_cb1e2dbe97_StreamInfoListener(
	 final Shoutcastradio_1614007552_cb1e2dbe97 outer,
	 final AudioItem item) {
		this.outer = outer;
		this.item = item;
	}
	
	final Shoutcastradio_1614007552_cb1e2dbe97 outer;

	private final AudioItem item;
	
	@Override
	public final void onInfoReceived(ShoutcastInfo shoutcastInfo) {
		Shoutcastradio_1614007552_cb1e2dbe97.showStreamInfo(this.outer, this.item, shoutcastInfo);
	}
	
	@Override
	public final void onError(String html, int code) {
		// Any other error code leaves lastBad7Html as it was.
		if (code == StreamInfoTask.ERROR_HTTP_STATUS ||
			code == StreamInfoTask.ERROR_NOT_A_STATUS_PAGE) {
			this.outer.lastBad7Html = html;
		}
	}
	
	
}
