/*
 * Callback that records a track-info result on the owner and opens dialog 2. It uses static
 * helpers on the owner to clear the pending item and task and to reset scroll. A null result
 * blanks artist, album and year.
 */
package com.bravetia.rusv.russianbible.app2021;

final class Shoutcastradio_1614009447_b494dc2fb4_TrackInfoReceiver
implements TrackInfoCallback
{
	final Shoutcastradio_1614009447_b494dc2fb4 owner;
	final AudioItem item;

	Shoutcastradio_1614009447_b494dc2fb4_TrackInfoReceiver(Shoutcastradio_1614009447_b494dc2fb4 activity, AudioItem audioItem)
	{
		owner = activity;
		item = audioItem;
	}

	@Override
	public final void onTrackInfo(final TrackInfo trackInfo) {
		owner.removeDialog(3);
		Shoutcastradio_1614009447_b494dc2fb4.clearTrackInfoItem(owner);
		owner.trackInfoTitle = item.title;
		if (trackInfo != null) {
			owner.trackInfoArtist = trackInfo.artist;
			owner.trackInfoAlbum = trackInfo.album;
			owner.trackInfoYear = trackInfo.year;
		} else {
			owner.trackInfoArtist = "";
			owner.trackInfoAlbum = "";
			owner.trackInfoYear = "";
		}
		owner.trackInfoShoutcast = "";
		// The track's own description is shown.
		owner.trackInfoDescription = item.description;
		Shoutcastradio_1614009447_b494dc2fb4.resetTrackInfoScroll(owner);
		owner.showingTrackInfo = true;
		Shoutcastradio_1614009447_b494dc2fb4.clearTrackInfoTask(owner);
		// Every field and helper call comes before showDialog, so the state is complete when
		// dialog 2 is requested.
		owner.showDialog(2);
	}
}
