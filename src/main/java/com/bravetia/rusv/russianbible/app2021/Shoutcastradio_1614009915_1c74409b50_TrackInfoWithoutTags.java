/*
 * Runnable that opens dialog 2 for one item with no tag data, after closing dialog 3 and nulling
 * gettingTrackInfo and trackInfoTask; the item's title and description are copied as they are.
 */
package com.bravetia.rusv.russianbible.app2021;

final class Shoutcastradio_1614009915_1c74409b50_TrackInfoWithoutTags implements Runnable {
    final Shoutcastradio_1614009915_1c74409b50 activity;
    final AudioItem item;

    Shoutcastradio_1614009915_1c74409b50_TrackInfoWithoutTags(final Shoutcastradio_1614009915_1c74409b50 activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        this.activity.gettingTrackInfo = null;
        this.activity.trackInfoTask = null;
        this.activity.trackInfoTitle = this.item.title;
        // Empty strings replace any tag and shoutcast text left from an earlier item.
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.description;
        // The scroll offset starts again at zero.
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
