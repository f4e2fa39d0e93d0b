/*
 * Holds one search engine's fields; only getSearchUrl does any work, putting the query into the
 * URL template.
 */
package com.lanredor.browser.search;

import android.net.Uri;

/**
 * A search engine: its name (also the key of its icon, ic_browser_engine_NAME), the label shown
 * to the user and its search URL, where {searchTerms} stands for the query.
 */
public class SearchEngine {

    private String name;
    private String label;
    private String searchUrl;

    /** A blank engine, used to fill empty grid cells. */
    public SearchEngine() {
    }

    public SearchEngine(String name, String label, String searchUrl) {
        this.name = name;
        this.label = label;
        this.searchUrl = searchUrl;
    }

    public String getName() {
        return name;
    }

    public String getLabel() {
        return label;
    }

    /** The URL that searches for the query. */
    public String getSearchUrl(String query) {
        // The query is percent-encoded first, e.g. "a b" becomes "a%20b", and then every
        // {searchTerms} in the template is replaced with it.
        return searchUrl.replace("{searchTerms}", Uri.encode(query));
    }
}
