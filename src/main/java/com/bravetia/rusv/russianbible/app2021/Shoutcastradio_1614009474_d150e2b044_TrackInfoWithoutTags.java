/*
 * Runnable that opens dialog 2 for an item with no tag data, after removing dialog 3 and clearing
 * pendingTrackItem and trackInfoTask.
 */
package com.bravetia.rusv.russianbible.app2021;

final class Shoutcastradio_1614009474_d150e2b044_TrackInfoWithoutTags implements Runnable {
   final Shoutcastradio_1614009474_d150e2b044 owner;
   final AudioItem item;

   Shoutcastradio_1614009474_d150e2b044_TrackInfoWithoutTags(final Shoutcastradio_1614009474_d150e2b044 owner, final AudioItem item) {
      super();
      this.owner = owner;
      this.item = item;
   }

   @Override
   public final void run() {
      this.owner.removeDialog(3);
      this.owner.pendingTrackItem = null;
      this.owner.trackInfoTask = null;
      this.owner.trackInfoTitle = this.item.title;
      // Artist, album, year and the shoutcast field are blanked, and only the title and
      // description come from the item.
      this.owner.trackInfoArtist = "";
      this.owner.trackInfoAlbum = "";
      this.owner.trackInfoYear = "";
      this.owner.trackInfoShoutcast = "";
      this.owner.trackInfoDescription = this.item.description;
      this.owner.trackInfoScrollY = 0;
      this.owner.showingTrackInfo = true;
      this.owner.showDialog(2);
   }
}
