/*
 * Receives the tag lookup result for one track and copies it, with the track's own title and
 * description, into the outer activity's track info fields, then removes dialog 3 and shows dialog
 * 2.
 */
package com.bravetia.rusv.russianbible.app2021;

final class Shoutcastradio_1614005816_8a82c89eb5_TrackInfoReceiver implements TrackInfoCallback {

	final Shoutcastradio_1614005816_8a82c89eb5 	outer;
	final AudioItem					track;
	
	Shoutcastradio_1614005816_8a82c89eb5_TrackInfoReceiver(Shoutcastradio_1614005816_8a82c89eb5 outer, AudioItem track)
	{
		this.outer = outer;
		this.track = track;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfoObject)
	{
		outer.removeDialog(3);
		outer.pendingItem = null;
		outer.trackInfoTitle = track.title;
		// A null result still opens dialog 2, with artist, album and year set to empty strings.
		if (trackInfoObject != null)
		{
			outer.trackInfoArtist = trackInfoObject.artist;
			outer.trackInfoAlbum = trackInfoObject.album;
			outer.trackInfoYear = trackInfoObject.year;
		} else
		{
			outer.trackInfoArtist = "";
			outer.trackInfoAlbum = "";
			outer.trackInfoYear = "";
		}
		outer.trackInfoShoutcast = "";
		outer.trackInfoDescription = track.description;
		outer.trackInfoScrollY = 0;
		outer.showingTrackInfo = true;
		outer.trackInfoTask = null;
		outer.showDialog(2);
	}

}
