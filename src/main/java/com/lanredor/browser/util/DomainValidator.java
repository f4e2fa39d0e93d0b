/*
 * Matches the whole text against the platform's domain-name pattern, rejecting null first.
 */
package com.lanredor.browser.util;

import android.util.Patterns;

/**
 * Checks that text is a domain name, such as "example.com".
 */
public class DomainValidator {

    public static boolean isValid(String domain) {
        return domain != null && Patterns.DOMAIN_NAME.matcher(domain).matches();
    }
}
