// Stand-in for the outside UI engine's trace helper: opens a platform trace section.
package io.flutter.util;

import android.os.Trace;

/** Trace sections; the caller ends each with Trace.endSection(). */
public final class TraceSection {
    public static void begin(String name) {
        Trace.beginSection(name);
    }
}
