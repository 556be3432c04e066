/*
 * Receives the stream info lookup for one audio item: info is handed with that item to the
 * activity's static showStreamInfo, and for two error codes the HTML text is stored on the
 * activity.
 */
package com.bravetia.rusv.russianbible.app2021;

/**
 * Handler for when the Shoutcast stream information becomes available
 */
final class Shoutcastradio_1614009717_6a4b595020_StreamInfoListener implements StreamInfoTask.PlaybackListener {

    final Shoutcastradio_1614009717_6a4b595020 activity;

    final AudioItem audioItem;

    Shoutcastradio_1614009717_6a4b595020_StreamInfoListener(final Shoutcastradio_1614009717_6a4b595020 aActivity, final AudioItem anAudioItem) {
        this.activity = aActivity;
        this.audioItem = anAudioItem;
    }

    @Override
    public final void onInfoReceived(final ShoutcastInfo info) {
        Shoutcastradio_1614009717_6a4b595020.showStreamInfo(activity, audioItem, info);
    }

    @Override
    public final void onError(String html, int code) {
        // Remember the station only for these two error codes
        if (code == StreamInfoTask.ERROR_HTTP_STATUS || code == StreamInfoTask.ERROR_NOT_A_STATUS_PAGE) {
            // The stored value is the html argument itself; any other code leaves lastBad7Html
            // unchanged.
            activity.lastBad7Html = html;
        }
    }

}
