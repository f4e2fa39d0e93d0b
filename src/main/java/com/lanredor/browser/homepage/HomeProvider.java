/*
 * Names the address that marks the native home page.
 */
package com.lanredor.browser.homepage;

/**
 * The browser's own home page, shown natively in place of a web page.
 */
public class HomeProvider {

    public static final String HOMEPAGE_URL = "about:home";
}
