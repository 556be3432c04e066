/*
 * Carries one audio item to a stream-info task callback so that received info can be passed, with
 * that item, to the activity's static showStreamInfo.
 */
package com.bravetia.rusv.russianbible.app2021;

final class Shoutcastradio_1614005733_587d255413_StreamInfoListener implements StreamInfoTask.PlaybackListener {
    final Shoutcastradio_1614005733_587d255413 activity;
    final AudioItem item;

    Shoutcastradio_1614005733_587d255413_StreamInfoListener(Shoutcastradio_1614005733_587d255413 ref, AudioItem audioitem) {
        activity = ref;
        item = audioitem;
    }

    @Override
    public final void onError(String html, int code) {
        // Only HTTP-status and not-a-status-page errors store the returned page; other codes do
        // nothing.
        if (code == StreamInfoTask.ERROR_HTTP_STATUS || code == StreamInfoTask.ERROR_NOT_A_STATUS_PAGE) {
            activity.lastBadHtml = html;
        }
    }

    @Override
    public final void onInfoReceived(ShoutcastInfo playbackinfo) {
        Shoutcastradio_1614005733_587d255413.showStreamInfo(activity, item, playbackinfo);

    }
}
