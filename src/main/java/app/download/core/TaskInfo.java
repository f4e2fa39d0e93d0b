/*
 * Exposes the URL, key and title that identify a task.
 */
package app.download.core;

/**
 * 任务对象的公共接口
 */
public interface TaskInfo {

    String getUrl();
    
    String getKey();

    String getTitle();
}
