package com.zenlarix.webkit;

/**
 * setWebThemeStyle accepts theme values 0 to 4. The password constants are not declared in numeric
 * order: NEVER is 0, ASK is 1 and SILENT is 2.
 */
public abstract class WebSettingsExt {
    // Web theme styles.
    /**
     * Default Web theme style.
     */
    public static final int THEME_DEFAULT = 0;
    /**
     * Verdant Web theme style.
     */
    public static final int THEME_VERDANT = 1;
    /**
     * Grass Web theme style.
     */
    public static final int THEME_GRASS = 2;
    /**
     * Orange Web theme style.
     */
    public static final int THEME_ORANGE = 3;
    /**
     * Pink Web theme style.
     */
    public static final int THEME_PINK = 4;
    /**
     * Integer type for specifying the ask password value.
     */
    public static final int PASSWORD_ASK = 1;
    /**
     * Integer type for specifying the never password value.
     */
    public static final int PASSWORD_NEVER = 0;
    /**
     * Integer type for specifying the silent password value.
     */
    public static final int PASSWORD_SILENT = 2;

    /**
     * Gets whether the WebView fingerprinting is enabled.
     *
     * @return boolean true if enable WebView fingerprinting, false otherwise
     */
    public abstract boolean getAllowFingerprintingEnabled();

    /**
     * Sets whether the WebView fingerprinting is enabled.
     *
     * @param allow boolean: true if enable WebView fingerprinting, false
     * otherwise
     */
    public abstract void setAllowFingerprintingEnabled(boolean allow);

    /**
     * Gets whether zooming is forced on web pages.
     *
     * @return boolean whether this WebView has set to force enabling zoom.
     */
    public abstract boolean getForceZoomEnabled();

    /**
     * Sets whether to force zooming on web pages.
     *
     * @param flag whether to force enabling zoom
     */
    public abstract void setForceZoomEnabled(boolean flag);

    /**
     * Sets Web theme style. <p> The value of style must be one of {@link
     * WebSettingsExt#THEME_DEFAULT}, {@link WebSettingsExt#THEME_VERDANT},
     * {@link WebSettingsExt#THEME_GRASS}, {@link WebSettingsExt#THEME_ORANGE},
     * {@link WebSettingsExt#THEME_PINK}.
     *
     * @param style int: the theme style
     */
    public abstract void setWebThemeStyle(int style);

    /**
     * Gets Web theme style.
     *
     * @return int the current theme style
     */
    public abstract int getWebThemeStyle();

    /**
     * Gets whether dark mode is enabled. This is a separate flag from the web theme style.
     */
    public abstract boolean getDarkModeEnabled();

    /**
     * Sets whether dark mode is enabled.
     */
    public abstract void setDarkModeEnabled(boolean enabled);
}
