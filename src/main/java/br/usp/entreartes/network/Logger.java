package br.usp.entreartes.network;

import android.util.Log;

/**
 * Thin wrapper over android.util.Log used by the whole app.
 */
public class Logger {

    /**
     * Debug level. info and error map to Log.i and Log.e, and callers pass their class's simple
     * name as the tag.
     */
    public static void log(String tag, String message) {
        Log.d(tag, message);
    }

    public static void info(String tag, String message) {
        Log.i(tag, message);
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }
}
