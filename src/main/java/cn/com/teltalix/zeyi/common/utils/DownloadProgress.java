/*
 * Callbacks for a download: an int progress value, completion, and error.
 */
package cn.com.teltalix.zeyi.common.utils;

public interface DownloadProgress {
    void progress(int progress);

    void complete();

    void error();
}
