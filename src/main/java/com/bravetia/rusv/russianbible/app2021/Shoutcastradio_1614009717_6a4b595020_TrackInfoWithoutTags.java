/*
 * Runnable that shows dialog 2 for one audio item using only its title and description: it removes
 * dialog 3, nulls pendingTrackInfoItem and trackInfoTask, then empties the tag fields and
 * trackInfoShoutcast.
 */
package com.bravetia.rusv.russianbible.app2021;

/**
 * Fall-back runnable used when track information cannot be retrieved.
 */
final class Shoutcastradio_1614009717_6a4b595020_TrackInfoWithoutTags implements Runnable {

    final Shoutcastradio_1614009717_6a4b595020 activity;

    final AudioItem audioItem;

    Shoutcastradio_1614009717_6a4b595020_TrackInfoWithoutTags(final Shoutcastradio_1614009717_6a4b595020 aActivity, final AudioItem anAudioItem) {
        this.activity = aActivity;
        this.audioItem = anAudioItem;
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Runnable#run()
     */
    @Override
    public final void run() {
        // pendingTrackInfoItem and trackInfoTask are nulled before the text fields here, whereas
        // the callback clears trackInfoTask last.
        activity.removeDialog(3);
        activity.pendingTrackInfoItem = null;
        activity.trackInfoTask = null;

        activity.trackInfoTitle = audioItem.title;
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = audioItem.description;

        // The scroll offset restarts at 0 for each shown item.
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;

        activity.showDialog(2);
    }

}
