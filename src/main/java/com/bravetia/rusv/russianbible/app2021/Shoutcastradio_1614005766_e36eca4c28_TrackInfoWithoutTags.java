package com.bravetia.rusv.russianbible.app2021;

/**
 * Fallback run when an item's tags cannot be read. Dialog 2 still opens, with only the item's own
 * title and description.
 */
final class Shoutcastradio_1614005766_e36eca4c28_TrackInfoWithoutTags
	implements Runnable
{

	Shoutcastradio_1614005766_e36eca4c28_TrackInfoWithoutTags(
		Shoutcastradio_1614005766_e36eca4c28 activity,
		AudioItem item)
	{
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void run() {
		activity.removeDialog(3);
		activity.pendingItem = null;
		// Same outcome as the details callback when no track info is found. Here trackInfoTask is cleared
		// before the fields are filled, where the callback clears it after trackInfoScrollY.
		activity.trackInfoTask = null;
		activity.trackInfoTitle = item.title;
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.description;
		// The dialog opens at the top for this item, not at an earlier scroll position.
		activity.trackInfoScrollY = 0;
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}

	final AudioItem item;
	final Shoutcastradio_1614005766_e36eca4c28 activity;
}
