// Stand-in for the Android support library class android.support.v4.content.c (the obfuscated
// LocalBroadcastManager), handing on to the LocalBroadcastManager stand-in's bus.
package android.support.v4.content;

import android.content.Context;
import android.content.Intent;

public final class c {
    private final LocalBroadcastManager manager;

    private c(LocalBroadcastManager manager) {
        this.manager = manager;
    }

    /** Obfuscated getInstance. */
    public static c a(Context context) {
        return new c(LocalBroadcastManager.getInstance(context));
    }

    /** Obfuscated sendBroadcast. */
    public void a(Intent intent) {
        manager.sendBroadcast(intent);
    }
}
