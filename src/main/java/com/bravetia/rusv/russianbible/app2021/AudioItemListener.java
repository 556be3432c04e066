/*
 * Bridges a StreamInfoTask back to the activity: received stream info goes, with the item, to
 * showStreamInfo, and some errors keep the returned HTML in lastBadHtml.
 */
package com.bravetia.rusv.russianbible.app2021;

final class AudioItemListener implements StreamInfoTask.PlaybackListener {

    AudioItemListener(Shoutcastradio_1614007364_d5c4853c17 parent, AudioItem item) {
	this.outer = parent;
	this.item = item;
    }
    final Shoutcastradio_1614007364_d5c4853c17 outer;
    final AudioItem item;

    @Override
	    public final void onInfoReceived(ShoutcastInfo info) {
	Shoutcastradio_1614007364_d5c4853c17.showStreamInfo(outer, item, info);
    }

    @Override
	    public final void onError(String html, int code) {
	// Only these two codes store the HTML; any other code falls to the empty default and changes
	// nothing.
	switch (code) {
	    case StreamInfoTask.ERROR_HTTP_STATUS:
	    case StreamInfoTask.ERROR_NOT_A_STATUS_PAGE:
		outer.lastBadHtml = html;
	    default:
	}
    }
};
