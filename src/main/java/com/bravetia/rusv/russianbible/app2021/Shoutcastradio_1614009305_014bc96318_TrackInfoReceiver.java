/*
 * Callback that turns a finished track-info lookup into state on the activity, then opens dialog
 * 2. It takes the title and description from the AudioItem and the artist, album and year from the
 * TrackInfo, or empty strings when no result came back.
 */
package com.bravetia.rusv.russianbible.app2021;

final class Shoutcastradio_1614009305_014bc96318_TrackInfoReceiver implements TrackInfoCallback {
	final	Shoutcastradio_1614009305_014bc96318	activity;
	final	AudioItem					item;
	Shoutcastradio_1614009305_014bc96318_TrackInfoReceiver(Shoutcastradio_1614009305_014bc96318 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}
	@Override
	public final void onTrackInfo(TrackInfo tracks) {
		activity.removeDialog(3);
		activity.gettingTrackInfo = null;
		activity.trackInfoTitle = item.title;
		// A null result still opens the dialog, with empty strings in place of the three tag
		// fields.
		if (tracks != null) {
			activity.trackInfoArtist = tracks.artist;
			activity.trackInfoAlbum = tracks.album;
			activity.trackInfoYear = tracks.year;
		}
		else
		{
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoYear = "";
		}
		activity.trackInfoShoutcast
				= "";
		activity.trackInfoDescription
				= item.description;
		activity.trackInfoScrollY = 0;
		activity.showingTrackInfo = true;
		activity.trackInfoTask = null;
		activity.showDialog(2);
	}
}
