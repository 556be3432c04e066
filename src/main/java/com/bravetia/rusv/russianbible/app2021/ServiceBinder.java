package com.bravetia.rusv.russianbible.app2021;

import android.os.Binder;

import java.lang.ref.WeakReference;

/**
 * Binder handed to the screens that bind to a local service. It holds only a weak reference, so
 * {@code serviceReference.get()} can return null once the service is gone.
 */
public class ServiceBinder<T> extends Binder {
    public final WeakReference<T> serviceReference;

    public ServiceBinder(T service) {
        // A weak reference, so screens holding the binder don't keep the service object from being
        // collected.
        this.serviceReference = new WeakReference<>(service);
    }
}
