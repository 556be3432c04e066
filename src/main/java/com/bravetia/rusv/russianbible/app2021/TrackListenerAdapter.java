/*
 * Passes stream info for one item to the activity's static showStreamInfo, and keeps the base URL
 * from certain errors.
 */
package com.bravetia.rusv.russianbible.app2021;

final class TrackListenerAdapter implements StreamInfoTask.PlaybackListener {

    final Shoutcastradio_1614007612_a0bc323d5c activity;

    final AudioItem item;

    TrackListenerAdapter(final Shoutcastradio_1614007612_a0bc323d5c activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onInfoReceived(final ShoutcastInfo info) {
        Shoutcastradio_1614007612_a0bc323d5c.showStreamInfo(activity, item, info);
    }

    @Override
    public final void onError(final String baseUrl, final int error) {
        // Only these two error codes record the URL; any other error leaves lastBadUrl unchanged.
        if (error == StreamInfoTask.ERROR_HTTP_STATUS || error == StreamInfoTask.ERROR_NOT_A_STATUS_PAGE) {
            activity.lastBadUrl = baseUrl;
        }
    }
}
