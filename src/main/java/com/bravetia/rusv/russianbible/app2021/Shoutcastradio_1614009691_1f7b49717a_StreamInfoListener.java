/*
 * Handles a StreamInfoTask result for one audio item: received info is forwarded with that item to
 * showStreamInfo on the activity, and HTML returned with either of two error codes is saved as
 * lastBadHtml.
 */
package com.bravetia.rusv.russianbible.app2021;

final class Shoutcastradio_1614009691_1f7b49717a_StreamInfoListener implements StreamInfoTask.PlaybackListener {
    final Shoutcastradio_1614009691_1f7b49717a activity;
    final AudioItem item;

    Shoutcastradio_1614009691_1f7b49717a_StreamInfoListener(Shoutcastradio_1614009691_1f7b49717a activity,
            AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onInfoReceived(ShoutcastInfo shoutcastInfo) {
        Shoutcastradio_1614009691_1f7b49717a.showStreamInfo(activity, item, shoutcastInfo);
    }

    @Override
    public final void onError(String html, int code) {
        /* Only error codes -3 and -1 keep the returned text. */
        if (code == StreamInfoTask.ERROR_HTTP_STATUS || code == StreamInfoTask.ERROR_NOT_A_STATUS_PAGE) {
            // A later matching error overwrites the saved text.
            activity.lastBadHtml = html;
        }
    }
}
