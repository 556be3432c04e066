package com.bravetia.rusv.russianbible.app2021;

/**
* Callback helper.
*/
final class ResultCallback implements StreamInfoTask.PlaybackListener {
/** The main activity. */
final Shoutcastradio_1614008451_d9edebe6c7 activity;
/** The audio item. */
final AudioItem item;

/**
 * Construct the callback.
 *
 * @param activity  The activity in context.
 * @param item      The audio item.
 */
ResultCallback(final Shoutcastradio_1614008451_d9edebe6c7 activity, final AudioItem item) {
this.activity = activity;
this.item = item;
}

/**
 * {@inheritDoc}
 */
@Override
public final void onInfoReceived(final ShoutcastInfo info) {
// Delegates to the activity with the info from the expanded item.
Shoutcastradio_1614008451_d9edebe6c7.showStreamInfo(activity, item, info);
}

/**
 * {@inheritDoc}
 */
@Override
public final void onError(final String url, final int reason) {
// Only reasons -1 and -3 record the url; other error codes are ignored.
if (reason == StreamInfoTask.ERROR_HTTP_STATUS || reason == StreamInfoTask.ERROR_NOT_A_STATUS_PAGE) {
activity.lastErrorHtml = url;
}
}
}
