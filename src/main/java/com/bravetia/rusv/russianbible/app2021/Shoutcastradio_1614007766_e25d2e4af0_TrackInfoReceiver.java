/*
 * Turns the result of a track info lookup for one audio item into activity state and opens dialog
 * 2 in place of dialog 3. The item's title and URL and the result's tags are stored before
 * showDialog(2), after the pending item and task are cleared through the activity's helpers.
 */
package com.bravetia.rusv.russianbible.app2021;

/**
 * Fills the activity's track info fields from the received TrackInfo and shows the track info dialog.
 */
final class Shoutcastradio_1614007766_e25d2e4af0_TrackInfoReceiver implements TrackInfoCallback {
    final Shoutcastradio_1614007766_e25d2e4af0 outer;
    private final AudioItem item;

    Shoutcastradio_1614007766_e25d2e4af0_TrackInfoReceiver(final Shoutcastradio_1614007766_e25d2e4af0 activity, final AudioItem ai) {
        outer = activity;
        item = ai;
    }

    @Override
    public final void onTrackInfo(final TrackInfo ti) {
        outer.removeDialog(3);
        Shoutcastradio_1614007766_e25d2e4af0.clearTrackInfoItem(outer);

        outer.infoItemTitle = item.title;

        // A null result leaves the three tag fields as empty strings rather than failing.
        // infoDetails is emptied in both cases.
        if (ti != null) {
            outer.infoTitle = ti.year;
            outer.infoArtist = ti.artist;
            outer.infoAlbum = ti.album;
        } else {
            outer.infoTitle = "";
            outer.infoArtist = "";
            outer.infoAlbum = "";
        }
        outer.infoDetails = "";
        outer.infoItemUrl = item.uri;
        Shoutcastradio_1614007766_e25d2e4af0.resetTrackInfoScroll(outer);
        outer.trackInfoRequested = true;

        Shoutcastradio_1614007766_e25d2e4af0.clearTrackInfoTask(outer);
        outer.showDialog(2);
    }
}
