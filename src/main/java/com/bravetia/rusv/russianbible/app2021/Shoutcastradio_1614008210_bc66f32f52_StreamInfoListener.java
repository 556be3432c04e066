/*
 * Forwards a stream-info result for one audio item to the owner's static showStreamInfo. When the
 * task fails with ERROR_HTTP_STATUS or ERROR_NOT_A_STATUS_PAGE, the returned html is kept in
 * owner.lastBadHtml. Other error codes leave the owner untouched.
 */
package com.bravetia.rusv.russianbible.app2021;

final class Shoutcastradio_1614008210_bc66f32f52_StreamInfoListener implements StreamInfoTask.PlaybackListener {

    final AudioItem track;
    final Shoutcastradio_1614008210_bc66f32f52 owner;

    Shoutcastradio_1614008210_bc66f32f52_StreamInfoListener(
            Shoutcastradio_1614008210_bc66f32f52 runningservicelist, AudioItem track) {
        owner = runningservicelist;
        this.track = track;
    }

    @Override
    public final void onInfoReceived(ShoutcastInfo aInfo) {
        Shoutcastradio_1614008210_bc66f32f52.showStreamInfo(owner, track, aInfo);
    }

    @Override
    public final void onError(String html, int code) {
        if (code == StreamInfoTask.ERROR_HTTP_STATUS || code == StreamInfoTask.ERROR_NOT_A_STATUS_PAGE) {
            owner.lastBadHtml = html;
        }
    }
}
