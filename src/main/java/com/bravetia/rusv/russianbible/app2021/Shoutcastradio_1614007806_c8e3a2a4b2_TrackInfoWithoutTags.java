/*
 * Runnable that shows dialog 2 for one audio item when no tag data was obtained. After removing
 * dialog 3 it nulls pendingTrackItem and trackInfoTask and takes title and description from the
 * item. It sets the three tags and trackInfoShoutcast to empty strings, resets the scroll to 0 and
 * sets showingTrackInfo.
 */
package com.bravetia.rusv.russianbible.app2021;

final class Shoutcastradio_1614007806_c8e3a2a4b2_TrackInfoWithoutTags implements Runnable {

    final Shoutcastradio_1614007806_c8e3a2a4b2 activity;
    final AudioItem item;

    Shoutcastradio_1614007806_c8e3a2a4b2_TrackInfoWithoutTags(final Shoutcastradio_1614007806_c8e3a2a4b2 activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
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
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }

}
