/*
 * Receives the tag lookup result for one track and copies it into the activity's trackArtist,
 * trackAlbum, trackYear and related fields, using the track's own title and description, then
 * swaps dialog 3 for dialog 2.
 */
package com.bravetia.rusv.russianbible.app2021;

final class Shoutcastradio_1614005928_8284824808_TrackInfoReceiver implements TrackInfoCallback {
	Shoutcastradio_1614005928_8284824808_TrackInfoReceiver( Shoutcastradio_1614005928_8284824808 activity, AudioItem item ) {
		this.activity = activity;
		this.item = item;
	}

	private final Shoutcastradio_1614005928_8284824808 activity;
	private final AudioItem item;

	@Override
	public final void onTrackInfo(TrackInfo track) {
		activity.removeDialog( 3 );
		activity.trackInfoItem = null;
		activity.trackInfoTitle = item.title;
		// A null result still opens the dialog, with empty artist, album and year.
		if (track != null) {
			activity.trackArtist = track.artist;
			activity.trackAlbum = track.album;
			activity.trackYear = track.year;
		} else {
			activity.trackArtist = "";
			activity.trackAlbum = "";
			activity.trackYear = "";
		}
		activity.trackShoutcast = "";
		activity.trackDescription = item.description;
		activity.trackInfoScrollY = 0;
		activity.showingTrackInfo = true;
		activity.trackInfoTask = null;
		activity.showDialog(2);
	}

}
