/*
 * Runnable that opens dialog 2 for one track without tag data: after dialog 3 is removed, only the
 * track's title and description are set and the other info fields become empty strings.
 */
package com.bravetia.rusv.russianbible.app2021;

final class Shoutcastradio_1614005928_8284824808_TrackInfoWithoutTags implements Runnable {
	Shoutcastradio_1614005928_8284824808_TrackInfoWithoutTags( Shoutcastradio_1614005928_8284824808 activity, AudioItem item ) {
		this.activity = activity;
		this.item = item;
	}

	private final Shoutcastradio_1614005928_8284824808 activity;
	private final AudioItem item;

	@Override
	public final void run() {
						activity.removeDialog( 3 );
						activity.trackInfoItem = null;
						// The task reference is cleared before the fields, unlike in
						// TrackInfoReceiver.
						activity.trackInfoTask = null;
						activity.trackInfoTitle = item.title;
						activity.trackArtist = "";
						activity.trackAlbum = "";
						activity.trackYear = "";
						activity.trackShoutcast = "";
						activity.trackDescription = item.description;
						activity.trackInfoScrollY = 0;
						activity.showingTrackInfo = true;
						activity.showDialog(2);
					}
}
