package com.bravetia.rusv.russianbible.app2021;

/**
 * Passes received stream info for an audio item on to the activity and keeps the reported URL
 * for certain error types.
 */
final class Shoutcastradio_1614007766_e25d2e4af0_StreamInfoListener implements StreamInfoTask.PlaybackListener {
    /**
     * Held so that the result can be shown through the activity, and so that error text can be
     * stored on the same instance that started the request.
     */
    final Shoutcastradio_1614007766_e25d2e4af0 outer;
    private final AudioItem item;

    Shoutcastradio_1614007766_e25d2e4af0_StreamInfoListener(final Shoutcastradio_1614007766_e25d2e4af0 activity, final AudioItem ai) {
        outer = activity;
        item = ai;
    }

    @Override
    public final void onInfoReceived(final ShoutcastInfo si) {
        // Display is left to the activity's static showStreamInfo, which also receives the item
        // this listener was created for.
        Shoutcastradio_1614007766_e25d2e4af0.showStreamInfo(outer, item, si);
    }

    @Override
    public final void onError(final String html, final int code) {
        // Only error types -3 and -1 record the URL; other errors leave streamErrorUrl unchanged.
        if ((code == StreamInfoTask.ERROR_HTTP_STATUS) || (code == StreamInfoTask.ERROR_NOT_A_STATUS_PAGE)) {
            // The text passed as html is stored as the URL, and a later matching error overwrites
            // it.
            outer.streamErrorUrl = html;
        }
    }
}
