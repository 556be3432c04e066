package com.bravetia.rusv.russianbible.app2021;

/**
 * Shows details with only the item's own title and description, with empty artist, album and year.
 */
final class Shoutcastradio1614008516D6d39afb11Closure17 implements Runnable
{
    final Shoutcastradio_1614008516_d6d39afb11 activity;
    final AudioItem item;

    Shoutcastradio1614008516D6d39afb11Closure17(Shoutcastradio_1614008516_d6d39afb11 activity, AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        Shoutcastradio_1614008516_d6d39afb11.access$4700(activity);
        Shoutcastradio_1614008516_d6d39afb11.access$4900(activity);
        activity.trackInfoTitle = this.item.title;
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = this.item.description;
        Shoutcastradio_1614008516_d6d39afb11.access$4500(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
