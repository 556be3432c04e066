package com.bravetia.rusv.russianbible.app2021;

final class Shoutcastradio1614005766E36eca4c28Closure17
	implements Runnable
{

	Shoutcastradio1614005766E36eca4c28Closure17(
		Shoutcastradio_1614005766_e36eca4c28 activity,
		AudioItem item)
	{
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void run() {
		activity.removeDialog(3);
		Shoutcastradio_1614005766_e36eca4c28.access$4700(activity);
		// Same outcome as the details callback when no track info is found. Here access$4900 runs
		// before the fields are filled, where the callback runs it after access$4500.
		Shoutcastradio_1614005766_e36eca4c28.access$4900(activity);
		activity.trackInfoTitle = item.title;
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.description;
		Shoutcastradio_1614005766_e36eca4c28.access$4500(activity);
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}

	final AudioItem item;
	final Shoutcastradio_1614005766_e36eca4c28 activity;
}
