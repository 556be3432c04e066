package com.bravetia.rusv.russianbible.app2021;

/**
 * Runnable that passes a stored key to the service's handleKey when run, so the call can be posted
 * to run later.
 */
final class AudioService$3 implements Runnable {
    AudioService$3(AudioService _this, String s) {
        this.service = _this;
        this.key = s;
    }

    private final AudioService service;
    private final String key;

    @Override
    public final void run() {
        service.handleKey(key);
    }
}
