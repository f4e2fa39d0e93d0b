/*
 * Process-wide registry of search engines, built once from three parallel string arrays, that also
 * tells registered listeners whenever the search_engine preference changes. getInstance creates
 * the object, which registers itself with the default shared preferences. getEngine resolves a
 * stored name to an engine, with a fallback, and getEngines hands out a copy of the list.
 */
package com.lanredor.browser.search;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import com.lanredor.browser.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The search engines the browser offers, read from resources, and the listeners told when the
 * chosen engine (preference "search_engine") changes.
 */
public class SearchEngineFactory implements SharedPreferences.OnSharedPreferenceChangeListener {

    private static SearchEngineFactory instance;

    private final Context appContext;
    private final List<SearchEngine> engines = new ArrayList<>();
    /**
     * Copy-on-write, so listeners can add or remove themselves while onSharedPreferenceChanged
     * iterates, without a ConcurrentModificationException.
     */
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    public interface Listener {
        void onSearchEngineChanged();
    }

    private SearchEngineFactory(Context context) {
        appContext = context.getApplicationContext();
        Resources res = appContext.getResources();
        String[] names = res.getStringArray(R.array.search_engine_names);
        String[] labels = res.getStringArray(R.array.search_engine_labels);
        String[] urls = res.getStringArray(R.array.search_engine_urls);
        // The arrays are matched by index: entry i of names, labels and urls make one engine, and
        // names sets the count.
        for (int i = 0; i < names.length; i++) {
            engines.add(new SearchEngine(names[i], labels[i], urls[i]));
        }
        // The shared preferences hold listeners only weakly; the static instance keeps this one
        // reachable while it is current.
        PreferenceManager.getDefaultSharedPreferences(appContext).registerOnSharedPreferenceChangeListener(this);
    }

    public static synchronized SearchEngineFactory getInstance(Context context) {
        // A different application context rebuilds the instance, and the same one returns the
        // cached object; synchronized keeps two threads from building it at once.
        if (instance == null || instance.appContext != context.getApplicationContext()) {
            instance = new SearchEngineFactory(context);
        }
        return instance;
    }

    public List<SearchEngine> getEngines() {
        // A copy, so callers cannot change the registry's list.
        return new ArrayList<>(engines);
    }

    /** The engine of that name, or the default engine when there is none. */
    public SearchEngine getEngine(Context context, String name) {
        // A single pass does both jobs: an exact name match returns at once, and otherwise the
        // engine named by default_search_engine_value is kept. E.g. the name "x", or a null name,
        // gives the default engine, and null when neither exists.
        String fallback = context.getString(R.string.default_search_engine_value);
        SearchEngine result = null;
        for (SearchEngine engine : engines) {
            if (engine.getName().equals(name)) {
                return engine;
            }
            if (engine.getName().equals(fallback)) {
                result = engine;
            }
        }
        return result;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // Only this key reaches the listeners, which receive no arguments.
        if ("search_engine".equals(key)) {
            for (Listener listener : listeners) {
                listener.onSearchEngineChanged();
            }
        }
    }
}
