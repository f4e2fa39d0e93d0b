package app.download.core.loader;

import com.draverel.swan.request.DownloadInfo;

/**
 * 负载器，所有该模块的任务基类
 */
public abstract class BaseLoader<T> implements ResourceLoader<T, DownloadInfo> {
}
