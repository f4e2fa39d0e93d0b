package com.lanredor.browser;

import android.content.Context;
import android.net.Uri;
import android.util.Patterns;

import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Tells typed text that names a page from text to search for.
 */
public class UrlUtils {

    private static final Pattern SCHEME = Pattern.compile("^[a-zA-Z][a-zA-Z0-9+.-]*:\\S*$");

    /**
     * True for text with a scheme ("https://x", "about:blank") or a host with a known top-level
     * domain, an IP address or localhost, optionally with port and path ("example.com/a").
     */
    public static boolean isUrlLike(String text) {
        if (text == null) {
            return false;
        }
        String s = text.trim();
        if (s.isEmpty() || s.contains(" ")) {
            return false;
        }
        return hasScheme(s) || Patterns.WEB_URL.matcher(s).matches() || s.matches("^localhost(:\\d+)?(/.*)?$");
    }

    /** The URL the text names, with http:// added when it has no scheme; null if it names none. */
    public static String resolveUrl(Context context, String text) {
        if (!isUrlLike(text)) {
            return null;
        }
        String s = text.trim();
        return hasScheme(s) ? s : "http://" + s;
    }

    /** "https://x" or "about:blank", but not "host:8080". */
    private static boolean hasScheme(String s) {
        return s.contains("://") || SCHEME.matcher(s).matches() && !s.matches("^[^:/]+:\\d+(/.*)?$");
    }

    /** Words to search for, not a page. */
    public static boolean isSearchInput(String text) {
        return !isUrlLike(text);
    }

    public static boolean isValidUrl(String url) {
        return isUrlLike(url);
    }

    /** The page's host without a leading "www.", as a title for a page that has none. */
    public static String titleFromUrl(String url) {
        String resolved = resolveUrl(null, url);
        String host = Uri.parse(resolved != null ? resolved : url).getHost();
        if (host == null) {
            return url;
        }
        return host.startsWith("www.") ? host.substring(4) : host;
    }

    /** The host is the entry or one of its sub-domains: "m.example.com" matches "example.com". */
    public static boolean hostMatches(String host, String entry) {
        return host != null && entry != null && (host.equalsIgnoreCase(entry)
                || host.toLowerCase(Locale.ROOT).endsWith("." + entry.toLowerCase(Locale.ROOT)));
    }
}
