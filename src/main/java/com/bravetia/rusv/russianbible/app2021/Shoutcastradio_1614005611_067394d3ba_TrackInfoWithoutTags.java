/*
 * Runnable that shows the track-info dialog for an item with no tag data, clearing the pending
 * item and task before filling the fields.
 */
package com.bravetia.rusv.russianbible.app2021;

final class Shoutcastradio_1614005611_067394d3ba_TrackInfoWithoutTags implements Runnable
{
	final Shoutcastradio_1614005611_067394d3ba outer;
	final AudioItem item;

	Shoutcastradio_1614005611_067394d3ba_TrackInfoWithoutTags(Shoutcastradio_1614005611_067394d3ba outer, AudioItem item)
	{
		super();
		this.outer = outer;
		this.item = item;
	}

	@Override
	public final void run()
	{
		outer.removeDialog(3);
		outer.gettingTrackInfoItem = null;
		outer.trackInfoTask = null;
		outer.trackInfoTitle = item.title;
		// Artist, album, year and shoutcast are blank, the same values the receiver sets for a
		// null result.
		outer.trackInfoArtist = "";
		outer.trackInfoAlbum = "";
		outer.trackInfoYear = "";
		outer.trackInfoShoutcast = "";
		outer.trackInfoDescription = item.description;
		outer.trackInfoScrollY = 0;
		outer.showingTrackInfo = true;
		outer.showDialog(2);
	}
}
