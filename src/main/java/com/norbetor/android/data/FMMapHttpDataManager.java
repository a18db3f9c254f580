/*
 * Keeps offline map files in a per-map cache directory up to date against the server, and reports
 * each outcome to a caller-supplied Handler as Messages. beginDownload leads to requestMapVersion.
 * When the local version is 0 it goes straight to requestDownloadRoute; otherwise it first fetches
 * the newest version number. requestDownloadRoute posts the SDK credentials to get a download
 * address, and downloadMapFile fetches that address, writes the body to a temporary file and
 * renames it to the map file. The Future of each pending request is put into the inherited
 * downloadTasks under the map id, which is what the cancel methods use. The static helpers derive
 * every path from the map id.
 */
package com.norbetor.android.data;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.norbetor.android.FMMapSDK;
import com.norbetor.android.map.FMMap;
import com.norbetor.android.map.FMMapUpgradeInfo;
import com.norbetor.android.map.event.OnFMMapDataVersionCheckListener;
import com.norbetor.android.utils.FMLog;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.concurrent.Future;

import org.json.JSONException;
import org.json.JSONObject;

public final class FMMapHttpDataManager extends FMDataManager {

    /**
     * Marked volatile so that the double-checked locking in getDataManager never hands another
     * thread a reference to a half-built instance.
     */
    private static volatile FMMapHttpDataManager instance = null;

    /**
     * 临时文件后缀
     */
    private static final String TEMP_SUFFIX = ".fmap_temp";

    /**
     * Private, so getDataManager is the only way to get an instance.
     */
    private FMMapHttpDataManager() {

    }

    /**
     * The first null check skips the lock once the instance exists. The second check, inside the
     * lock, stops two threads that both saw null from each creating an instance.
     */
    public static FMMapHttpDataManager getDataManager() {
        if (instance == null) {
            synchronized (FMMapHttpDataManager.class) {
                if (instance == null) {
                    instance = new FMMapHttpDataManager();
                }
            }
        }
        return instance;
    }

    /**
     * 离线地图检查更新
     * @param context
     * @param mapId  地图id
     * @param localVersion  地图本地版本
     * @param silent 是否开启静默更新
     * @param mapHandler 主线程handler，用于将消息通知主线程
     */
    public void beginDownload(final Context context, final String mapId, final int localVersion, boolean silent,
                              final Handler mapHandler) {
        // The silent flag becomes autoUpgrade for the rest of the chain; nothing else happens
        // here.
        requestMapVersion(context, mapId,localVersion,silent,mapHandler);
    }

    /**
     * 请求地图版本号
     * @param context
     * @param mapId 地图id
     * @param localVersion 本地地图当前版本
     * @param autoUpgrade  是否开启自动升级，true：无提醒升级；false：弹窗提醒升级
     * @param mapHandler: 用于主线程与子线程间的交互
     */
    private void requestMapVersion(final Context context,
                                   final String mapId,
                                   final int localVersion,
                                   final boolean autoUpgrade,
                                   final Handler mapHandler) {
        // Version 0 means no usable local map, so the version check is skipped and the route is
        // requested at once, with version 0 and no progress listener.
        if (localVersion == 0) {
            requestDownloadRoute(context, mapId, 0,autoUpgrade,null,mapHandler);
        } else {

            // The map id goes in the path and the SDK key in the query string, both appended to
            // the inherited ServerUrl.
            String mapNewVersionUrl = ServerUrl + "sdk/recentVersion/" + mapId
                    + "?keyValue=" + FMMapSDK.getSDKKey();

            // The version-check Future is put under the map id so that cancelDownloadTask(mapId)
            // can stop this stage too.
            downloadTasks.put(mapId, FMHttpUtils.getFMHttpUtils().doGet(mapNewVersionUrl, new FMCallBackListener() {
                @Override
                public void onFinish(HttpURLConnection urlConnection, byte[] pBytes) {
                    // With no response body the caller is told there is no upgrade, at the local
                    // version. MAP_NEED_NOTIFY is always the inverse of autoUpgrade on these
                    // no-upgrade paths.
                    if (pBytes == null) {
                        /**请求地图版本出错*/
                        FMLog.le("FMMapDataManager#getNewestVersion","failed to get version of map...");
                        Message message = mapHandler.obtainMessage(100001);

                        Bundle data = new Bundle();
                        data.putString("MAP_ID",mapId);
                        data.putBoolean("MAP_NEED_UPGRADE",false);
                        data.putInt("MAP_VERSION",localVersion);
                        data.putBoolean("MAP_NEED_NOTIFY",!autoUpgrade);
                        message.setData(data);

                        mapHandler.sendMessage(message);
                        return;
                    }

                    try {
                        String jsonData = new String(pBytes);
                        JSONObject jsonObject = new JSONObject(jsonData);
                        // If success is false, or parsing throws, control falls through to the
                        // file existence check below, the same as when the map is already newest.
                        if (jsonObject.getBoolean("success")){
                            int onlineVersion = jsonObject.getInt("dataVersion");
                            /**判断版本是否是最新版本*/
                            if (localVersion < onlineVersion){

                                // Only a strictly higher online version counts as an upgrade. For
                                // example, local 3 and online 5 reach here, while local 5 and
                                // online 5 log "map is newest" and fall through. With autoUpgrade
                                // the route is requested at once for version 5. Otherwise the
                                // caller gets 100001 with MAP_NEED_UPGRADE true, version 5 and
                                // MAP_NEED_NOTIFY true, and no download starts.
                                if (autoUpgrade){
                                    requestDownloadRoute(context,mapId,onlineVersion,autoUpgrade,null,mapHandler);
                                }else {
                                    Message message = mapHandler.obtainMessage(100001);

                                    Bundle data = new Bundle();
                                    data.putString("MAP_ID",mapId);
                                    data.putBoolean("MAP_NEED_UPGRADE",true);
                                    data.putInt("MAP_VERSION",onlineVersion);
                                    data.putBoolean("MAP_NEED_NOTIFY",true);
                                    message.setData(data);
                                    mapHandler.sendMessage(message);
                                }
                                // Returning here keeps the fallback message below from being sent
                                // as a second message.
                                return;
                            }else{
                                FMLog.li("map is newest");
                            }
                        }
                    } catch (JSONException e) {
                        FMLog.le("getNewVersion ERROR",e.getMessage());
                    }

                    // Without a local map file there is nothing to fall back on, so failure 100006
                    // is sent with arg1 100. Note that obj here is the map id, not a file path.
                    if(!new File(getFMMapFilePath(mapId)).exists()){
                        Message message = mapHandler.obtainMessage(100006);
                        /**下载离线地图失败*/
                        message.arg1= 100;
                        message.obj = mapId;

                        mapHandler.sendMessage(message);
                        return;
                    }
                    // A local file exists, so the caller is told to keep using it at localVersion.
                    Message message = mapHandler.obtainMessage(100001);
                    Bundle data = new Bundle();
                    data.putString("MAP_ID",mapId);
                    data.putBoolean("MAP_NEED_UPGRADE",false);
                    data.putInt("MAP_VERSION",localVersion);

                    data.putBoolean("MAP_NEED_NOTIFY",!autoUpgrade);
                    message.setData(data);
                    mapHandler.sendMessage(message);
                }

                @Override
                public void onError(int error, byte[] pBytes) {
                    // An error body that carries an error_code is passed on as arg1 of 100006,
                    // with the map file path as obj. A body without that field, or with no body at
                    // all, follows the same existence fallback as onFinish.
                    if (pBytes != null) {
                        String data = new String(pBytes);
                        try {
                            int errorCode = new JSONObject(data).getInt("error_code");
                            Message message = mapHandler.obtainMessage(100006);
                            message.arg1 = errorCode;
                            message.obj = getFMMapFilePath(mapId);
                            mapHandler.sendMessage(message);
                            return;
                        } catch (JSONException e) {
                            FMLog.le("getNewVersion ERROR",e.getMessage());
                        }
                     }
                    // Same fallback as in onFinish: no local file means failure 100006 with arg1
                    // 100 and the map id.
                    if(!new File(getFMMapFilePath(mapId)).exists()){
                        Message message = mapHandler.obtainMessage(100006);
                        /**下载离线地图失败*/
                        message.arg1= 100;
                        message.obj = mapId;
                        mapHandler.sendMessage(message);
                        return;
                    }

                    FMLog.li("getNewestVersion----failed");
                    Message message = mapHandler.obtainMessage(100001);
                    Bundle data = new Bundle();
                    data.putString("MAP_ID",mapId);
                    data.putBoolean("MAP_NEED_UPGRADE",false);
                    data.putInt("MAP_VERSION",localVersion);
                    data.putBoolean("MAP_NEED_NOTIFY",!autoUpgrade);
                    message.setData(data);
                    mapHandler.sendMessage(message);
                }
            }));
        }
    }

    /**
     * 请求下载地图路由
     * @param context
     * @param mapId  地图id
     * @param localVersion  地图版本
     * @param autoUpgrade   是否开启静默更新，true 静默更新，false 弹窗提醒用户更新
     * @param progressListener 地图下载进度监听器，内部使用
     * @param mapHandler  主线程Handler 用于跟主线程交互
     */
    private void requestDownloadRoute(Context context, final String mapId, final int localVersion
            , final boolean autoUpgrade, final OnFMDownloadProgressListener progressListener, final Handler mapHandler) {
        // The per-map directory must exist before downloadMapFile opens a FileOutputStream on the
        // temporary file inside it. mkdirs also creates any missing parent directories.
        String fmMapFileDirectory = getFMMapFileDirectory(mapId);
        File file = new File(fmMapFileDirectory);
        if (!file.exists()){
            file.mkdirs();
        }
        // The parameters send the map id, the SDK key, the app package name and its SHA-1 value,
        // plus the fixed keyType and newFlag values exactly as written.
        String requestUrl = ServerUrl + "sdk/auth/obtainMapRoute";
        HashMap<String, Object> params = new HashMap<>();
        params.put("mapId", mapId);
        params.put("keyValue", FMMapSDK.getSDKKey());
        params.put("keyType", 1);
        params.put("packageName", FMMapSDK.getPackageName());
        params.put("sha1Code", FMMapSDK.getSha1Value());
        params.put("newFlag", 2);

        // The route request's Future is put under the same map id as the version check, so
        // cancelling by map id reaches this stage.
        downloadTasks.put(mapId, FMHttpUtils.getFMHttpUtils().doPost(requestUrl, params, new FMCallBackListener() {
            @Override
            public void onFinish(HttpURLConnection urlConnection, byte[] pBytes) {
                String mapFilePath = getFMMapFilePath(mapId);
                // The body is taken as the download address with every double quote removed, so a
                // body of "abc" (quotes included) becomes abc. The version, flag, listener and
                // handler are passed unchanged to the actual download.
                if (pBytes != null && pBytes.length > 0){
                    String mapDownloadUrl = new String(pBytes).replace("\"","");
                    downloadMapFile(mapDownloadUrl,mapId,localVersion, autoUpgrade, progressListener, mapHandler);
                }else{
                    // A null or empty body is reported as failure 11 with the map file path. The
                    // progress listener is not told on this path.
                    Message message = mapHandler.obtainMessage(100006);
                    /**下载离线地图失败*/
                    message.arg1= 11;
                    message.obj = mapFilePath;

                    mapHandler.sendMessage(message);
                }
            }

            @Override
            public void onError(int error, byte[] pBytes) {
                String mapFilePath = getFMMapFilePath(mapId);

                if(pBytes != null){
                    String data = new String(pBytes);
                    // An empty error body sends 100006 with arg1 100 and no obj, unlike the other
                    // failure messages, which carry a path or an id.
                    if (data.isEmpty()){
                        Message message = mapHandler.obtainMessage();
                        message.what = 100006;
                        message.arg1 = 100;
                        mapHandler.sendMessage(message);
                       return;
                    }

                    // A parsable error_code reaches both the progress listener and the handler. A
                    // parse failure drops to the existence fallback below.
                    try {
                        String errorData = new String(pBytes);
                        int errorCode = new JSONObject(errorData).getInt("error_code");
                        if (progressListener != null){
                            progressListener.onFailure(mapFilePath,errorCode);
                        }
                        Message message = mapHandler.obtainMessage(100006);
                        /**下载离线地图失败*/
                        message.arg1= errorCode;
                        message.obj = mapFilePath;
                        mapHandler.sendMessage(message);
                        return;
                    } catch (JSONException e) {
                        FMLog.le("getDownLoadMapAddress ERROR",e.getMessage());
                    }
                }

                // One message is filled in one of two ways. If there is no local file, it becomes
                // failure 100006 carrying the map id. If a file exists, it becomes 100001 with no
                // upgrade. On the auto-upgrade path localVersion holds the online version that was
                // requested, so that is what MAP_VERSION reports.
                Message message = mapHandler.obtainMessage();
                if (!new File(getFMMapFilePath(mapId)).exists()) {
                    /**下载离线地图失败*/
                    message.arg1 = 100;
                    message.what = 100006;
                    message.obj = mapId;
                } else {
                    FMLog.li("download----return");
                    message.what = 100001;
                    Bundle data = new Bundle();
                    data.putString("MAP_ID", mapId);
                    data.putBoolean("MAP_NEED_UPGRADE", false);
                    data.putInt("MAP_VERSION",localVersion);
                    data.putBoolean("MAP_NEED_NOTIFY",!autoUpgrade);
                    message.setData(data);
                }
                mapHandler.sendMessage(message);
            }
        }));
    }

    /**
     * 下载离线地图
     * @param mapDownloadUrl  地图下载链接地址
     * @param mapId  地图id
     * @param localVersion  地图版本
     * @param autoUpgrade  是否开启静默更新，true 静默更新，false 弹窗提醒用户更新
     * @param progressListener  地图下载进度监听器，内部使用
     * @param mapHandler  主线程Handler 用于跟主线程交互
     */
    private void downloadMapFile(final String mapDownloadUrl, final String mapId,  final int localVersion, final boolean autoUpgrade
            , final OnFMDownloadProgressListener progressListener,final Handler mapHandler) {


        // The file download replaces nothing on disk until it completes. Its Future is put under
        // the map id, like the earlier stages.
        downloadTasks.put(mapId, FMHttpUtils.getFMHttpUtils().doGet(mapDownloadUrl, new FMCallBackListener() {
            @Override
            public void onFinish(HttpURLConnection urlConnection, byte[] pBytes) {

                String mapFilePath = getFMMapFilePath(mapId);
                String mapTempFilePath = getFMMapTempFilePath(mapId);
                // A missing or empty body is reported as failure 11, and the existing map file is
                // left untouched.
                if (pBytes == null || pBytes.length == 0) {
                    FMLog.le("downloadMap ERROR","map size is 0");
                    Message message = mapHandler.obtainMessage(100006);
                    /**下载离线地图失败*/
                    message.arg1= 11;
                    message.obj = mapFilePath;
                    mapHandler.sendMessage(message);

                    return;
                }

                // Declared outside the try block so that the finally block can close whichever
                // stream was opened.
                DataInputStream errorInputStream = null;  //输入流
                FileOutputStream errorFileOutputStream = null;  //输出流
                // The in-memory body is copied in 1024-byte chunks so that progress can be
                // reported per chunk. For example, a 2500-byte body gives onProgress(1024, 2500),
                // then (2048, 2500), then (2500, 2500).
                final byte[] bytes = new byte[1024];
                int length = 0;
                try {
                    errorInputStream = new DataInputStream(new ByteArrayInputStream(pBytes));
                    // The total is known up front because the whole body is already in memory.
                    final long totalSize = pBytes.length;


                    File tempFile = new File(mapTempFilePath);
                    errorFileOutputStream = new FileOutputStream(tempFile);
                    long progress = 0;
                    while ((length = errorInputStream.read(bytes)) != -1) {
                        progress += length;
                        int currentProgress = (int) (progress * 1.0f / totalSize * 100f);
                        errorFileOutputStream.write(bytes, 0, length);
                        if (progressListener != null){
                            progressListener.onProgress(progress,totalSize);
                        }
                    }

                    // Closing here flushes every byte before the rename. The later close in
                    // finally has no further effect on a FileOutputStream that is already closed.
                    errorFileOutputStream.close();
                    // This rename is the only place the .fmap path is written, and it happens
                    // after the whole body has reached the temporary file.
                    tempFile.renameTo(new File(mapFilePath));

                    // On success the handler gets 100002 with the map path first, and only then is
                    // the listener's onCompleted called.
                    Message message = mapHandler.obtainMessage(100002);
                    message.obj = mapFilePath;
                    mapHandler.sendMessage(message);

                    if (progressListener != null) {
                        progressListener.onCompleted(mapFilePath);
                    }
                } catch (Exception e) {
                    if (progressListener != null){
                        progressListener.onFailure(mapFilePath, 11);
                    }
                    FMLog.le("downloadMap ERROR",e.getMessage());
                    Message message = mapHandler.obtainMessage(100006);
                    /**下载离线地图失败*/
                    message.arg1= 11;
                    message.obj = mapFilePath;
                    mapHandler.sendMessage(message);
                } finally {
                    // Errors while closing are swallowed, because the outcome has already been
                    // reported.
                    try {
                        if (errorInputStream != null) {
                            errorInputStream.close();
                        }
                    } catch (IOException e) {

                    }

                    try {
                        if (errorFileOutputStream != null) {
                            errorFileOutputStream.close();
                        }
                    } catch (IOException e) {

                    }
                }
            }

            @Override
            public void onError(int error, byte[] pBytes) {

                // Error handling matches requestDownloadRoute's onError: an empty body, a parsable
                // error_code, or the existence fallback.
                String mapFilePath = getFMMapFilePath(mapId);

                if(pBytes != null){
                    String data = new String(pBytes);
                    if (data.isEmpty()){
                        Message message = mapHandler.obtainMessage();
                        message.what = 100006;
                        message.arg1 = 100;
                        mapHandler.sendMessage(message);
                        return;
                    }

                    try {
                        String errorData = new String(pBytes);
                        int errorCode = new JSONObject(errorData).getInt("error_code");
                        if (progressListener != null){
                            progressListener.onFailure(mapFilePath,errorCode);
                        }
                        Message message = mapHandler.obtainMessage(100006);
                        /**下载离线地图失败*/
                        message.arg1= errorCode;
                        message.obj = mapFilePath;
                        mapHandler.sendMessage(message);
                        return;
                    } catch (JSONException e) {
                        FMLog.le("downloadMap ERROR",e.getMessage());
                    }
                }

                // The no-file case gives failure 100006 with the map id. An existing file gives
                // 100001 with no upgrade, at the requested version.
                Message message = mapHandler.obtainMessage();
                if (!new File(getFMMapFilePath(mapId)).exists()) {
                    message.what = 100006;
                    /**下载离线地图失败*/
                    message.arg1 = 100;
                    message.obj = mapId;
                } else {
                    FMLog.li("download----return");
                    message.what = 100001;
                    Bundle data = new Bundle();
                    data.putString("MAP_ID", mapId);
                    data.putBoolean("MAP_NEED_UPGRADE", false);
                    data.putInt("MAP_VERSION",localVersion);
                    data.putBoolean("MAP_NEED_NOTIFY",!autoUpgrade);
                    message.setData(data);
                }
                mapHandler.sendMessage(message);
            }
        }));
    }

    /**
     * 文件名去掉末尾5个字符（".fmap"）即为地图id
     */
    public static String getMapIdFromPath(String mapPath) {

        // The last path segment, minus its final five characters, is the id. For example,
        // maps/123/123.fmap gives 123.fmap, and then 123. A segment shorter than five characters
        // makes substring throw.
        String[] s = mapPath.split(File.separator);
        String mapName = s[s.length - 1];
        return mapName.substring(0, mapName.length() - 5);
    }

    /**
     * 获取离线地图版本
     * @param mapPath 离线地图路径
     */
    public void checkDataVersion(Context context, String mapPath, final OnFMMapDataVersionCheckListener listener) {
        final String mapId = getMapIdFromPath(mapPath);
        // The local version is read from the file itself, so it comes from the file at mapPath,
        // not from the cache layout.
        final int localVersion = FMMap.getVersion(mapPath);

        // This uses the same endpoint as requestMapVersion, but the Future is not put into
        // downloadTasks, so the cancel methods cannot stop this check.
        String mapNewVersionUrl = ServerUrl + "sdk/recentVersion/" + mapId
                + "?keyValue=" + FMMapSDK.getSDKKey();
        // The listener receives (localVersion, online version). Any failure without an error_code
        // gives the local version as the online one.
        FMHttpUtils.getFMHttpUtils().doGet(mapNewVersionUrl, new FMCallBackListener() {
            @Override
            public void onFinish(HttpURLConnection urlConnection,byte[] response) {
                // With no listener the response is dropped, because nothing else is done with it.
                if (listener == null) {
                    return;
                }

                if (response == null) {
                    /**请求地图版本出错*/
                    FMLog.le("FMMapDataManager#getNewestVersion","failed to get version of map...");
                    listener.onMapDataCheck(localVersion, localVersion);
                    return;
                }
                try {
                    String jsonData = new String(response);
                    JSONObject jsonObject = new JSONObject(jsonData);
                    // The listener gets (localVersion, onlineVersion) only when success is true. A
                    // false success flag or bad JSON reports (localVersion, localVersion) below.
                    if (jsonObject.getBoolean("success")) {
                        int onlineVersion = jsonObject.getInt("dataVersion");
                        listener.onMapDataCheck(localVersion, onlineVersion);
                        return;
                    }
                } catch (JSONException e) {
                }
                listener.onMapDataCheck(localVersion, localVersion);
            }

            @Override
            public void onError(int error, byte[] pBytes) {

                if (listener == null) {
                    return;
                }

                if (pBytes != null) {
                    String data = new String(pBytes);
                    try {
                        // An error body with an error_code reports an online version of 0. An
                        // unparsable body, or no body at all, reports the local version twice.
                        FMLog.le("checkDataVersion ERROR", "error_code " + new JSONObject(data).getInt("error_code"));
                        listener.onMapDataCheck(localVersion, 0);
                    } catch (JSONException e) {
                        listener.onMapDataCheck(localVersion, localVersion);
                    }
                } else {
                    listener.onMapDataCheck(localVersion, localVersion);
                }
            }
        });
    }

    /**
     * 该方法为了内部开发者对地图下载升级
     * @param context  下载请求中所需用到的context
     * @param upgradeInfo  地图升级信息
     * @param downloadProgressListener  下载进度监听器（内部使用）
     * @param mapHandler  主线程Handler 用于跟主线程交互
     */
    public void upgrade(Context context, FMMapUpgradeInfo upgradeInfo, OnFMDownloadProgressListener
            downloadProgressListener, Handler mapHandler) {
        // This uses mkdir rather than mkdirs, so only the last directory level is created here;
        // requestDownloadRoute calls mkdirs on the same path anyway. The route is then requested
        // with autoUpgrade true and the caller's progress listener.
        String fmMapFileDirectory = getFMMapFileDirectory(upgradeInfo.getMapId());
        File file = new File(fmMapFileDirectory);
        if (!file.exists()){
            file.mkdir();
        }
        requestDownloadRoute(context,upgradeInfo.getMapId(),upgradeInfo.getVersion(),true,downloadProgressListener,mapHandler);
    }

    /**
     * 获取离线地图在SD卡缓存目录路径
     * @param mapId 地图id
     * @return 地图文件目录路径
     */
    public static String getFMMapFileDirectory(String mapId){
        // Gives one directory per map under the map resource directory. For example, id 123 gives
        // the resource directory followed by 123/.
        return FMDataManager.getFMMapResourceDirectory() + mapId + File.separator;
    }

    /**
     * 获取离线地图在SD卡缓存位置路径
     * @param mapId 地图id
     * @return 地图文件路径
     */
    public static String getFMMapFilePath(String mapId){
        // For example, id 123 gives 123/123.fmap under the resource directory.
        return getFMMapFileDirectory(mapId) + mapId + ".fmap";
    }

    /**
     * 获取离线地图在SD卡缓存临时文件位置路径
     * @param mapId 地图id
     * @return 地图文件临时路径
     */
    private static String getFMMapTempFilePath(String mapId){
        // Sits next to the map file, for example 123/123.fmap_temp, so the rename in
        // downloadMapFile stays inside one directory.
        return getFMMapFileDirectory(mapId) + mapId + TEMP_SUFFIX;
    }


    /**
     * 获取地图在本地的缓存文件，该路径是地图内部用的缓存地址
     * @param mapId  地图id
     * @return 本地地图文件，不存在时返回null
     */
    @Override
    public File getLocalData(String mapId){
        // Only the finished .fmap file counts. A leftover temporary file gives null.
        String mapFilePath = getFMMapFilePath(mapId);
        File file = new File(mapFilePath);
        if (file.exists()){
            return file;
        }
        return null;
    }

    @Override
    public void cancelAllDownloadTask() {
        for (String key : downloadTasks.keySet()) {
            cancelDownloadTask(key);
        }
    }

    /**
     * 取消地图下载任务
     * @param mapId 地图id
     */
    @Override
    public void cancelDownloadTask(String mapId) {
        // The entry is removed before cancelling. cancel(true) allows a running request thread to
        // be interrupted.
        Future<?> task = downloadTasks.remove(mapId);
        if (task != null) {
            task.cancel(true);
        }
    }

    /**
     * 删除某个地图文件
     * @param mapId 地图id
     */
    @Override
    public void deleteLocalData(String mapId) {
        // Only the direct children of the map directory are deleted, and then the directory
        // itself.
        File deleteFile = new File(getFMMapFileDirectory(mapId));
        if(deleteFile.isDirectory())
        {
            File[] files = deleteFile.listFiles();
            for(File file : files)
            {
                file.delete();
            }
        }
        deleteFile.delete();
    }


    @Override
    public void deleteAllLocalData() {
        // Goes two levels deep: every file inside each map directory, then each entry of the
        // resource directory.
        File deleteFiles = new File(FMDataManager.getFMMapResourceDirectory());
        if(deleteFiles.isDirectory())
        {
            File[] files = deleteFiles.listFiles();
            for(File file : files)
            {
                if (file.isDirectory()){
                    File[] mapFiles = file.listFiles();
                    for (File f: mapFiles){
                        f.delete();
                    }
                }
                file.delete();
            }
        }
    }

    /**
     * 判断地图文件是否存在
     * @param mapId 地图id
     * @return 是否存在，存在为true，否则为false
     */
    public boolean isExists(String mapId) {
        // Checks only the finished .fmap file; a temporary file does not count.
        String mapFilePath = getFMMapFilePath(mapId);
        File file = new File(mapFilePath);
        return file.exists();
    }

    @Override
    protected void checkKey(String url, RequestParams params, AsyncHttpResponseHandler handler) {
        // Each call builds a new FMDataDownloader on the shared executorService and sends the
        // request as a POST through the given loopj handler.
        new FMDataDownloader(FMMapSDK.getApplicationContext(), executorService).commitRequestUsePost(url, params, handler);
    }
}
