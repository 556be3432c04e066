/*
 * Runnable that shows dialog 2 for one item using only its title and description: it first closes
 * dialog 3 and clears pendingTrackItem and trackInfoTask, then blanks artist, album, year and
 * shoutcast.
 */
package com.bravetia.rusv.russianbible.app2021;

final class Shoutcastradio_1614009938_78b5d4e363_TrackInfoWithoutTags implements Runnable {
    final Shoutcastradio_1614009938_78b5d4e363 activity;
    final AudioItem item;

    Shoutcastradio_1614009938_78b5d4e363_TrackInfoWithoutTags(Shoutcastradio_1614009938_78b5d4e363 activity, AudioItem item) {
        super();
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        activity.pendingTrackItem = null;
        activity.trackInfoTask = null;
        activity.trackInfoTitle = item.title;
        // Empty strings keep a previous item's tags from showing.
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.description;
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
        return;
    }
}
