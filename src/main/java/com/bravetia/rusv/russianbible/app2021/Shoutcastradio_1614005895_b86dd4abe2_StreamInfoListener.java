/*
 * Callback for a stream status lookup on one track: a result is passed with the track to the
 * activity's showTrackInfoDialog.
 */
package com.bravetia.rusv.russianbible.app2021;

final class Shoutcastradio_1614005895_b86dd4abe2_StreamInfoListener
implements StreamInfoTask.PlaybackListener {
    final Shoutcastradio_1614005895_b86dd4abe2 activity;
    final AudioItem item;
    Shoutcastradio_1614005895_b86dd4abe2_StreamInfoListener(Shoutcastradio_1614005895_b86dd4abe2 shoutcastradio_1614005895_b86dd4abe2, AudioItem audioItem) {
        this.activity = shoutcastradio_1614005895_b86dd4abe2;
        this.item = audioItem;
    }

    @Override
    public final void onInfoReceived(ShoutcastInfo shoutcastInfo) {
        this.activity.showTrackInfoDialog(this.item, shoutcastInfo);
    }

    @Override
    public final void onError(String html, int code) {
        // An HTTP status error or a page that is not a status page stores the returned HTML in
        // lastBadHtml; any other error code is ignored.
        if (code == StreamInfoTask.ERROR_HTTP_STATUS || code == StreamInfoTask.ERROR_NOT_A_STATUS_PAGE) {
            this.activity.lastBadHtml = html;
        }
    }
}
