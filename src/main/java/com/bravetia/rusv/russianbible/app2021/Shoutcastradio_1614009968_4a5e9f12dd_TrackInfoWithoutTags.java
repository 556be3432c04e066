/*
 * Runnable that closes dialog 3, clears pendingItem and pendingTask, and opens dialog 2 for one
 * item with its title and description and empty artist, album, year and shoutcast text.
 */
package com.bravetia.rusv.russianbible.app2021;

final class Shoutcastradio_1614009968_4a5e9f12dd_TrackInfoWithoutTags
implements Runnable
{
	final Shoutcastradio_1614009968_4a5e9f12dd activity;
	final AudioItem item;
	
	Shoutcastradio_1614009968_4a5e9f12dd_TrackInfoWithoutTags(Shoutcastradio_1614009968_4a5e9f12dd activity, AudioItem item)
	{
		this.activity = activity;
		this.item = item;
	}
	
	@Override
	public final void run()
	{
		activity.removeDialog(3);
		activity.pendingItem = null;
		activity.pendingTask = null;
		activity.trackInfoTitle = item.title;
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.description;
		// The scroll offset starts again at zero.
		activity.trackInfoScrollY = 0;
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}
}
