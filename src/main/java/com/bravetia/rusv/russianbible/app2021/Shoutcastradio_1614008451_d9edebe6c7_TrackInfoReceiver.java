package com.bravetia.rusv.russianbible.app2021;

/**
* Callback receiving the current track info.
*/
final class Shoutcastradio_1614008451_d9edebe6c7_TrackInfoReceiver implements TrackInfoCallback {
/** The main activity. */
final Shoutcastradio_1614008451_d9edebe6c7 activity;
/** The audio item. */
final AudioItem item;

/**
 * Construct the callback.
 *
 * @param activity  The activity in context.
 * @param item      The audio item.
 */
Shoutcastradio_1614008451_d9edebe6c7_TrackInfoReceiver(final Shoutcastradio_1614008451_d9edebe6c7 activity, final AudioItem item) {
this.activity = activity;
this.item = item;
}

/**
 * {@inheritDoc}
 */
@Override
public final void onTrackInfo(final TrackInfo trackInfo) {
// Dialog 3 is removed before dialog 2 is shown with the received info.
activity.removeDialog(3);
// pendingTrackInfoItem is cleared whether or not track info came back.
activity.pendingTrackInfoItem = null;
activity.trackInfoTitle = item.title;

if (trackInfo != null) {
// Values are copied as they are, so a null field inside trackInfo stays null here.
activity.trackInfoArtist = trackInfo.artist;
activity.trackInfoAlbum = trackInfo.album;
activity.trackInfoYear = trackInfo.year;
}
else {
activity.trackInfoArtist = "";
activity.trackInfoAlbum = "";
activity.trackInfoYear = "";
}
// Shoutcast text is always cleared here, even when track info was received.
activity.trackInfoShoutcast = "";
activity.trackInfoDescription = item.description;
// The scroll position resets to the top for each item.
activity.trackInfoScrollY = 0;
activity.showingTrackInfo = true;
// trackInfoTask is cleared after the fields, while the no-tags path clears it before them.
activity.trackInfoTask = null;
activity.showDialog(2);
}
}
