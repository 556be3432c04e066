/*
 * Runnable that opens dialog 2 for one track without tag data: after dialog 3 is removed, artist,
 * album, year and stream text become empty strings and only the track's title and description are
 * filled in.
 */
package com.bravetia.rusv.russianbible.app2021;

final class Shoutcastradio_1614005816_8a82c89eb5_TrackInfoWithoutTags implements Runnable {

	final Shoutcastradio_1614005816_8a82c89eb5 	outer;
	final AudioItem					track;
	
Shoutcastradio_1614005816_8a82c89eb5_TrackInfoWithoutTags(Shoutcastradio_1614005816_8a82c89eb5 outer, AudioItem track)
{
	this.outer = outer;
	this.track = track;
}

@Override
public final void run()
{
	outer.removeDialog(3);
	outer.pendingItem = null;
	// Unlike the onTrackInfo path, trackInfoTask is cleared here before the fields are set, not after
	// them.
	outer.trackInfoTask = null;
	outer.trackInfoTitle = track.title;
	outer.trackInfoArtist = "";
	outer.trackInfoAlbum = "";
	outer.trackInfoYear = "";
	outer.trackInfoShoutcast = "";
	outer.trackInfoDescription = track.description;
	// Scroll position starts at the top.
	outer.trackInfoScrollY = 0;
	outer.showingTrackInfo = true;
	outer.showDialog(2);
}

}
