package com.bravetia.rusv.russianbible.app2021;

/**
 * Receives the stream info looked up for an audio item.
 */
final class Shoutcastradio_1614009767_b3ca27f81e_StreamInfoListener implements StreamInfoTask.PlaybackListener {
    final AudioItem item;
    final Shoutcastradio_1614009767_b3ca27f81e outer;

    /**
     * Both references are fixed at construction, so every callback reports against the same item.
     */
    Shoutcastradio_1614009767_b3ca27f81e_StreamInfoListener(final Shoutcastradio_1614009767_b3ca27f81e outer, final AudioItem item) {
        super();
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void onInfoReceived(final ShoutcastInfo shoutcastInfo) {
        Shoutcastradio_1614009767_b3ca27f81e.showStreamInfo(this.outer, this.item, shoutcastInfo);
    }

    /**
     * Only codes -3 and -1 record the returned page; any other error code is ignored.
     */
    @Override
    public final void onError(final String html, final int code) {
        // Any -3: set last bad html. Any -1: set last bad html
        if (code == StreamInfoTask.ERROR_HTTP_STATUS || code == StreamInfoTask.ERROR_NOT_A_STATUS_PAGE) {
            // html is stored as given, so a null page replaces an earlier one.
            this.outer.lastBadHtml = html;
        }
    }
}
