/*
 * Holds an engine's image URL and the icon bytes fetched from it; the URL is only read and the
 * bytes only written.
 */
package com.lanredor.browser.bean;

/**
 * A search engine whose icon is fetched from its image URL.
 */
public class SearchEngineEntity {

    private String imageUrl;
    private byte[] imageIcon;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageIcon(byte[] imageIcon) {
        this.imageIcon = imageIcon;
    }
}
