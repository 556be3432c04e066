/*
 * Listener tied to one activity and item: a received result goes to the static showStreamInfo of
 * the activity class, and an error keeps its HTML in lastBadHtml only for the two listed codes.
 */
package com.bravetia.rusv.russianbible.app2021;

final class Shoutcastradio_1614009915_1c74409b50_StreamInfoListener implements StreamInfoTask.PlaybackListener {
    final Shoutcastradio_1614009915_1c74409b50 activity;
    final AudioItem item;

    Shoutcastradio_1614009915_1c74409b50_StreamInfoListener(final Shoutcastradio_1614009915_1c74409b50 activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onInfoReceived(final ShoutcastInfo shoutcastInfo) {
        Shoutcastradio_1614009915_1c74409b50.showStreamInfo(this.activity, this.item, shoutcastInfo);
    }

    @Override
    public final void onError(final String html, final int code) {
        // Other codes return without changing the activity.
        if (code == StreamInfoTask.ERROR_HTTP_STATUS || code == StreamInfoTask.ERROR_NOT_A_STATUS_PAGE) {
            this.activity.lastBadHtml = html;
        }
    }
}
