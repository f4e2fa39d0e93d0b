package com.draverel.bumper.common;

/**
 * Listener used by {@link Logger} to dispatch runtime log messages to the host
 * application. Implementations can translate the low level string messages into
 * whatever logging facility the hosting application prefers.
 */
public interface LogSink {

    /**
     * Called only for messages at or above Logger's minimum level.
     */
    void write(String tag, String message, Logger.Level level);

}
