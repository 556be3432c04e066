/*
 * Listener for one stream-info request: a result goes to the activity's showTrackInfo together
 * with the item captured at construction, and an error at most stores the returned HTML.
 */
package com.bravetia.rusv.russianbible.app2021;

final class Shoutcastradio_1614009807_9c0b247ba3_StreamInfoListener implements StreamInfoTask.PlaybackListener {
    Shoutcastradio_1614009807_9c0b247ba3_StreamInfoListener
      (Shoutcastradio_1614009807_9c0b247ba3 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onInfoReceived(ShoutcastInfo info) {
        activity.showTrackInfo(item, info);
    }

    @Override
    public final void onError(String html, int code) {
        // For any other code the call does nothing and lastErrorHtml keeps its earlier value.
        if (code == StreamInfoTask.ERROR_HTTP_STATUS
              || code == StreamInfoTask.ERROR_NOT_A_STATUS_PAGE) {
            activity.lastErrorHtml = html;
        }
    }

    private final Shoutcastradio_1614009807_9c0b247ba3 activity;
    private final AudioItem item;
}
