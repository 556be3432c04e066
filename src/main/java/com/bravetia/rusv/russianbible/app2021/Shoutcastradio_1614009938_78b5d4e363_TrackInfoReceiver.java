package com.bravetia.rusv.russianbible.app2021;

/**
 * Callback for the tag lookup. It always shows dialog 2, whether or not info came back.
 */
final class Shoutcastradio_1614009938_78b5d4e363_TrackInfoReceiver implements TrackInfoCallback {
    final Shoutcastradio_1614009938_78b5d4e363 activity;
    final AudioItem item;

    Shoutcastradio_1614009938_78b5d4e363_TrackInfoReceiver(Shoutcastradio_1614009938_78b5d4e363 activity, AudioItem item) {
        super();
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        // Dialog 3 is removed before dialog 2 is shown.
        activity.removeDialog(3);
        // Clearing pendingTrackItem here and trackInfoTask below marks the lookup as finished.
        activity.pendingTrackItem = null;
        activity.trackInfoTitle = item.title;
        // When no track info comes back, the artist, album and year fields are set to empty
        // strings, so the dialog still opens with just the item's title and description.
        if(info == null) {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        else {
            // Values are copied as given, so a null artist, album or year in info stays null.
            activity.trackInfoArtist = info.artist;
            activity.trackInfoAlbum = info.album;
            activity.trackInfoYear = info.year;
        }
        // This path never fills the Shoutcast field. Clearing it keeps an earlier stream's text
        // out of the dialog.
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.description;
        activity.trackInfoScrollY = 0;
        // showingTrackInfo is set before the dialog is shown.
        activity.showingTrackInfo = true;
        activity.trackInfoTask = null;
        activity.showDialog(2);
        return;
    }
}
