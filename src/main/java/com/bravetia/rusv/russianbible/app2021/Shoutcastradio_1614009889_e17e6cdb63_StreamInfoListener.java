/*
 * Each callback goes through the activity: results go to the static showStreamInfo along with the
 * stored item, and errors with either of the two listed codes overwrite lastBadHtml with the
 * returned HTML.
 */
package com.bravetia.rusv.russianbible.app2021;

/**
 * Bridges StreamInfoTask results back into the activity for one audio item.
 */
final class Shoutcastradio_1614009889_e17e6cdb63_StreamInfoListener implements StreamInfoTask.PlaybackListener {
    final Shoutcastradio_1614009889_e17e6cdb63 activity;
    final AudioItem item;

    Shoutcastradio_1614009889_e17e6cdb63_StreamInfoListener(final Shoutcastradio_1614009889_e17e6cdb63 activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onInfoReceived(ShoutcastInfo result) {
        Shoutcastradio_1614009889_e17e6cdb63.showStreamInfo(this.activity, this.item, result);
    }

    @Override
    public final void onError(String html, int code) {
        // Any other code is ignored, so lastBadHtml keeps whatever an earlier error left there.
        if (code == StreamInfoTask.ERROR_HTTP_STATUS || code == StreamInfoTask.ERROR_NOT_A_STATUS_PAGE) {
            this.activity.lastBadHtml = html;
        }
    }
}
