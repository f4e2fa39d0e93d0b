/*
 * Defines task status codes and the negative error codes used for failed downloads, and converts
 * an HTTP response code into one of those error codes. Status codes start at 4096 (queued) and
 * 8192 (success), well above the HTTP range. Error codes count down from -1.
 */
package app.download.core;

import java.net.HttpURLConnection;

/**
 * 网络连接响应Code
 */
public class ResponseCodes {
    /** 无状态*/
    public static final int CODE_NONE = 0;
    /** Task is waiting to be started */
    public static final int CODE_QUEUED = 4096;
    /** Task is running  */
    public static final int CODE_STARTED = CODE_QUEUED + 1;
    /** Task is paused by user */
    public static final int CODE_PAUSED = CODE_QUEUED + 2;
    /** Task is resumed */
    public static final int CODE_RESUMED = CODE_QUEUED + 3;
    /** Running task is canceled by user */
    public static final int CODE_CANCELLED = CODE_QUEUED + 4;
    /** Task is completed !  */
    public static final int CODE_SUCCESS = 4096 * 2;
    /** Task ended with an error  */
    public static final int CODE_ERROR = CODE_SUCCESS + 32;
    /**
     * 响应码转ErrorCodes
     */
    public static int toErrorCode(int responseCode) {
        // Only 200, 202 and 206 count as success; other 2xx codes such as 204 fall through to
        // ERROR_UNKNOWN.
        switch (responseCode) {
            case HttpURLConnection.HTTP_PARTIAL:
            case HttpURLConnection.HTTP_OK:
            case HttpURLConnection.HTTP_ACCEPTED:
                return ErrorCodes.NO_ERROR;
            default:
                break;
        }
        // 4xx 客户端错误
        if (responseCode >= HttpURLConnection.HTTP_BAD_REQUEST && responseCode < HttpURLConnection.HTTP_INTERNAL_ERROR) {
            // Within 400–499, 404 and any unlisted 4xx map to ERROR_NOT_FOUND, while 400, 401,
            // 403, 405 and 410 map to ERROR_FORBIDDEN.
            switch (responseCode) {
                case HttpURLConnection.HTTP_NOT_FOUND:
                    return ErrorCodes.ERROR_NOT_FOUND;
                case HttpURLConnection.HTTP_BAD_REQUEST:
                case HttpURLConnection.HTTP_UNAUTHORIZED:
                case HttpURLConnection.HTTP_FORBIDDEN:
                case HttpURLConnection.HTTP_BAD_METHOD:
                case HttpURLConnection.HTTP_GONE:
                    return ErrorCodes.ERROR_FORBIDDEN;
                // Range Not Satisfiable
                case 416:
                    return ErrorCodes.ERROR_RANGE_INVALID;
                default:
                    return ErrorCodes.ERROR_NOT_FOUND;
            }
        }
        // Every code from 500 up, including values above 599, gives ERROR_SERVER.
        if (responseCode >= HttpURLConnection.HTTP_INTERNAL_ERROR) {
            return ErrorCodes.ERROR_SERVER;
        }
        // Reached by 1xx, 3xx, unlisted 2xx, and zero or negative values.
        return ErrorCodes.ERROR_UNKNOWN;
    }
    /**
     * Basic ResponseCodes Errors
     */
    public interface ErrorCodes {
        /**
         * Each constant is one less than the previous, so values run from 0 down to -10
         * (ERROR_UNSUPPORTED); for example, 416 maps to ERROR_RANGE_INVALID, which is -4.
         */
        int NO_ERROR = 0;
        int ERROR_UNKNOWN = -1;
        int ERROR_CANCELLED = ERROR_UNKNOWN - 1;
        int ERROR_NOT_FOUND = ERROR_CANCELLED - 1;
        int ERROR_RANGE_INVALID = ERROR_NOT_FOUND - 1;
        int ERROR_IO = ERROR_RANGE_INVALID - 1;
        int ERROR_NO_SPACE = ERROR_IO - 1;
        int ERROR_SERVER = ERROR_NO_SPACE - 1;
        int ERROR_FORBIDDEN = ERROR_SERVER - 1;
        int ERROR_FILE_EXISTS = ERROR_FORBIDDEN - 1;
        int ERROR_UNSUPPORTED = ERROR_FILE_EXISTS - 1;
    }
}
