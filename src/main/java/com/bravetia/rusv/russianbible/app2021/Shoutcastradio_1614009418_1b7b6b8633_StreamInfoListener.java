/*
 * Listener handed to StreamInfoTask: on success it passes the info and the stored item to the
 * activity's static showStreamInfo.
 */
package com.bravetia.rusv.russianbible.app2021;

final class Shoutcastradio_1614009418_1b7b6b8633_StreamInfoListener implements StreamInfoTask.PlaybackListener {
    final Shoutcastradio_1614009418_1b7b6b8633 activity;
    final AudioItem item;

    Shoutcastradio_1614009418_1b7b6b8633_StreamInfoListener(final Shoutcastradio_1614009418_1b7b6b8633 activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }
    
    @Override
    public final void onInfoReceived(final ShoutcastInfo aInfo) {
        Shoutcastradio_1614009418_1b7b6b8633.showStreamInfo(this.activity, this.item, aInfo);
    }
    
    @Override
    public final void onError(final String html, final int code) {
        // Only these two error codes keep the HTML in lastBadHtml. Other errors change nothing,
        // and no message is shown here.
        if (code == StreamInfoTask.ERROR_HTTP_STATUS || code == StreamInfoTask.ERROR_NOT_A_STATUS_PAGE) {
            this.activity.lastBadHtml = html;
        }
    }
}
