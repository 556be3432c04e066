/*
 * StreamInfoTask listener that passes received info with the stored item to the activity's static
 * showStreamInfo.
 */
package com.bravetia.rusv.russianbible.app2021;

final class Shoutcastradio_1614009531_e05da407db_StreamInfoListener implements StreamInfoTask.PlaybackListener {

    final Shoutcastradio_1614009531_e05da407db activity;
    final AudioItem item;

    Shoutcastradio_1614009531_e05da407db_StreamInfoListener(final Shoutcastradio_1614009531_e05da407db player, final AudioItem audioItem) {
        activity = player;
        item = audioItem;
    }

    @Override
    public final void onInfoReceived(final ShoutcastInfo shoutcastInfo) {
        Shoutcastradio_1614009531_e05da407db.showStreamInfo(activity, item, shoutcastInfo);
    }

    @Override
    public final void onError(final String html, final int code) {
        // Only these two error codes store the HTML in lastBadHtml. Every other code leaves it
        // unchanged and shows nothing.
        if (code == StreamInfoTask.ERROR_HTTP_STATUS || code == StreamInfoTask.ERROR_NOT_A_STATUS_PAGE) {
            activity.lastBadHtml = html;
        }
    }
}
