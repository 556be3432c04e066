package com.bravetia.rusv.russianbible.app2021;

final class Shoutcastradio_1614005895_b86dd4abe2_StreamInfoListener
implements StreamInfoTask.PlaybackListener {
    final Shoutcastradio_1614005895_b86dd4abe2 this$0;
    final AudioItem val$item;
    Shoutcastradio_1614005895_b86dd4abe2_StreamInfoListener(Shoutcastradio_1614005895_b86dd4abe2 shoutcastradio_1614005895_b86dd4abe2, AudioItem audioItem) {
        this.this$0 = shoutcastradio_1614005895_b86dd4abe2;
        this.val$item = audioItem;
    }

    @Override
    public final void onInfoReceived(ShoutcastInfo shoutcastInfo) {
        this.this$0.showTrackInfoDialog(this.val$item, shoutcastInfo);
    }

    @Override
    public final void onError(String string2, int n) {
        // Only error codes -3 and -1 record the text in lastBadHtml; other codes are ignored.
        if (n == -3 || n == -1) {
            this.this$0.lastBadHtml = string2;
        }
    }
}
