/*
 * Passes a stream status lookup's outcome to the owning screen for one track. Info received is
 * handed to the static showStreamInfo with the track bound at construction, and failure text is
 * stored as lastBadHtml.
 */
package com.bravetia.rusv.russianbible.app2021;

final class Shoutcastradio_1614007330_34e88e3e7a_StreamInfoListener implements StreamInfoTask.PlaybackListener {

    final Shoutcastradio_1614007330_34e88e3e7a activity;

    final AudioItem track;

    Shoutcastradio_1614007330_34e88e3e7a_StreamInfoListener(final Shoutcastradio_1614007330_34e88e3e7a activity, final AudioItem track) {
        this.activity = activity;
        this.track = track;
    }

    @Override
    public final void onInfoReceived(final ShoutcastInfo shoutcastinfo) {
        // The bound track is passed along, so each listener reports only for the item it was
        // created with.
        Shoutcastradio_1614007330_34e88e3e7a.showStreamInfo(activity, track, shoutcastinfo);
    }

    @Override
    public final void onError(final String html, final int code) {
        // Only status codes -3 and -1 store the message as the last bad HTML; other codes are
        // ignored.
        if (code == StreamInfoTask.ERROR_HTTP_STATUS || code == StreamInfoTask.ERROR_NOT_A_STATUS_PAGE) {
            activity.lastBadHtml = html;
        }

    }
}
