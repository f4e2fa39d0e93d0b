package com.lanredor.browser.util;

import android.net.Uri;

import com.lanredor.browser.UrlUtils;

/**
 * Reads the parts of a URL that rules match on.
 */
public class RuleParser {

    private final Uri uri;

    /** Throws IllegalArgumentException for text with no host. */
    public RuleParser(String url) {
        uri = Uri.parse(url.contains("://") ? url : "http://" + url);
        if (uri.getHost() == null) {
            throw new IllegalArgumentException(url);
        }
    }

    public String getHost() {
        return uri.getHost();
    }

    /** The site's name, as a title for a page that has none. */
    public String getTitle() {
        return UrlUtils.titleFromUrl(uri.toString());
    }
}
