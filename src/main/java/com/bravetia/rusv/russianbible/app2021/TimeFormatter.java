package com.bravetia.rusv.russianbible.app2021;

/**
 * Formats a playback position for the time display.
 */
public final class TimeFormatter {
    private TimeFormatter() {
    }

    /** A position in ms as "m:ss", or "h:mm:ss" from one hour on. */
    public static String format(int position) {
        // Negative positions show as 0:00, and seconds are truncated, so 59999 ms gives 0:59.
        int seconds = Math.max(0, position) / 1000;
        int hours = seconds / 3600;
        // 3725000 ms is 3725 s: 1 h, 2 min and 5 s, shown as 1:02:05. Locale.US keeps the digits
        // ASCII.
        int minutes = seconds / 60 % 60;
        return hours > 0
                ? String.format(java.util.Locale.US, "%d:%02d:%02d", hours, minutes, seconds % 60)
                : String.format(java.util.Locale.US, "%d:%02d", minutes, seconds % 60);
    }
}
