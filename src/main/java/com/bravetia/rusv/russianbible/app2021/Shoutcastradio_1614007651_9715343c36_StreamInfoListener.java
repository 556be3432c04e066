/*
 * Carries a stream info lookup for one item back to its radio activity, handing the received info
 * and that item to showStreamInfo.
 */
package com.bravetia.rusv.russianbible.app2021;

final class Shoutcastradio_1614007651_9715343c36_StreamInfoListener implements StreamInfoTask.PlaybackListener {
    final Shoutcastradio_1614007651_9715343c36 outer;
    final AudioItem item;
    /**
     * Both references are fixed at construction, so each callback reports on the item the lookup
     * was started for.
     */
    Shoutcastradio_1614007651_9715343c36_StreamInfoListener(Shoutcastradio_1614007651_9715343c36 tgt, AudioItem item) { outer = tgt; this.item = item; }
    @Override
    public final void onInfoReceived(final ShoutcastInfo result) {
        Shoutcastradio_1614007651_9715343c36.showStreamInfo(outer, item, result);
    }
    @Override
    public final void onError(final String html, final int code) {
        // Keep the page text for error codes -3 and -1.
        if (code == StreamInfoTask.ERROR_HTTP_STATUS
                || code == StreamInfoTask.ERROR_NOT_A_STATUS_PAGE) {
            outer.lastBadHtml = html;
        }
    }
}
