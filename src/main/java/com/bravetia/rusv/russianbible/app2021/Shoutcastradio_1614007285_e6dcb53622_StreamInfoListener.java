/*
 * Relays the result of a stream status lookup for one audio item to the owning screen: info goes
 * to the static showStreamInfo with the bound item, and error text is kept in lastHtml for two of
 * the error codes.
 */
package com.bravetia.rusv.russianbible.app2021;

final class Shoutcastradio_1614007285_e6dcb53622_StreamInfoListener implements StreamInfoTask.PlaybackListener {
    final Shoutcastradio_1614007285_e6dcb53622 activity;
    final AudioItem item;

    Shoutcastradio_1614007285_e6dcb53622_StreamInfoListener(Shoutcastradio_1614007285_e6dcb53622 shoutcastradio_1614007285_e6dcb, AudioItem audioItem) {
        this.activity = shoutcastradio_1614007285_e6dcb;
        this.item = audioItem;
    }

    @Override
    public final void onInfoReceived(ShoutcastInfo info) {
        Shoutcastradio_1614007285_e6dcb53622.showStreamInfo(this.activity, this.item, info);
    }

    @Override
    public final void onError(String html, int code) {
        // Only these error codes carry the server's response text.
        if (code == StreamInfoTask.ERROR_HTTP_STATUS || code == StreamInfoTask.ERROR_NOT_A_STATUS_PAGE) {
            // Each matching error overwrites lastHtml, so only the latest response text is kept,
            // and other codes leave it unchanged.
            this.activity.lastHtml = html;
        }
    }
}
