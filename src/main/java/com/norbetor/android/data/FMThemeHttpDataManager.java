/*
 * Downloads theme packages as zip archives into the theme resource directory, unpacks each one
 * into its own directory, and reports the result to a caller's Handler with the FMMap theme
 * message codes. download creates a temporary zip file and issues a GET, whose Future is put into
 * downloadTasks under the theme id. It then writes the body into the temporary file and extracts
 * it. The path helpers place the zip, the temporary file and the unpacked .theme file at fixed
 * spots derived from the theme id. getLocalData, the delete methods and the cancel methods work on
 * those same paths and tasks.
 */
package com.norbetor.android.data;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.norbetor.android.FMErrorMsg;
import com.norbetor.android.FMMapSDK;
import com.norbetor.android.map.FMMap;
import com.norbetor.android.utils.FMFileUtils;
import com.norbetor.android.utils.FMLog;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.concurrent.Future;

import org.json.JSONException;
import org.json.JSONObject;

public final class FMThemeHttpDataManager extends FMDataManager{

    /**
     * Volatile, for the same double-checked locking as the map manager's singleton.
     */
    private static volatile FMThemeHttpDataManager instance;

    private FMThemeHttpDataManager() {
    }

    public static FMThemeHttpDataManager getDataManager() {
        if (instance == null) {
            synchronized (FMThemeHttpDataManager.class) {
                if (instance == null) {
                    instance = new FMThemeHttpDataManager();
                }
            }
        }
        return instance;
    }

    /**
     * The zip sits directly in the theme resource directory, beside the per-theme directories. For
     * example, id abc gives abc.zip.
     */
    public  String getFMThemePackagePath(String themeId){
        return getFMThemeResourceDirectory()+themeId+".zip";
    }

    /**
     * 获取主题包在SD卡缓存临时文件位置路径
     * @param themeId 主题id
     * @return 主题包临时路径
     */
    private String getFMThemeTempFilePath(String themeId){
        return getFMThemeResourceDirectory()+themeId+".zip_temp";
    }

    public  static String getFMThemeFileDirectory(String themeId){
        return getFMThemeResourceDirectory()+themeId+File.separator;
    }

    /**
     * For example, id abc gives abc/abc.theme. getLocalData looks only here, so a theme counts as
     * present only after unpacking produced this file.
     */
    public static String getFMThemeFilePath(String themeId){
        return getFMThemeFileDirectory(themeId) + themeId + ".theme";
    }

    @Override
    public File getLocalData(String themeId) {
        String fmThemeFilePath = getFMThemeFilePath(themeId);
        File file = new File(fmThemeFilePath);
        if (file.exists()){
            return file;
        }
        return null;
    }

    @Override
    public void cancelDownloadTask(String themeId) {
        Future<?> task = downloadTasks.remove(themeId);
        if (task != null) {
            task.cancel(true);
        }
    }

    @Override
    public void deleteLocalData(String themeId) {
        // Deletes the unpacked directory's direct children and the directory itself, then the zip
        // package, whether or not the directory existed.
        File deleteFile = new File(getFMThemeFileDirectory(themeId));
        if(deleteFile.exists())
        {
            File[] files = deleteFile.listFiles();
            for(File file : files)
            {
                file.delete();
            }
            deleteFile.delete();
        }
        File deletePackage = new File(getFMThemePackagePath(themeId));
        deletePackage.delete();
    }

    /**
     * 删除本地主题资源（名称含"2001"的除外）
     */
    @Override
    public void deleteAllLocalData() {
        String fmThemeResourceDirectory = getFMThemeResourceDirectory();
        File themeDir = new File(fmThemeResourceDirectory);
        if (themeDir.isDirectory()){
            File[] files = themeDir.listFiles();
            for (File file : files){
                // Any entry whose name contains FMMapSDK.DEFAULT_THEME is skipped, so the default
                // theme's directory and zip both survive.
                if (file.getName().contains(FMMapSDK.DEFAULT_THEME)){
                    continue;
                }
                // For a directory, only its children are deleted; the directory itself stays.
                if (file.isDirectory()){
                    File[] childFiles = file.listFiles();
                    for (File childFile : childFiles){
                        childFile.delete();
                    }
                }else{
                    file.delete();
                }
            }
        }
    }

    @Override
    public void cancelAllDownloadTask() {
        for (String key : downloadTasks.keySet()) {
            cancelDownloadTask(key);
        }
    }

    public void download(Context context, final String themeid, final Handler mapHandler){
        final String fmThemeResourceDirectory = getFMThemeResourceDirectory();

        File file = new File(fmThemeResourceDirectory);
        if (!file.exists()){
            file.mkdirs();
        }

        // The temporary zip is created before the request is made. If creation fails, the failure
        // is only logged and the request still goes out.
        final File tempFile = new File(getFMThemeTempFilePath(themeid));
        if (!tempFile.exists()){
            try {
                tempFile.createNewFile();
            } catch (IOException e) {
                FMLog.le("FMThemeDataManager#createNewFile",e.getMessage());
            }
        }

        // The server path repeats the id, for example webtheme/abc/abc.zip.
        String themeDownUrl = ServerUrl + "webtheme/" + themeid +
                "/" + themeid + ".zip";
        downloadTasks.put(themeid, FMHttpUtils.getFMHttpUtils().doGet(themeDownUrl, new FMCallBackListener() {
            @Override
            public void onFinish(HttpURLConnection urlConnection, byte[] response) {
                // With no body, the temporary file is removed and ERR_THEME_NOT_EXIST is reported
                // with the .theme path.
                if (response == null){
                    tempFile.delete();
                    Message message = mapHandler.obtainMessage(FMMap.THEME_FAILURE);
                    message.arg1 = FMErrorMsg.ERR_THEME_NOT_EXIST;
                    message.obj = getFMThemeFilePath(themeid);
                    mapHandler.sendMessage(message);
                    return;
                }

                String themeFilePath = getFMThemeFilePath(themeid);
                String tempFilePath = getFMThemeTempFilePath(themeid);

                File themeFile = new File(tempFilePath);
                if (!themeFile.exists()){
                    themeFile.mkdirs();
                }

                try {
                    // The body goes into the temporary zip, which is then extracted into the theme
                    // directory. An extraction failure is reported as ERR_THEME_FILE and returns
                    // before the temporary file is removed.
                    FMFileUtils.writeFile(tempFile,response,false);
                    try {
                        FMFileUtils.decompressionZipFile(themeFile,getFMThemeFileDirectory(themeid));
                    } catch (Exception e){
                        FMLog.le("theme","theme package  errors!");
                        Message message = mapHandler.obtainMessage(FMMap.THEME_FAILURE);
                        message.arg1 = FMErrorMsg.ERR_THEME_FILE;
                        message.obj = themeFilePath;
                        mapHandler.sendMessage(message);
                        return;
                    }

                    // The temporary file is removed only after extraction succeeded, and then
                    // success is reported with the .theme path.
                    themeFile.delete();

                    Message message = mapHandler.obtainMessage(FMMap.DOWNLOAD_THEME_SUCCESS);
                    message.obj = getFMThemeFilePath(themeid);
                    mapHandler.sendMessage(message);
                } catch (Exception e) {
                    FMLog.le("downloadUseHttp",e.getMessage());
                    Message message = mapHandler.obtainMessage(FMMap.THEME_FAILURE);
                    message.arg1 = FMErrorMsg.ERR_THEME_FILE;
                    message.obj = themeFilePath;
                    mapHandler.sendMessage(message);
                }
            }

            @Override
            public void onError(int error, byte[] bytes) {

                // A single message is filled in according to the error. Code 2063 gives arg1 21,
                // and code 2068 is passed on as 2068. Any other code, bad JSON or no body gives
                // ERR_THEME_NOT_EXIST. obj is always the .theme path.
                Message message = mapHandler.obtainMessage(FMMap.THEME_FAILURE);
                if (bytes != null) {
                    String errorJson = new String(bytes);
                    try {
                        int errorCode = new JSONObject(errorJson).getInt("error_code");
                        if (errorCode == 2063) {
                            message.obj = getFMThemeFilePath(themeid);
                            message.arg1 = 21;
                            mapHandler.sendMessage(message);
                            return;
                        }
                        else if (errorCode == 2068){
                            message.arg1 = 2068;
                            message.obj = getFMThemeFilePath(themeid);
                            mapHandler.sendMessage(message);
                            return;
                        }else{
                            FMLog.le("download theme ERROR", errorCode+"");
                            message.arg1 = FMErrorMsg.ERR_THEME_NOT_EXIST;
                            message.obj = getFMThemeFilePath(themeid);
                            mapHandler.sendMessage(message);
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                        FMLog.le("download theme ERROR",e1.getMessage());
                        message.arg1 = FMErrorMsg.ERR_THEME_NOT_EXIST;
                        message.obj = getFMThemeFilePath(themeid);
                        mapHandler.sendMessage(message);
                    }
                }else{
                    message.arg1 = FMErrorMsg.ERR_THEME_NOT_EXIST;
                    message.obj = getFMThemeFilePath(themeid);
                    mapHandler.sendMessage(message);
                }
            }
        }));
    }

    @Override
    protected void checkKey(String url, RequestParams params, AsyncHttpResponseHandler handler) {
        new FMDataDownloader(FMMapSDK.getApplicationContext(), executorService).commitRequestUsePost(url, params, handler);
    }
}
