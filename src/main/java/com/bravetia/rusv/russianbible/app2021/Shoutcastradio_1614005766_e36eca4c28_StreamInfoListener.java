/*
 * Forwards stream-info results for one audio item to the activity's static showStreamInfo, and
 * keeps failed page text in lastErrorHtml.
 */
package com.bravetia.rusv.russianbible.app2021;

final class Shoutcastradio_1614005766_e36eca4c28_StreamInfoListener
	implements StreamInfoTask.PlaybackListener
{

	Shoutcastradio_1614005766_e36eca4c28_StreamInfoListener(
		Shoutcastradio_1614005766_e36eca4c28 activity,
		AudioItem item)
	{
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onError(String html, int code) {
		// Only these two error codes store the page; each store replaces the previous one, and
		// other codes are ignored.
		if(code == StreamInfoTask.ERROR_HTTP_STATUS || code == StreamInfoTask.ERROR_NOT_A_STATUS_PAGE){
		   activity.lastErrorHtml = html;
		}
	}

	@Override
	public final void onInfoReceived(ShoutcastInfo info) {
		Shoutcastradio_1614005766_e36eca4c28.showStreamInfo(activity, item, info);
	}

	final AudioItem item;
	final Shoutcastradio_1614005766_e36eca4c28 activity;
}
