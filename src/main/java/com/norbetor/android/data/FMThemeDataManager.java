/*
 * Manages theme packages on disk and downloads missing ones over HTTP, handing each caller a
 * .theme file through the request's listener. downloadData first asks shouldDownload, which reuses
 * an existing .theme file or unpacks a leftover zip. Otherwise startDownload fetches into a
 * .zip_temp file, renames it to .zip, unzips it into a per-theme directory and deletes the zip.
 * The GET for a theme is issued only after the app-key check has succeeded in this manager.
 * Handles of live requests are kept per theme id so that one download, or all of them, can be
 * cancelled.
 */
package com.norbetor.android.data;

import com.norbetor.android.FMMapSDK;
import com.norbetor.android.utils.FMFileUtils;
import com.norbetor.android.utils.FMLog;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RangeFileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * 描述主题包地图数据的加载和管理
 * <p>
 * 包括是否需要下载、进行下载、获取本地主题数据等。
 *
 */
public final class FMThemeDataManager extends FMDataManager {

    /**
     * Handles of in-flight downloads keyed by theme id. An entry is dropped when its download
     * succeeds, fails or is cancelled.
     */
    private HashMap<String, RequestHandle> requestHandles = new HashMap<String, RequestHandle>();
    /**
     * Built on executorService, so key checks and theme GETs share one HTTP worker pool.
     */
    private final ThemeRequestManager requestManager;

    /**
     * Reads the SDK application context, so FMMapSDK must already hold its context when
     * getDataManager is first called.
     */
    private FMThemeDataManager() {
        this.requestManager = new ThemeRequestManager(FMMapSDK.getApplicationContext(), executorService);
    }

    /**
     * volatile, so the double-checked locking in getDataManager hands a fully built instance to
     * other threads.
     */
    private static volatile FMThemeDataManager instance;

    /**
     * 获取主题包管理类实例
     *
     * @return 主题包管理类实例
     */
    public static FMThemeDataManager getDataManager() {
        // The unlocked check avoids synchronizing on every call. The second check inside the lock
        // stops two threads that both saw null from building two instances.
        if (instance == null) {
            synchronized (FMThemeDataManager.class) {
                if (instance == null) {
                    instance = new FMThemeDataManager();
                }
            }
        }
        return instance;
    }

    /**
     * 获取安卓主题包存放的根目录
     *
     * @return 主题包根目录
     */
    public String getFMThemeRootDirectory() {
        return getDefaultThemeDirectory();
    }

    /**
     * 主题包zip文件的完整路径
     *
     * @param id 主题id
     * @return 主题包zip文件路径
     */
    public String getFMThemePackagePath(String id) {
        // Paths are made by appending to the root string. For example, id "t1" gives root +
        // "t1.zip", the temp file root + "t1.zip_temp" and the theme file root + "t1/t1.theme".
        return getFMThemeRootDirectory() + id + ".zip";
    }

    private String getTempPackagePath(String id) {
        return getFMThemeRootDirectory() + id + ".zip_temp";
    }

    /**
     * 获取主题数据解压目录
     *
     * @param id 主题id
     * @return 主题数据解压目录
     */
    public String getFMThemeDirectory(String id) {
        return getFMThemeRootDirectory() + id + File.separator;
    }

    /**
     * 主题包文件的完整路径
     *
     * @param id 主题id
     * @return 主题包文件的完整路径
     */
    public String getFMThemeFilePath(String id) {
        return getFMThemeDirectory(id) + id + ".theme";
    }

    /**
     * 获取主题包的大小
     *
     * @param id 主题id
     * @return 主题包大小，不存在时为0
     */
    public long getFMThemePackageSize(String id) {
        // A finished zip takes priority over a partial download. With neither file present the
        // size is 0.
        File file = new File(getFMThemePackagePath(id));
        if (file.exists()) {
            return file.length();
        }
        file = new File(getTempPackagePath(id));
        if (file.exists()) {
            return file.length();
        }
        return 0;
    }

    /**
     * When nothing needs downloading, the listener gets the .theme file at once on the calling
     * thread. Otherwise results arrive later through the HTTP handler callbacks.
     */
    public void downloadData(final FMHttpRequest request) {
        if (shouldDownload(request)) {
            startDownload(request);
        } else {
            request.getOnFMRequstListener().onSuccess(new File(getFMThemeFilePath(request.getId())));
        }
    }

    private void startDownload(final FMHttpRequest request) {
        final String id = request.getId();
        // 主题数据下载路径
        final String themeRoot = getFMThemeRootDirectory();
        File file = new File(themeRoot);
        if (!file.exists()) {
            file.mkdir();
        }
        // Downloading into a separate .zip_temp file keeps an incomplete transfer from being taken
        // as a finished .zip by shouldDownload.
        final File downloadFile = new File(getTempPackagePath(id));
        if (!downloadFile.exists()) {
            try {
                downloadFile.createNewFile();
            } catch (IOException e) {
                FMLog.le("createNewFile", e.getMessage());
            }
        }
        final String url = "http://source.mapvendor.example/theme/" + id + ".zip";
        final FMHttpRequest.OnFMRequstListener listener = request.getOnFMRequstListener();
        // loopj's range handler writes into the temp file and asks the server to resume from the
        // file's current length, so bytes already on disk are kept.
        final RangeFileAsyncHttpResponseHandler handler = new RangeFileAsyncHttpResponseHandler(downloadFile) {

            @Override
            public void onFailure(int statusCode, Header[] arg1, Throwable arg2, File arg3) {
                // Removing the partial file means a retry after a failure starts from zero bytes.
                arg3.delete();//失败就删了
                requestHandles.remove(id);
                if (listener == null) {
                    return;
                }
                // A 404 is reported as failure code 52; every other failure is reported as 51.
                if (statusCode == 404) {
                    listener.onFailure(52);
                } else {
                    listener.onFailure(51);
                }
            }

            @Override
            public void onSuccess(int arg0, Header[] arg1, File arg2) {
                File file = new File(themeRoot, id + ".zip");
                // The temp file is renamed to the final .zip before unpacking. setComplete and the
                // handle removal also happen before the unzip starts.
                arg2.renameTo(file);
                request.setComplete(true);
                requestHandles.remove(id);
                try {
                    // If unpacking throws, the zip is deleted and failure code 51 is reported
                    // instead of success.
                    FMFileUtils.decompressionZipFile(file, getFMThemeDirectory(id));
                } catch (Exception e) {
                    FMLog.le("theme", "theme package  errors!");
                    file.delete();
                    if (listener != null) {
                        listener.onFailure(51);
                    }
                    return;
                }
                // After a successful unpack only the extracted directory remains, and the listener
                // receives the .theme path inside it.
                file.delete();
                if (listener != null) {
                    listener.onSuccess(new File(getFMThemeFilePath(id)));
                }
            }

            @Override
            public void onProgress(long progress, long total) {
                // The total is captured only from the first progress event, while the current size
                // is updated on every event.
                if (request.getTotalSize() == 0) {
                    request.setTotalSize(total);
                }
                request.setCurrenSize(progress);
                if (listener != null) {
                    listener.onProgress(progress, total);
                }
            }

        };
        // 判断是否已经过了账户验证
        if (!isCheckKey) {
            try {
                RequestParams params = new RequestParams();
                params.put("appkey", FMMapSDK.getPackageName());
                params.put("appid", FMMapSDK.getSDKKey());
                // The check posts the package name as appkey and the SDK key as appid.
                checkKey("http://api.mapvendor.example/api/thirdapp/authenticate", params, new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject obj) {
                        try {
                            // The check passes only when the response code is 9. The flag then
                            // lets later startDownload calls skip the check, and this download's
                            // GET is queued here.
                            if (obj.getInt("code") == 9) {
                                isCheckKey = true;
                                FMLog.le("KEY", "key验证成功！");
                                // Storing the handle lets cancelDownloadTask reach this request by
                                // its theme id.
                                requestHandles.put(request.getId(), requestManager.get(url, null, handler));
                            } else {
                                isCheckKey = false;
                                FMLog.le("KEY", "key验证失败！");
                            }
                        } catch (JSONException e) {
                            FMLog.le("KEY", "key验证失败！");
                            isCheckKey = false;
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        FMLog.le("KEY", "key验证失败！");
                    }
                });
            } catch (Exception e) {
                FMLog.le("KEY", "key验证失败！");
                isCheckKey = false;
            }
        } else {
            // The key was already verified, so the download starts immediately and its handle is
            // stored for cancellation.
            requestHandles.put(request.getId(), requestManager.get(url, null, handler));
        }


    }

    @Override
    public File getLocalData(String id) {
        // Only the unpacked .theme file counts as local data; a zip or temp file on its own yields
        // null.
        File file = new File(getFMThemeFilePath(id));
        if (file.exists()) {
            return file;
        } else {
            return null;
        }
    }

    @Override
    public void deleteLocalData(String id) {
        File file = new File(getFMThemeDirectory(id));
        if (file.exists()) {
            // Direct children are removed before the directory itself, because File.delete cannot
            // remove a directory that still has entries.
            File[] childFiles = file.listFiles();
            for (File childFile : childFiles) {
                childFile.delete();
            }
            file.delete();
        }
        // The zip sits beside the theme directory in the root, not inside it, so it is removed
        // separately.
        file = new File(getFMThemePackagePath(id));
        if (file.exists()) {
            file.delete();
        }

    }

    @Override
    public void deleteAllLocalData() {
        String themeRoot = getFMThemeRootDirectory();
        File themeRootFile = new File(themeRoot);
        // Deletes two levels: the files in each theme directory, then that directory, then loose
        // files such as zips, and finally the root.
        if (themeRootFile.isDirectory()) {
            File[] allThemes = themeRootFile.listFiles();
            for (File theme : allThemes) {
                if (theme.isDirectory()) {
                    File[] files = theme.listFiles();
                    for (File file : files) {
                        file.delete();
                    }
                    theme.delete();
                } else {
                    theme.delete();
                }

            }
            themeRootFile.delete();
        }
    }

    @Override
    public void cancelAllDownloadTask() {
        // Cancels every request on the shared client, key checks included, interrupting running
        // ones, and then forgets all stored handles.
        requestManager.cancelAllRequests();
        requestHandles.clear();
    }

    @Override
    public void cancelDownloadTask(String id) {
        // Unknown ids and handles that have already finished are left alone; only a live request
        // is cancelled and removed.
        if (!requestHandles.containsKey(id)) {
            return;
        }

        RequestHandle handle = requestHandles.get(id);
        if (handle.isFinished()) {
            return;
        }
        requestManager.cancelRequest(handle);
        requestHandles.remove(id);
    }

    /**
     * Returns false when the .theme file exists, or when a leftover zip unpacks cleanly, in which
     * case the zip is deleted. A zip that fails to unpack is deleted and true is returned, as it
     * is when neither file exists.
     */
    boolean shouldDownload(FMHttpRequest request) {
        String id = request.getId();
        File file = new File(getFMThemeFilePath(id));
        if (file.exists()) {
            return false;
        } else {
            File packageFile = new File(getFMThemePackagePath(id));
            if (packageFile.exists()) {
                try {
                    FMFileUtils.decompressionZipFile(packageFile, getFMThemeDirectory(id));
                } catch (Exception e) {
                    FMLog.le("theme", "theme package  errors!");
                    packageFile.delete();
                    return true;
                }
                packageFile.delete();
                return false;
            }
            return true;
        }
    }

    /***
     * 校验key
     */
    @Override
    protected void checkKey(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        // Sends the key check as a POST on the same client and worker pool as the downloads.
        requestManager.post(url, params, responseHandler);
    }

    /***
     * 用户需要调用这个方法去释放线程池
     */
    @Override
    public void releaseThreadPool() {
        super.releaseThreadPool();
    }


}
