/*
 * Has a single callback, typed by the event class it is registered for.
 */
package com.lanredor.browser.notification;

/**
 * Receives the events of one type that NotificationCenter delivers, on the main thread.
 */
public interface NotificationListener<T> {
    void onNotification(T notification);
}
