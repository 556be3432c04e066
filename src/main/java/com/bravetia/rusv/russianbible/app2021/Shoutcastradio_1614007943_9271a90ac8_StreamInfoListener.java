/*
 * Ties one StreamInfoTask to an activity and the audio item being queried. Successful results are
 * forwarded with that item to the activity's static showStreamInfo. For two error codes, the error
 * text is stored in the activity's lastBadHtml.
 */
package com.bravetia.rusv.russianbible.app2021;

final class Shoutcastradio_1614007943_9271a90ac8_StreamInfoListener implements StreamInfoTask.PlaybackListener {
    final Shoutcastradio_1614007943_9271a90ac8 activity;
    final AudioItem audioItem;

    Shoutcastradio_1614007943_9271a90ac8_StreamInfoListener(Shoutcastradio_1614007943_9271a90ac8 shoutcastradio_1614007943_9271a90ac8, AudioItem audioItem) {
        this.activity = shoutcastradio_1614007943_9271a90ac8;
        this.audioItem = audioItem;
    }

    @Override
    public final void onInfoReceived(ShoutcastInfo shoutcastInfo) {
        Shoutcastradio_1614007943_9271a90ac8.showStreamInfo(this.activity, this.audioItem, shoutcastInfo);
    }

    @Override
    public final void onError(String html, int code) {
        // Only status codes -3 and -1 are kept as the activity's last bad HTML. Other codes are
        // dropped.
        if (code == StreamInfoTask.ERROR_HTTP_STATUS || code == StreamInfoTask.ERROR_NOT_A_STATUS_PAGE) {
            // A later matching error overwrites the earlier text, and nothing in this listener
            // clears it.
            this.activity.lastBadHtml = html;
        }
    }
}
