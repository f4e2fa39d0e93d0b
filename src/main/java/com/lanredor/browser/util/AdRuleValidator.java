/*
 * Checks only a rule's shape. Comments pass as they are, and hiding rules need text after the
 * marker. Request rules need a pattern before any options and no whitespace anywhere.
 */
package com.lanredor.browser.util;

/**
 * Checks the form of a filter rule: a comment ("! …"), an element-hiding rule ("site##selector",
 * "##selector", exceptions with "#@#") with a selector, or a request rule ("||host^", "@@…",
 * "…$options") with a pattern and no spaces.
 */
public class AdRuleValidator {

    public static boolean isValidRule(String rule) {
        if (rule == null || rule.trim().isEmpty()) {
            return false;
        }
        if (rule.startsWith("!")) {
            return true;
        }
        int hiding = rule.contains("#@#") ? rule.indexOf("#@#") + 3 : rule.indexOf("##") + 2;
        // Without "##", indexOf gives -1, so hiding is 1 and the rule is read as a request rule;
        // "##.ad" gives 2 and goes on as a hiding rule.
        if (hiding >= 2) {
            return !rule.substring(hiding).trim().isEmpty();
        }
        String pattern = rule.startsWith("@@") ? rule.substring(2) : rule;
        int options = pattern.lastIndexOf('$');
        if (options >= 0) {
            pattern = pattern.substring(0, options);
        }
        return !pattern.isEmpty() && !rule.matches(".*\\s.*");
    }
}
