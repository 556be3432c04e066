/*
 * Track info callback for one audio item that copies the lookup result into the activity's
 * trackInfo fields and opens dialog 2. It removes dialog 3 and nulls pendingTrackItem. Title and
 * description come from the item, and tags come from the result. trackInfoShoutcast is blanked,
 * the scroll reset and showingTrackInfo set.
 */
package com.bravetia.rusv.russianbible.app2021;

final class Shoutcastradio_1614007806_c8e3a2a4b2_TrackInfoReceiver implements TrackInfoCallback {

    final Shoutcastradio_1614007806_c8e3a2a4b2 activity;
    final AudioItem item;

    Shoutcastradio_1614007806_c8e3a2a4b2_TrackInfoReceiver(final Shoutcastradio_1614007806_c8e3a2a4b2 activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(final TrackInfo result) {
        activity.removeDialog(3);
        activity.pendingTrackItem = null;
        activity.trackInfoTitle = item.title;
        // A null result gives empty strings for the three tags.
        if (result != null) {
            activity.trackInfoArtist = result.artist;
            activity.trackInfoAlbum = result.album;
            activity.trackInfoYear = result.year;
        }
        else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.description;
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.trackInfoTask = null;
        activity.showDialog(2);
    }

}
