/*
 * Runnable that shows dialog 2 for an item without a tag lookup. It removes dialog 3, clears the
 * pending lookup fields, takes the title and description from the AudioItem and leaves every tag
 * field empty.
 */
package com.bravetia.rusv.russianbible.app2021;

final class Shoutcastradio_1614009305_014bc96318_TrackInfoWithoutTags implements Runnable
{
	final	Shoutcastradio_1614009305_014bc96318	activity;
	final	AudioItem					item;
	Shoutcastradio_1614009305_014bc96318_TrackInfoWithoutTags(Shoutcastradio_1614009305_014bc96318 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}
	@Override
	public final void run()
	{
		activity.removeDialog(3);
		activity.gettingTrackInfo = null;
		activity.trackInfoTask = null;
		activity.trackInfoTitle = item.title;
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.description;
		activity.trackInfoScrollY = 0;
		activity.showingTrackInfo = true;
		// Called last, once every field is set.
		activity.showDialog(2);
	}
}
