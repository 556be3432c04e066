/*
 * Relays the result of a stream-info lookup for the stored audio item to the stored activity.
 * Received info goes to the activity's static showStreamInfo.
 */
package com.bravetia.rusv.russianbible.app2021;

final class Shoutcastradio_1614009558_70b1a8f37b_StreamInfoListener implements StreamInfoTask.PlaybackListener {
    final Shoutcastradio_1614009558_70b1a8f37b activity;
    final AudioItem item;

    Shoutcastradio_1614009558_70b1a8f37b_StreamInfoListener(Shoutcastradio_1614009558_70b1a8f37b activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onInfoReceived(ShoutcastInfo info) {
        Shoutcastradio_1614009558_70b1a8f37b.showStreamInfo(this.activity, this.item, info);
    }

    @Override
    public final void onError(String html, int code) {
        // Only an HTTP-status error or a page that is not a status page stores the returned HTML
        // on the activity; any other error code is dropped.
        if (code == StreamInfoTask.ERROR_HTTP_STATUS || code == StreamInfoTask.ERROR_NOT_A_STATUS_PAGE) {
            this.activity.lastBadHtml = html;
        }
    }
}
