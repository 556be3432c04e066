/*
 * Receives a StreamInfoTask outcome for one audio item, forwarding stream info with that item to
 * showStreamInfo on the activity and keeping the returned HTML for two error codes.
 */
package com.bravetia.rusv.russianbible.app2021;

final class Shoutcastradio_1614009634_836bc173da_StreamInfoListener implements StreamInfoTask.PlaybackListener {
    final Shoutcastradio_1614009634_836bc173da activity;
    final AudioItem audioItem;
    Shoutcastradio_1614009634_836bc173da_StreamInfoListener (final Shoutcastradio_1614009634_836bc173da activity, AudioItem audioitem) {
        this.activity = activity;
        audioItem = audioitem;
    }

    @Override
    public final void onInfoReceived(ShoutcastInfo shoutcastinfo) {
        Shoutcastradio_1614009634_836bc173da.showStreamInfo(activity, audioItem, shoutcastinfo);
    }

    @Override
    public final void onError(String html, int code) {
        // Without braces only the next assignment is conditional; any other code leaves
        // lastBadHtml as it was.
        if (code == StreamInfoTask.ERROR_HTTP_STATUS || code == StreamInfoTask.ERROR_NOT_A_STATUS_PAGE)
            activity.lastBadHtml = html;
    }
}
