/*
 * Passes stream info received for one item, together with the owner, to the owner's static
 * showStreamInfo. On error it keeps the HTML in owner.lastHtml, but only for the HTTP-status and
 * not-a-status-page codes; other codes are ignored.
 */
package com.bravetia.rusv.russianbible.app2021;

final class TrackInfoListener implements StreamInfoTask.PlaybackListener {
    final Shoutcastradio_1614008481_f9c0fefec9 owner;

    final AudioItem item;

    TrackInfoListener(Shoutcastradio_1614008481_f9c0fefec9 owner, AudioItem item) {
        super();
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onInfoReceived(ShoutcastInfo info) {
        Shoutcastradio_1614008481_f9c0fefec9.showStreamInfo(owner, item, info);
    }

    @Override
    public final void onError(String html, int code) {
        if (code == StreamInfoTask.ERROR_HTTP_STATUS || code == StreamInfoTask.ERROR_NOT_A_STATUS_PAGE) {
            owner.lastHtml = html;
        }
    }

}
