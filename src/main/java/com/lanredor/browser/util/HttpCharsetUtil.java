/*
 * Picks the Charset for an HTTP body from its Content-Type header: getCharset splits the header's
 * parameters with parseContentTypeParams and looks up "charset", falling back to UTF-8 when the
 * header is null or names none.
 */
package com.lanredor.browser.util;

import androidx.collection.ArrayMap;

import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.StandardCharsets;
import java.nio.charset.UnsupportedCharsetException;
import java.util.Collections;
import java.util.Map;

/**
 * HttpCharsetUtil 是一个 HTTP Content-Type 字符集解析工具类：
 *
 * <ul>
 *   <li>从 Content-Type 头中解析字符集（getCharset），默认 UTF-8</li>
 *   <li>解析 Content-Type 中的键值对参数（parseContentTypeParams）</li>
 * </ul>
 *
 * 主要依赖：
 * <ul>
 *   <li>Charset / StandardCharsets — 字符集</li>
 *   <li>ArrayMap — 参数存储</li>
 * </ul>
 */
public class HttpCharsetUtil {

    /**
     * Splits on ';' and skips the first part, the media type; " charset=UTF-8" in "text/html;
     * charset=UTF-8" becomes key "charset", value "UTF-8". Keys are trimmed and lower-cased,
     * values only trimmed; parts without exactly one '=' or with an empty side are dropped.
     */
    private static Map<String, String> parseContentTypeParams(String contentType) {
        // With no ';' the shared immutable empty map is returned, so callers must only read it.
        Map<String, String> params = Collections.EMPTY_MAP;
        String[] parts = contentType.split(";");
        if (parts.length > 1) {
            params = new ArrayMap<>();
            for (int i = 1; i < parts.length; i++) {
                String param = parts[i];
                if (!param.isEmpty()) {
                    String[] pair = param.split("=");
                    if (pair.length == 2) {
                        final String k = pair[0].trim().toLowerCase();
                        final String v = pair[1].trim();
                        if (!k.isEmpty() && !v.isEmpty()) {
                            params.put(k, v);
                        }
                    }
                }
            }
        }
        return params;
    }

    public static Charset getCharset(String contentType)
            throws IllegalCharsetNameException, UnsupportedCharsetException {

        Charset charset = StandardCharsets.UTF_8;

        if (contentType != null) {
            // Determine the content type of connection, extract the coding standard from the return
            Map<String, String> params = parseContentTypeParams(contentType);
            final String charsetName = params.get("charset");

            if (charsetName != null) {
                // Names the platform cannot resolve make forName throw, and the exception reaches
                // the caller as declared.
                charset = Charset.forName(charsetName);
            }
        }
        return charset;
    }

}
