/*
 * Forwards the result of a stream-status lookup to the activity: parsed info goes to the
 * activity's static showStreamInfo with the stored item, and HTTP or non-status-page errors keep
 * the task's string in lastBadHtml.
 */
package com.bravetia.rusv.russianbible.app2021;

final class Shoutcastradio_1614009984_18435b5bfc_StreamInfoListener implements StreamInfoTask.PlaybackListener {
    final Shoutcastradio_1614009984_18435b5bfc activity;
    final AudioItem item;

    Shoutcastradio_1614009984_18435b5bfc_StreamInfoListener(Shoutcastradio_1614009984_18435b5bfc shoutcastradio_1614009984_18435b5bfc, AudioItem audioItem) {
        this.activity = shoutcastradio_1614009984_18435b5bfc;
        this.item = audioItem;
    }

    @Override
    public final void onInfoReceived(ShoutcastInfo shoutcastInfo) {
        Shoutcastradio_1614009984_18435b5bfc.showStreamInfo(this.activity, this.item, shoutcastInfo);
    }

    @Override
    public final void onError(String html, int code) {
        // Network errors are ignored here; StreamInfoTask follows onError with onInfoReceived and
        // empty info, so the dialog still opens.
        if (code == StreamInfoTask.ERROR_HTTP_STATUS || code == StreamInfoTask.ERROR_NOT_A_STATUS_PAGE) {
            this.activity.lastBadHtml = html;
        }
    }
}
