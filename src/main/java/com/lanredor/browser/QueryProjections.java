package com.lanredor.browser;

import com.lanredor.browser.provider.BrowserContract;

/**
 * Column sets that readers of the browser's provider index by position.
 */
public class QueryProjections {

    public static class History {
        /** 0 id, 1 date, 2 title, 3 url, 4 favicon, 5 visits. */
        public static final String[] PROJECTION = {
                "_id",
                BrowserContract.History.DATE_LAST_VISITED,
                BrowserContract.History.TITLE,
                BrowserContract.History.URL,
                BrowserContract.History.FAVICON,
                BrowserContract.History.VISITS,
        };
    }
}
