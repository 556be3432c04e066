/*
 * Turns a track-info lookup result for one audio item into the outer activity's fields and then
 * shows managed dialog 2.
 */
package com.bravetia.rusv.russianbible.app2021;

final class Shoutcastradio_1614005611_067394d3ba_TrackInfoReceiver implements TrackInfoCallback
{
	final Shoutcastradio_1614005611_067394d3ba outer;
	final AudioItem item;

	Shoutcastradio_1614005611_067394d3ba_TrackInfoReceiver(Shoutcastradio_1614005611_067394d3ba outer, AudioItem item)
	{
		super();
		this.outer = outer;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo)
	{
		outer.removeDialog(3);
		// The pending item is cleared at once, but trackInfoTask only just before showDialog,
		// after every field is set.
		outer.gettingTrackInfoItem = null;
		outer.trackInfoTitle = item.title;
		if (trackInfo != null)
		{
			outer.trackInfoArtist = trackInfo.artist;
			outer.trackInfoAlbum = trackInfo.album;
			outer.trackInfoYear = trackInfo.year;
		}
		else
		{
			outer.trackInfoArtist = "";
			outer.trackInfoAlbum = "";
			outer.trackInfoYear = "";
		}
		outer.trackInfoShoutcast = "";
		outer.trackInfoDescription = item.description;
		// Scroll position restarts at 0 for each newly shown result.
		outer.trackInfoScrollY = 0;
		outer.showingTrackInfo = true;
		outer.trackInfoTask = null;
		outer.showDialog(2);
	}
}
