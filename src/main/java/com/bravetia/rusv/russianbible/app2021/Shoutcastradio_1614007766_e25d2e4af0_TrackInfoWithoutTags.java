/*
 * Runnable that opens dialog 2 for one audio item when no tag data is available. It removes dialog
 * 3 and calls the helpers that clear the pending item and task. It then takes infoItemTitle and
 * infoItemUrl from the item, blanks the tag and details fields, resets the scroll and sets
 * trackInfoRequested.
 */
package com.bravetia.rusv.russianbible.app2021;

/**
 * Shows the track info dialog for an audio item without any received track details.
 */
final class Shoutcastradio_1614007766_e25d2e4af0_TrackInfoWithoutTags implements Runnable {
    final Shoutcastradio_1614007766_e25d2e4af0 outer;
    private final AudioItem item;

    Shoutcastradio_1614007766_e25d2e4af0_TrackInfoWithoutTags(final Shoutcastradio_1614007766_e25d2e4af0 activity, final AudioItem ai) {
        outer = activity;
        item = ai;
    }

    @Override
    public final void run() {
        outer.removeDialog(3);
        Shoutcastradio_1614007766_e25d2e4af0.clearTrackInfoItem(outer);

        Shoutcastradio_1614007766_e25d2e4af0.clearTrackInfoTask(outer);
        outer.infoItemTitle = item.title;
        outer.infoTitle = "";
        outer.infoArtist = "";
        outer.infoAlbum = "";
        outer.infoDetails = "";
        outer.infoItemUrl = item.uri;
        Shoutcastradio_1614007766_e25d2e4af0.resetTrackInfoScroll(outer);
        outer.trackInfoRequested = true;
        outer.showDialog(2);
    }
}
