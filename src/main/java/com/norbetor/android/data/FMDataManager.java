/*
 * Abstract base for map data managers: it works out where map, theme and image files live on disk,
 * and declares the local-data, download-cancel and key-check operations that subclasses provide.
 * There are two directory trees. The default tree sits under external storage, or under a root
 * passed to setDirectory, and its folders are created on demand. The cache tree comes from
 * FMMapSDK; its paths are only built, and only the theme folder is created. Subclasses share a
 * single-thread executor and a concurrent map of download futures keyed by map or theme id, which
 * cancellation uses; releaseThreadPool shuts that executor down.
 */
package com.norbetor.android.data;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.norbetor.android.FMMapSDK;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * 模块名：数据管理<br>
 * 类名： FMDataManager.java<br>
 */
public abstract class FMDataManager {
    protected static final String DEFAULT_ROOT = "norbetor";
    protected static final String DEFAULT_FMAP = "map";
    protected static final String DEFAULT_THEME = "theme";
    protected static final String DEFAULT_IMAGE = "image";
    protected static final String KeyUrl = "http://fapi.vendor.example/fapi/thirdapp/authenticate";
    /**
     * 地图服务器地址（版本、路由、主题包请求的前缀）
     */
    public static String ServerUrl = "https://console.mapservice.example/api-s/";

    /**
     * Cached root path ending in a separator. It stays null until first use or until setDirectory
     * runs; once set, getDefaultRootDirectory no longer consults external storage.
     */
    private static String rootDirectory = null;

    /**
     * 是否验证key，默认为true
     */
    protected static boolean isCheckKey = true;

    /**
     * With one worker thread, submitted tasks run one at a time in submission order. After
     * releaseThreadPool, no new tasks are accepted.
     */
    protected ExecutorService executorService = Executors.newFixedThreadPool(1);

    /**
     * 正在执行的下载请求（FMHttpUtils），按地图或主题id，供取消下载使用
     */
    protected final Map<String, Future<?>> downloadTasks = new ConcurrentHashMap<>();

    protected FMDataManager() {
    }

    /**
     * 判断外存是否可用
     */
    private static boolean isExternalStorageMounted() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 获取外存根目录
     */
    private static String getExternalStorageRootPath() {
        if (isExternalStorageMounted()) {
            // 获取存储卡的外部存储空间
            return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
        }
        // Reached only when storage is not mounted and no root has been set. The exception
        // propagates through getDefaultRootDirectory and every default-directory getter built on
        // it.
        throw new NullPointerException("no memory to save some files !");
    }

    /**
     * 默认的文件根目录： <br>
     * 外存中的默认根目录，不存在时创建
     */
    public static String getDefaultRootDirectory() {
        // Lazy default: with storage at /storage/emulated/0 this gives
        // /storage/emulated/0/norbetor/. A root set by setDirectory is kept as is and only created
        // below if missing.
        if (rootDirectory == null) {
            rootDirectory = getExternalStorageRootPath() + DEFAULT_ROOT + File.separator;
        }
        File f = new File(rootDirectory);
        if (!f.exists()) {
            // The result of mkdirs is ignored, so a path that cannot be created is still returned.
            f.mkdirs();
        }
        return rootDirectory;
    }


    /**
     * 获取默认的地图数据目录：<br>
     * 根目录下的 map/
     */
    public static String getDefaultMapDirectory() {
        String path = getDefaultRootDirectory() + DEFAULT_FMAP + File.separator;
        File f = new File(path);
        if (!f.exists()) {
            f.mkdirs();
        }
        return path;
    }

    /**
     * 获取默认的主题数据目录：<br>
     * 根目录下的 theme/
     */
    public static String getDefaultThemeDirectory() {
        String path = getDefaultRootDirectory() + DEFAULT_THEME + File.separator;
        File f = new File(path);
        if (!f.exists()) {
            f.mkdirs();
        }
        return path;
    }

    /**
     * 获取默认的图片数据目录：<br>
     * 根目录下的 image/
     */
    public static String getDefaultImageDirectory() {
        String path = getDefaultRootDirectory() + DEFAULT_IMAGE + File.separator;
        File f = new File(path);
        if (!f.exists()) {
            f.mkdirs();
        }
        return path;
    }

    /**
     * SDK缓存目录，即FMMapSDK.init设置的目录
     */
    public static String getCacheDirectory() {
        return FMMapSDK.getCacheDirectory();
    }

    /**
     * 离线地图目录：缓存目录下的 map/
     */
    public static String getFMMapResourceDirectory() {
        // Unlike the default getters, this does not create the folder.
        return getCacheDirectory() + DEFAULT_FMAP + File.separator;
    }

    /**
     * 主题目录：缓存目录下的 theme/
     */
    public static String getFMThemeResourceDirectory() {
        return getCacheDirectory() + DEFAULT_THEME + File.separator;
    }

    /**
     * 主题版本描述文件：主题目录下的 &lt;themeId&gt;.version
     */
    public static String getFMMapVersionManagerPath(String themeId) {
        // Creates the theme folder so the version file can be written into it; for example,
        // themeId 1001 gives the cache directory plus theme/1001.version.
        File dir = new File(getFMThemeResourceDirectory());
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return getFMThemeResourceDirectory() + themeId + ".version";
    }

    /**
     * 设置数据存储根目录（可选）<br>
     * <p/>
     * 如果不调用此方法，则使用默认路径。
     *
     * @param dir 设置默认的文件根目录
     */
    public static void setDirectory(String dir) {
        // Adds a trailing separator so the getters can append child names directly, turning
        // /data/x into /data/x/. A null dir throws here, and the new root is only created when
        // getDefaultRootDirectory next runs.
        if (!dir.endsWith(File.separator)) {
            dir += File.separator;
        }
        rootDirectory = dir;
    }

    /**
     * 获取本地数据
     *
     * @param resourcePath 要请求的文件路径<br>
     * @return 本地数据（File格式）<br>
     */
    public abstract File getLocalData(String resourcePath);

    /**
     * 删除本地指定数据
     *
     * @param resourcePath 要删除的文件路径<br>
     */
    public abstract void deleteLocalData(String resourcePath);

    /**
     * 删除所有本地数据
     */
    public abstract void deleteAllLocalData();

    /**
     * 取消指定下载任务
     */
    public abstract void cancelDownloadTask(String key);

    /**
     * 取消所有下载任务
     */
    public abstract void cancelAllDownloadTask();

    // 验证 key
    protected abstract void checkKey(String id, RequestParams params, AsyncHttpResponseHandler handler);

    /**
     * 判断是否连网
     */
    public final boolean isNetworkAvailable(Context context) {
        FMMapSDK.getApplicationContext();
        // 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without a connectivity service, the device is reported as offline.
        if (connectivityManager == null) {
            return false;
        } else {
            // 获取网络连接管理的对象
            NetworkInfo[] info = connectivityManager.getAllNetworkInfo();
            // Returns true as soon as any network reports CONNECTED; a null or empty list falls
            // through to false.
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    protected void releaseThreadPool() {
        // shutdown lets queued and running tasks finish; it does not cancel the futures held in
        // downloadTasks.
        if (executorService != null) {
            executorService.shutdown();
        }
    }
}
