/*
 * Holds the SDK's process-wide static state and sets it up through init. Each public init overload
 * funnels into initialize, which reads the app key from the manifest meta-data and normalises the
 * cache directory. It then creates the FMResourceManager, records display metrics and computes the
 * signing certificate's SHA1 fingerprint. The getters only return these static fields, so they
 * yield null until init has run, and getExternalModelRelations also needs the resource manager and
 * builds its map on first call. Loading the class loads the native FMKernel library.
 */
package com.norbetor.android;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.google.gson.Gson;
import com.norbetor.android.utils.FMLog;
import com.norbetor.android.wrapmv.entity.FMExternalModelMapping;
import com.norbetor.android.wrapmv.entity.FMExternalModelRelation;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.regex.Pattern;

/**
 * 地图SDK初始化
 */
public class FMMapSDK {

    /**
     * 默认主题
     */
    public static final String DEFAULT_THEME = "2001";
    /**
     * 权限列表
     */
    public static final String[] SDK_PERMISSIONS = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * SDK权限结果码
     */
    public static final int SDK_PERMISSION_RESULT_CODE = 100;

    static {
        // Runs on first use of the class, before any init overload, so every entry point has the
        // native library loaded; if the library cannot be found, class initialisation fails with
        // UnsatisfiedLinkError.
        System.loadLibrary("FMKernel");
    }

    private static FMResourceManager resourceManager = null;


    private static String cacheDirectory = null;
    private static String packageName = null;
    private static String sdkKey = null;
    private static String sha1Value = null;
    /**
     * A lazy cache filled by getExternalModelRelations; once built, even when empty, it is reused
     * and the asset is never read again.
     */
    private static HashMap<String, FMExternalModelRelation> externalModelRelations = null;

    FMMapSDK() {
    }

    /**
     * Application全局初始化，加载资源和路径
     *
     * @param application 应用实例指针
     * @return 是否成功
     */
    public static boolean init(Application application) {
        // Goes through init(Context), so it uses the default cache directory rather than one
        // chosen by the caller.
        return init(application.getApplicationContext());
    }

    /**
     * Application全局初始化，加载资源和路径
     *
     * @param application 应用实例指针
     * @param pCacheDir   缓存地址
     * @return 是否成功
     */
    public static boolean init(Application application, String pCacheDir) {
        // Uses the caller's directory and skips the external-storage check; a null directory makes
        // initialize return false.
        return initialize(application.getApplicationContext(), pCacheDir);
    }

    /**
     * Application全局初始化，加载资源和路径
     *
     * @param pContext 应用上下文
     * @return 是否成功
     */
    public static boolean init(Context pContext) {
        return initialize(pContext, getCacheDirectoryPath(pContext));
    }

    /**
     * Application全局初始化，加载资源和路径
     *
     * @param pContext  应用上下文
     * @param cacheDir 缓存文件夹
     * @return 是否成功
     */
    private static boolean initialize(Context pContext, String cacheDir) {
        // This is the only failure result: later problems such as a missing or malformed key or an
        // unreadable signature are logged, and init still returns true.
        if (cacheDir == null) {
            return false;
        }
        FMMapSDK.packageName = pContext.getPackageName();
        try {
            Bundle metaData = pContext.getPackageManager()
                    .getApplicationInfo(packageName, PackageManager.GET_META_DATA)
                    .metaData;
            // metaData is null when the manifest declares no meta-data at all, hence the guard
            // before reading the key.
            sdkKey = metaData == null ? null : metaData.getString("com.norbetor.mapapi.appkey");
            if (sdkKey == null) {
                FMLog.le("FMMapSDK#init", "您未配置key，请查看AndroidManifest.xml文件检查key。");
            }

        } catch (PackageManager.NameNotFoundException e) {
            // When the package lookup fails, sdkKey keeps whatever value it already had, which is
            // null on the first call.
            FMLog.le("FMMapSDK#init", e.getMessage());
        }
        Pattern p = Pattern.compile("^[a-zA-z\\d]{32}$");
        // The key must be exactly 32 characters from the pattern's class; a mismatch is only
        // logged and does not stop initialisation.
        if (getSDKKey() == null || !p.matcher(getSDKKey()).matches()) {
            FMLog.le("FMMapSDK#init", "您配置的key值不正确，请访问蜂鸟云控制台检查此应用下的key值。");
        }
        // 确保离线包存储文件夹正确性
        if (!cacheDir.endsWith(File.separator)) {
            // Lets callers append file names directly, e.g. ".../NorbeTor" becomes ".../NorbeTor/".
            cacheDir = cacheDir + File.separator;
        }
        FMMapSDK.cacheDirectory = cacheDir;
        // Created after the cache directory is set; it wraps the context passed in, which
        // getApplicationContext later returns.
        resourceManager = new FMResourceManager(pContext);

        WindowManager wm = (WindowManager) pContext
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        FMDevice.sDisplayMetrics = dm;
        // Computed last; an empty string means the certificate could not be read, which is logged
        // but not fatal.
        sha1Value = getSignatureSha1(pContext);
        if (null == sha1Value || "".equals(sha1Value)) {
            FMLog.le("FMMapSDK#init", "请配置应用的keystore。");
        }
        return true;
    }

    /**
     * 获取缓存文件夹
     *
     * @return 文件夹路径
     */
    public static String getCacheDirectory() {
        return cacheDirectory;
    }

    /**
     * 获取SDK访问地图分配的秘钥
     *
     * @return key值
     */
    public static String getSDKKey() {
        return sdkKey;
    }

    /**
     * 获取包名称
     *
     * @return 包名
     */
    public static String getPackageName() {
        return packageName;
    }

    /**
     * 获取SDK版本号
     *
     * @return 版本号
     */
    public static String getVersion() {
        return "2.5.8";
    }

    /**
     * 获取init时传入的上下文
     *
     * @return 上下文，init之前为null
     */
    public static Context getApplicationContext() {
        return resourceManager == null ? null : resourceManager.getContext();
    }

    public static FMResourceManager getFMResourceManager() {
        return resourceManager;
    }

    /**
     * 获取外置模型与室内地图的映射关系，首次调用时从assets下的fmd/indoormaps.json读取
     *
     * @return 外置模型fid到映射关系的集合
     */
    public static HashMap<String, FMExternalModelRelation> getExternalModelRelations() {
        if (externalModelRelations == null) {
            externalModelRelations = new HashMap<>();
            // Dereferences resourceManager, so init must have run first or this throws
            // NullPointerException. readAssetsFile returns null on an I/O failure, which leaves
            // the map empty for the rest of the process.
            byte[] bytes = resourceManager.readAssetsFile("fmd/indoormaps.json");
            if (bytes != null) {
                for (FMExternalModelRelation relation : new Gson().fromJson(new String(bytes), FMExternalModelMapping.class).getMapping()) {
                    // Keyed by model fid; if two relations share a fid, the later one in the file
                    // replaces the earlier one.
                    externalModelRelations.put(relation.getModelFid(), relation);
                }
            }
        }
        return externalModelRelations;
    }

    /**
     * 获取应用签名SHA1值
     *
     * @return 签名
     */
    public static String getSha1Value() {
        return sha1Value;
    }

    //region:sha1
    private static String getSignatureSha1(Context context) {
        String sig = null;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            byte[] cert = info.signatures[0].toByteArray();
            InputStream input = new ByteArrayInputStream(cert);
            if (input == null) {
                return "";
            }

            CertificateFactory cf = CertificateFactory.getInstance("X509");
            X509Certificate c = (X509Certificate) cf.generateCertificate(input);

            // Hashes the DER encoding of the first signing certificate and renders the digest as
            // colon-separated uppercase hex.
            sig = bytesToHexString(MessageDigest.getInstance("SHA1").digest(c.getEncoded()));
            input.close();
        } catch (Exception e) {
            FMLog.le("SHA1", e.getMessage());
            // Any failure, whether in the package lookup, certificate parsing or digest, yields an
            // empty string rather than null.
            sig = "";
        }
        return sig;
    }

    private static String bytesToHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            // Integer.toHexString sign-extends negative bytes: byte -102 gives ffffff9a, which the
            // trim below cuts to 9a, while byte 5 gives 5 and is padded to 05.
            String hex = Integer.toHexString(bytes[i]);
            int len = hex.length();
            if (len == 1) {
                hex = "0" + hex;
            }
            if (len > 2) {
                hex = hex.substring(len - 2, len);
            }
            sb.append(hex.toUpperCase());
            // Colons go only between bytes, so bytes 5 and -102 produce 05:9A, and a 20-byte SHA1
            // digest gives 59 characters.
            if (i < bytes.length - 1) {
                sb.append(':');
            }
        }
        return sb.toString();
    }
    //endregion:sha1

    /**
     * 外存磁盘是否挂载
     *
     * @return 是否挂载
     */
    private static boolean isExternalStorageMounted() {
        // Only MEDIA_MOUNTED counts, so storage mounted read-only is treated as unavailable.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return true;
        }
        return false;
    }

    /**
     * 获取SDK存储路径
     *
     * @param pContext 上下文
     * @return 存储路径
     */
    private static String getCacheDirectoryPath(Context pContext) {
        // The directory is the app-specific external folder "NorbeTor". When storage is not
        // mounted, this throws instead of returning null.
        if (isExternalStorageMounted()) {
            // 应用外部文件目录下的FengMap子目录
            File dir = pContext.getExternalFilesDir("NorbeTor");
            // getExternalFilesDir can return null even when storage is mounted; returning null
            // here makes initialize report failure.
            if (dir == null) {
                FMLog.le("FMMapSDK init ERROR", "无法访问应用的文件目录，调用FMMapSDK.init(contextr,dir)指定SDK缓存目录");
                return null;
            }
            return dir + File.separator;
        } else {
            FMLog.le("FMMapSDK#getSDcardPath", "no disk to save the resource of SDK , check Environment.getExternalStorageState()");
            throw new NullPointerException("no disk to save the resource of SDK , check Environment.getExternalStorageState()");
        }
    }
}
