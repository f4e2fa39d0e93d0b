/*
 * Keeps one listener list per event class. Posting off the main thread re-posts to the main
 * looper, and dispatch then goes only to the listeners of the event's exact class.
 */
package com.lanredor.browser.notification;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's event bus: an event posted goes to the listeners registered for its class, on the main
 * thread (at once when posted there). A listener is registered once however often it is added.
 */
public class NotificationCenter {
    private static final NotificationCenter INSTANCE = new NotificationCenter();

    private final Map<Class<?>, CopyOnWriteArrayList<NotificationListener<?>>> listeners = new ConcurrentHashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static NotificationCenter getInstance() {
        return INSTANCE;
    }

    public <T> void register(Class<T> type, NotificationListener<T> listener) {
        // computeIfAbsent creates each class's list once even under concurrent calls. addIfAbsent
        // ignores a listener already present by equals.
        listeners.computeIfAbsent(type, k -> new CopyOnWriteArrayList<>()).addIfAbsent(listener);
    }

    public <T> void unregister(Class<T> type, NotificationListener<T> listener) {
        List<NotificationListener<?>> list = listeners.get(type);
        if (list != null) {
            list.remove(listener);
        }
    }

    public void post(final Object event) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // The listener list is read only when the re-posted call runs, so a listener
            // registered in between still receives the event.
            mainHandler.post(() -> post(event));
            return;
        }
        // The lookup uses the exact class: an event whose class extends a registered type reaches
        // no listener of that type.
        List<NotificationListener<?>> list = listeners.get(event.getClass());
        if (list != null) {
            // Iterates over a snapshot, so a listener may unregister during dispatch.
            for (NotificationListener<?> listener : list) {
                ((NotificationListener<Object>) listener).onNotification(event);
            }
        }
    }
}
