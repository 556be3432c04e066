/*
 * Routes the result of a stream status lookup to the owning screen for one audio item. Received
 * info goes to the static showStreamInfo together with the item bound at construction, while an
 * error only keeps the response text.
 */
package com.bravetia.rusv.russianbible.app2021;

final class Shoutcastradio_1614005963_c849479bc9_StreamInfoListener implements StreamInfoTask.PlaybackListener {
    final Shoutcastradio_1614005963_c849479bc9 outer;
    final AudioItem item;

    Shoutcastradio_1614005963_c849479bc9_StreamInfoListener(Shoutcastradio_1614005963_c849479bc9 shoutcastradio_1614005963_c849479bc9, AudioItem audioitem) {
        outer = shoutcastradio_1614005963_c849479bc9;
        item = audioitem;
    }

    @Override
    public final void onInfoReceived(ShoutcastInfo infoObject) {
        Shoutcastradio_1614005963_c849479bc9.showStreamInfo(outer, item, infoObject);
    }

    @Override
    public final void onError(String html, int code) {
        // Other error codes leave lastBadHtml untouched, so it keeps the text from the last
        // matching failure.
        if (code == StreamInfoTask.ERROR_HTTP_STATUS || code == StreamInfoTask.ERROR_NOT_A_STATUS_PAGE)
            outer.lastBadHtml = html;
    }
}
