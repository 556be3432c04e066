/*
 * A broadcast receiver whose constructor and onReceive are both empty, so broadcasts delivered to
 * it have no effect.
 */
package com.bravetia.rusv.russianbible.app2021;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioIntentReceiver extends BroadcastReceiver {
    public AudioIntentReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
