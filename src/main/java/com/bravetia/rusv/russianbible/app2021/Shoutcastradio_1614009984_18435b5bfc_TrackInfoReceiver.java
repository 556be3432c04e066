/*
 * Callback for a finished tag lookup: it closes dialog 3, fills the activity's track-info fields
 * from the item and the returned tags, and opens dialog 2.
 */
package com.bravetia.rusv.russianbible.app2021;

final class Shoutcastradio_1614009984_18435b5bfc_TrackInfoReceiver implements TrackInfoCallback {
    final Shoutcastradio_1614009984_18435b5bfc activity;
    final AudioItem item;

    Shoutcastradio_1614009984_18435b5bfc_TrackInfoReceiver(Shoutcastradio_1614009984_18435b5bfc shoutcastradio_1614009984_18435b5bfc, AudioItem audioItem) {
        this.activity = shoutcastradio_1614009984_18435b5bfc;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.activity.removeDialog(3);
        // Clears the pending item so no lookup is treated as outstanding.
        this.activity.pendingTrackInfoItem = null;
        this.activity.trackInfoTitle = this.item.title;
        // A null result still opens the dialog, with the three tag fields as empty strings rather
        // than null.
        if (trackInfo != null) {
            this.activity.trackInfoArtist = trackInfo.artist;
            this.activity.trackInfoAlbum = trackInfo.album;
            this.activity.trackInfoYear = trackInfo.year;
        } else {
            this.activity.trackInfoArtist = "";
            this.activity.trackInfoAlbum = "";
            this.activity.trackInfoYear = "";
        }
        // Always emptied, because a track lookup has no stream status.
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.description;
        // Resets the scroll so the new dialog starts at the top.
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        // The call order here differs from the TrackInfoWithoutTags, where trackInfoTask is cleared before the fields are
        // set.
        this.activity.trackInfoTask = null;
        // Called last, once every track-info field holds the new values.
        this.activity.showDialog(2);
    }
}
