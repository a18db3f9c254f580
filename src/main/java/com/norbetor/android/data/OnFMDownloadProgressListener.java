/*
 * Callbacks through which FMMapHttpDataManager reports byte progress of a map download, the
 * finished file path, or a failure code.
 */
package com.norbetor.android.data;

public interface OnFMDownloadProgressListener {
    /**
     * 下载进度
     *
     * @param progress 当前进度
     */
    public void onProgress(long progress,long totalSize);

    /**
     * 下载完成
     */
    public void onCompleted(String filePath);

    /**
     * 下载失败
     */
    public void onFailure(String filePath, int errorCode);
}
