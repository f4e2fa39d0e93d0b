/*
 * Reads the build's channel string from a string resource and tests it against fixed prefixes and
 * values; every check reads the resource again and nothing is cached.
 */
package com.lanredor.browser.util;

import android.text.TextUtils;

import com.lanredor.browser.Browser;
import com.lanredor.browser.R;

/**
 * ChannelUtil 是一个渠道工具类，用于：
 *
 * <ul>
 *   <li>判断当前 APP 是否支持（isSupported）</li>
 *   <li>判断是否为默认渠道（isDefaultChannel）</li>
 *   <li>判断是否以默认渠道前缀开头（isDefaultChannelPrefix）</li>
 *   <li>判断是否为 8000 系列渠道（isChannel8000）</li>
 * </ul>
 *
 * 主要依赖：
 * <ul>
 *   <li>R.string.channel —— 渠道信息</li>
 * </ul>
 */
public class ChannelUtil {

    private static final String DEFAULT_CHANNEL = "00000000";
    private static final String CHANNEL_2000 = "2000";
    private static final String CHANNEL_8000 = "8000";
    private static final String[] DEFAULT_CHANNELS = new String[]{DEFAULT_CHANNEL};

    // Whether supported on current channel
    public static boolean isSupported() {
        return true;
    }

    public static String getChannel() {
        // Needs Browser.getInstance() to be available, since the resource is read through its
        // application context.
        return Browser.getInstance().getApplicationContext().getString(R.string.channel);
    }

    public static boolean isChannel8000() {
        String channel = getChannel();
        // True for any channel beginning with "8000", such as "80001234"; an empty channel gives
        // false.
        return !TextUtils.isEmpty(channel) && channel.startsWith(CHANNEL_8000);
    }

    // Whether the default channel
    public static boolean isDefaultChannel() {
        return DEFAULT_CHANNEL.equals(getChannel());
    }

    /**
     * Checks each entry of DEFAULT_CHANNELS; startsWith already covers the equals case, so a
     * channel equal to or extending an entry returns true, while an empty channel returns false
     * before the loop.
     */
    public static boolean isDefaultChannelPrefix() {
        String channel = getChannel();
        if (TextUtils.isEmpty(channel)) {
            return false;
        }
        for (String defaultChannel : DEFAULT_CHANNELS) {
            if (channel.equals(defaultChannel) || channel.startsWith(defaultChannel)) {
                return true;
            }
        }

        return false;
    }
}
