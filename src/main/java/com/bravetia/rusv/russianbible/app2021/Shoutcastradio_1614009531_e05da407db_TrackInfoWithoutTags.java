/*
 * Runnable for an item without tag data. It removes dialog 3, clears the pending item and task,
 * and takes the title and description from the item. It then blanks artist, album, year and the
 * shoutcast field and opens dialog 2.
 */
package com.bravetia.rusv.russianbible.app2021;

final class Shoutcastradio_1614009531_e05da407db_TrackInfoWithoutTags implements Runnable {

    final Shoutcastradio_1614009531_e05da407db activity;
    final AudioItem item;

    Shoutcastradio_1614009531_e05da407db_TrackInfoWithoutTags(final Shoutcastradio_1614009531_e05da407db player, final AudioItem audioItem) {
        activity = player;
        item = audioItem;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        activity.pendingTrackItem = null;
        activity.trackInfoTask = null;
        activity.trackInfoTitle = item.title;
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.description;
        activity.trackInfoScrollY = 0;
        // Set before showDialog, so the flag is true when dialog 2 is requested.
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
