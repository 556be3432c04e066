/*
 * Bridges a StreamInfoTask's callbacks to one activity and audio item. Received ShoutcastInfo goes
 * with the item to the activity's static showStreamInfo, and error text may be kept in
 * lastBadHtml.
 */
package com.bravetia.rusv.russianbible.app2021;

final class Shoutcastradio_1614007806_c8e3a2a4b2_StreamInfoListener implements StreamInfoTask.PlaybackListener {

    final Shoutcastradio_1614007806_c8e3a2a4b2 activity;
    final AudioItem item;

    Shoutcastradio_1614007806_c8e3a2a4b2_StreamInfoListener(final Shoutcastradio_1614007806_c8e3a2a4b2 activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onInfoReceived(final ShoutcastInfo info) { Shoutcastradio_1614007806_c8e3a2a4b2.showStreamInfo(activity, item, info); }

    /**
     * Any other error code is ignored, so lastBadHtml keeps whatever value it had before.
     */
    @Override
    public final void onError(final String html, final int code) {
        // keep the response text for these two error codes
        if (code == StreamInfoTask.ERROR_HTTP_STATUS || code == StreamInfoTask.ERROR_NOT_A_STATUS_PAGE) activity.lastBadHtml = html;
    }

}
