/*
 * Runnable for an item with no tag data. It removes dialog 3 and clears the pending item and task
 * through the owner's static helpers. It then fills the title and description from the item,
 * blanks the tag fields, resets scroll and opens dialog 2.
 */
package com.bravetia.rusv.russianbible.app2021;

final class Shoutcastradio_1614009447_b494dc2fb4_TrackInfoWithoutTags
implements Runnable
{
	final Shoutcastradio_1614009447_b494dc2fb4 owner;
	final AudioItem item;

	Shoutcastradio_1614009447_b494dc2fb4_TrackInfoWithoutTags(Shoutcastradio_1614009447_b494dc2fb4 activity,
			AudioItem audioItem)
	{
		owner = activity;
		item = audioItem;
	}

	@Override
	public final void run() {
		owner.removeDialog(3);
		Shoutcastradio_1614009447_b494dc2fb4.clearTrackInfoItem(owner);
		Shoutcastradio_1614009447_b494dc2fb4.clearTrackInfoTask(owner);

		owner.trackInfoTitle = item.title;
		owner.trackInfoArtist = "";
		owner.trackInfoAlbum = "";
		owner.trackInfoYear = "";
		owner.trackInfoShoutcast = "";
		// The track's own description is shown.
		owner.trackInfoDescription = item.description;
		Shoutcastradio_1614009447_b494dc2fb4.resetTrackInfoScroll(owner);
		owner.showingTrackInfo = true;
		owner.showDialog(2);
	}
}
