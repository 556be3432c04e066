// Stand-in for the Android support library class android.support.v4.content.LocalBroadcastManager:
// an in-process broadcast bus that matches framework IntentFilters and delivers on the main looper.
package android.support.v4.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public final class LocalBroadcastManager {
    private static final class Record {
        final BroadcastReceiver receiver;
        final IntentFilter filter;
        boolean dead;

        Record(BroadcastReceiver receiver, IntentFilter filter) {
            this.receiver = receiver;
            this.filter = filter;
        }
    }

    private static LocalBroadcastManager instance;

    private final Context appContext;
    private final Handler handler;
    private final List<Record> records = new ArrayList<>();

    private LocalBroadcastManager(Context appContext) {
        this.appContext = appContext;
        this.handler = new Handler(Looper.getMainLooper());
    }

    public static LocalBroadcastManager getInstance(Context context) {
        synchronized (LocalBroadcastManager.class) {
            Context app = context.getApplicationContext();
            // A new application (as between test runs) gets a fresh bus.
            if (instance == null || instance.appContext != app) {
                instance = new LocalBroadcastManager(app);
            }
            return instance;
        }
    }

    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        synchronized (records) {
            records.add(new Record(receiver, filter));
        }
    }

    public void unregisterReceiver(BroadcastReceiver receiver) {
        synchronized (records) {
            for (int i = records.size() - 1; i >= 0; i--) {
                Record r = records.get(i);
                if (r.receiver == receiver) {
                    r.dead = true;
                    records.remove(i);
                }
            }
        }
    }

    public boolean sendBroadcast(final Intent intent) {
        final List<Record> matched = new ArrayList<>();
        synchronized (records) {
            String type = intent.resolveTypeIfNeeded(appContext.getContentResolver());
            for (Record r : records) {
                if (r.filter.match(intent.getAction(), type, intent.getScheme(), intent.getData(),
                        intent.getCategories(), "LocalBroadcastManager") >= 0) {
                    matched.add(r);
                }
            }
        }
        if (matched.isEmpty()) {
            return false;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (Record r : matched) {
                    boolean dead;
                    synchronized (records) {
                        dead = r.dead;
                    }
                    if (!dead) {
                        r.receiver.onReceive(appContext, intent);
                    }
                }
            }
        });
        return true;
    }
}
