package com.bravetia.rusv.russianbible.app2021;

/**
 * Shows item-only track info with the artist, album, year and Shoutcast fields blank, replacing
 * dialog 3 with dialog 2.
 */
final class Shoutcastradio1614005611067394d3baClosure17 implements Runnable
{
	final TrackListActivity outer;
	final AudioItem item;

	Shoutcastradio1614005611067394d3baClosure17(TrackListActivity outer, AudioItem item)
	{
		super();
		this.outer = outer;
		this.item = item;
	}

	@Override
	public final void run()
	{
		outer.removeDialog(3);
		TrackListActivity.access$4700(outer);
		TrackListActivity.access$4900(outer);
		outer.trackInfoTitle = item.title;
		outer.trackInfoArtist = "";
		outer.trackInfoAlbum = "";
		outer.trackInfoYear = "";
		outer.trackInfoShoutcast = "";
		outer.trackInfoDescription = item.description;
		TrackListActivity.access$4500(outer);
		outer.showingTrackInfo = true;
		outer.showDialog(2);
	}
}
