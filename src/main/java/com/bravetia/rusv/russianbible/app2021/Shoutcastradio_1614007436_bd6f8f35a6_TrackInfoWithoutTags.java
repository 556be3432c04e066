package com.bravetia.rusv.russianbible.app2021;

/**
 * Fallback that shows the item's title and description with every other track field empty. It
 * calls the same activity helpers as the TrackInfoReceiver.
 */
final class Shoutcastradio_1614007436_bd6f8f35a6_TrackInfoWithoutTags implements Runnable {
	private final Shoutcastradio_1614007436_bd6f8f35a6 activity;
	private final AudioItem item;

	Shoutcastradio_1614007436_bd6f8f35a6_TrackInfoWithoutTags(Shoutcastradio_1614007436_bd6f8f35a6 parent, AudioItem ai) {
		activity = parent;
		item = ai;
	}

	@Override
	public final void run() {
		// Dialog 3 is removed first. The pending item and the task are cleared before any field is
		// set.
		activity.removeDialog(3);
		activity.trackInfoPendingItem = null;
		activity.trackInfoTask = null;
		activity.trackInfoTitle = item.title;
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.description;
		// The scroll offset is reset, so the dialog opens at the top.
		activity.trackInfoScrollY = 0;
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}
}
