/*
 * Callback interface that receives an event name together with its duration.
 */
package com.draverel.bumper.callback;

public interface EventListener {
    void onEvent(String event, long duration);
}
