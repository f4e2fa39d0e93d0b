/*
 * Every public helper routes through log, which compares the level's ordinal with one shared
 * minimum and passes surviving messages to a single replaceable sink. The format variants call
 * String.format before that check, so they pay the formatting cost even for dropped messages. The
 * throwable variants flatten the optional message, the throwable's message and its stack frames
 * into one string. All state is static and shared by every caller.
 */
package com.draverel.bumper.common;

import android.util.Log;

/**
 * Configurable logging facility for Bumper diagnostics. By default messages at INFO level
 * and above go to {@link Log}; applications may attach a {@link LogSink} and set a minimum
 * level to monitor internal behavior.
 */
public final class Logger {

    /** Severity levels ordered by ascending severity. */
    public enum Level {
        DEBUG,
        INFO,
        WARNING,
        ERROR,
        NONE
    }

    /**
     * Compared by ordinal in log. With INFO (ordinal 1), DEBUG (0) is dropped while WARNING (2)
     * and ERROR (3) pass. NONE (4) drops every level except NONE itself.
     */
    private static Level minLevel = Level.INFO;

    /**
     * Only read by isDebugEnabled and set by setMinLevel; log itself never consults it.
     */
    public static boolean debugEnabled = false;

    /**
     * The default sink writes through android.util.Log.println, using toPriority to pick the
     * priority.
     */
    private static LogSink sink = new LogSink() {
        @Override
        public void write(String tag, String message, Level level) {
            android.util.Log.println(toPriority(level), tag, message);
        }

        // NONE falls to the default branch and maps to VERBOSE.
        private int toPriority(Logger.Level level) {
            switch (level) {
                case INFO:
                    return android.util.Log.INFO;
                case WARNING:
                    return android.util.Log.WARN;
                case DEBUG:
                    return android.util.Log.DEBUG;
                case ERROR:
                    return android.util.Log.ERROR;
                default:
                    return android.util.Log.VERBOSE;
            }
        }
    };


    private Logger() {
    }

    public static void debug(String tag, String message) {
        log(tag, message, Level.DEBUG);
    }

    public static void debugFormat(String tag, String format, Object... args) {
        log(tag, String.format(format, args), Level.DEBUG);
    }

    public static boolean isDebugEnabled() {
        return debugEnabled;
    }

    public static void error(String tag, String message) {
        log(tag, message, Level.ERROR);
    }

    public static void errorFormat(String tag, String format, Object... args) {
        log(tag, String.format(format, args), Level.ERROR);
    }

    /**
     * Each frame becomes one line ending in a newline. A null throwable yields an empty string.
     */
    private static String stackTraceToString(Throwable tr) {
        String ret = "";
        if (tr == null) {
            return ret;
        }
        StackTraceElement[] stackTraceElements = tr.getStackTrace();
        if (stackTraceElements != null) {
            for (StackTraceElement ste : stackTraceElements) {
                ret += ste.toString() + "\n";
            }
        }
        return ret;
    }

    public static void info(String tag, String message) {
        log(tag, message, Level.INFO);
    }

    public static void infoFormat(String tag, String format, Object... args) {
        log(tag, String.format(format, args), Level.INFO);
    }

    public static void errorThrowable(String tag, Throwable tr) {
        errorWithMessage(tag, tr, null);
    }

    /**
     * Message "boom" with a throwable whose message is "x" gives "boom\nx\n" followed by the
     * frames. A null message drops the first line, and a null throwable message prints as "null".
     */
    public static void errorWithMessage(String tag, Throwable tr, String message) {
        StringBuilder sb = (new StringBuilder()).append((message == null ? "" : (message + "\n"))).append(tr.getMessage()).append("\n").append(stackTraceToString(tr));
        log(tag, sb.toString(), Level.ERROR);
    }


    /**
     * Messages below the current minimum are dropped before they reach the sink.
     */
    public static void log(String tag, String message, Level level) {
        if (level.ordinal() >= minLevel.ordinal()) {
            sink.write(tag, message, level);
        }
    }

    /**
     * Replaces the sink for all later calls. Passing null makes every message that passes the
     * level check throw.
     */
    public static void setSink(LogSink logSink) {
        sink = logSink;
    }

    /**
     * Choosing DEBUG turns debugEnabled on, but choosing any other level leaves that flag as it
     * was.
     */
    public static void setMinLevel(Level level) {
        minLevel = level;
        if (minLevel == Level.DEBUG) {
            debugEnabled = true;
        }
    }

    public static void warn(String tag, String message) {
        log(tag, message, Level.WARNING);
    }

    public static void warnFormat(String tag, String format, Object... args) {
        log(tag, String.format(format, args), Level.WARNING);
    }

}
