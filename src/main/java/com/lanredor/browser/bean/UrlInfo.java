/*
 * An immutable holder of one URL, fixed in the constructor.
 */
package com.lanredor.browser.bean;

/**
 * The page a history suggestion of the search page stands for.
 */
public class UrlInfo {

    private final String url;

    public UrlInfo(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
