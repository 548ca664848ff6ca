/*
 * Gathers one LogChannel per level, all under the same tag; notice shares the WARN priority with
 * warn, so both print at the same level.
 */
package app.analytics;

import android.util.Log;

/**
 * The runtime's log, one channel per level.
 */
public final class LogSink {
    public final LogChannel error = new LogChannel(Log.ERROR);
    public final LogChannel warn = new LogChannel(Log.WARN);
    public final LogChannel notice = new LogChannel(Log.WARN);
    public final LogChannel info = new LogChannel(Log.INFO);
    public final LogChannel debug = new LogChannel(Log.DEBUG);
    public final LogChannel verbose = new LogChannel(Log.VERBOSE);
}
