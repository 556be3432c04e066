/*
 * Bridges a StreamInfoTask back to its activity for one audio item. A successful result goes to
 * the activity's static showStreamInfo together with the captured item, and only two error codes
 * change activity state.
 */
package com.bravetia.rusv.russianbible.app2021;

final class Shoutcastradio_1614008318_0e90fc7194_StreamInfoListener implements StreamInfoTask.PlaybackListener {

    final Shoutcastradio_1614008318_0e90fc7194 outer;
    final AudioItem item;

    Shoutcastradio_1614008318_0e90fc7194_StreamInfoListener(Shoutcastradio_1614008318_0e90fc7194 outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void onInfoReceived(ShoutcastInfo info) {
        Shoutcastradio_1614008318_0e90fc7194.showStreamInfo(outer, item, info);
    }

    @Override
    public final void onError(String html, int code) {
        // Only error codes -3 and -1 remember the failing URL.
        if (code == StreamInfoTask.ERROR_HTTP_STATUS || code == StreamInfoTask.ERROR_NOT_A_STATUS_PAGE) {
            // Other error codes leave the stored value untouched, so it may still hold the body
            // from an earlier failure.
            outer.lastFailedUrl = html;
        }
    }
}
