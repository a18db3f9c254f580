/*
 * Keeps the active map theme id and its version both in memory and in a per-theme JSON file, whose
 * path comes from FMDataManager. One shared instance is used. initLocalVersion loads the file into
 * the fields, setLocalThemeId switches themes, and setNewThemeVersion records a new version. Each
 * save reads the current file, merges one key into the JSON and writes the whole object back, so
 * the themeId and currentThemeVersion keys survive each other's updates.
 */
package com.norbetor.android.data;

import android.text.TextUtils;

import com.norbetor.android.utils.FMFileUtils;
import com.norbetor.android.utils.FMLocalDataManagerUtils;
import com.norbetor.android.utils.FMLog;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 地图包更新一的后更新地图版本描述类
 */
public class FMLocalDataManager{
    //用来存储当前的底图版本号
    protected int currentThemeVersion = 0;
    //当前当前的主题包Id
    protected String  currentThemeId = null;
    protected int newThemeVersion = 0;

    /**
     * volatile so that the double-checked lock below publishes a fully built instance to other
     * threads.
     */
    private static volatile FMLocalDataManager instance;

    /**
     * Lazily creates the single instance. The second null check inside the lock stops two threads
     * that both passed the first check from each creating one.
     */
    public static FMLocalDataManager getFMLocalDataManager() {
        if(instance == null) {
            synchronized (FMLocalDataManager.class) {
                if(instance == null) {
                    instance = new FMLocalDataManager();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化当前的环境数据
     */
    public void initLocalVersion(String themeId) {
        String fmMapVersionManagerDirectory = FMDataManager.getFMMapVersionManagerPath(themeId);
        FMLog.li("fmMapVersionManagerDirectory"+fmMapVersionManagerDirectory);
        // If the read result is empty, the fields keep their previous values. A missing key makes
        // optString give "" and optInt give 0, so a file holding only themeId sets the version to
        // 0.
        String localData = FMLocalDataManagerUtils.readJsonFile(fmMapVersionManagerDirectory);
        if(!TextUtils.isEmpty(localData)){
            try {
                JSONObject data = new JSONObject(localData);
                currentThemeId = data.optString("themeId");
                currentThemeVersion = data.optInt("currentThemeVersion");
                FMLog.li("currentThemeVersion"+currentThemeVersion);
            } catch (JSONException e) {
                // Invalid JSON is only logged, and the fields are left as they were.
                e.printStackTrace();
            }
        }
    }

    public void setLocalThemeId(String  themeId) {
        // Stored data is cleared only when switching away from a known id. While currentThemeId is
        // null, the theme directory is kept. Switching from "a" to "b" deletes the stored theme
        // files and resets the version to 0 before "b" is saved.
        if(currentThemeId != null && !themeId.equals(currentThemeId)) {
            FMFileUtils.deleteNorbeTorThemeDir();
            currentThemeId = null;
            currentThemeVersion = 0;
        }
        saveThemeId(themeId);
    }

    /**
     * The parameter shadows the field, so the check compares the incoming version with the one
     * held in memory. With 4 in memory, saving 5 writes 5, while saving 3 leaves the stored value
     * alone but still rewrites the file. Malformed existing JSON returns without writing.
     */
    private void saveThemeVersion(String themeId,int  currentThemeVersion) {
        String fmMapVersionManagerDirectory = FMDataManager.getFMMapVersionManagerPath(themeId);
        String localData = FMLocalDataManagerUtils.readJsonFile(fmMapVersionManagerDirectory);
        File wf = new File(fmMapVersionManagerDirectory);
        JSONObject jobject = null;
        try {
            if(!TextUtils.isEmpty(localData)) {
                jobject = new JSONObject(localData);
            }else {
                jobject = new JSONObject();
            }
            if(currentThemeVersion >= this.currentThemeVersion) {
                jobject.put("currentThemeVersion",currentThemeVersion);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        FMLog.li("localData" +jobject.toString());
        FMLocalDataManagerUtils.writeJsonFile(jobject.toString(),wf);
    }
    private void saveThemeId(String  currentThemeId) {
        String fmMapVersionManagerDirectory = FMDataManager.getFMMapVersionManagerPath(currentThemeId);
        String localData = FMLocalDataManagerUtils.readJsonFile(fmMapVersionManagerDirectory);
        File wf = new File(fmMapVersionManagerDirectory);
        JSONObject jobject = null;
        try {
            if(!TextUtils.isEmpty(localData)) {
                jobject = new JSONObject(localData);
            }else {
                jobject = new JSONObject();
            }
            jobject.put("themeId",currentThemeId);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        FMLog.li("localData" +jobject.toString());
        FMLocalDataManagerUtils.writeJsonFile(jobject.toString(),wf);
        // The field changes only after the write, and not at all when the existing JSON fails to
        // parse.
        this.currentThemeId = currentThemeId;
    }

    public int getCurrentThemeVersion() {
        return currentThemeVersion;
    }
    /**
     * Memory is updated unconditionally after saving. With 5 in memory and a new version of 3, the
     * file keeps 5 while getCurrentThemeVersion returns 3.
     */
    public void setNewThemeVersion(String themeId,int newThemeVersion){
        this.newThemeVersion = newThemeVersion;
        // The in-memory version is set after saving, so the check in saveThemeVersion compares
        // against the previous value.
        FMLog.li("setNewThemeVersion"+newThemeVersion);
        saveThemeVersion(themeId,newThemeVersion);
        this.currentThemeVersion = newThemeVersion;
    }

    public String getCurrentThemeId() {
        return currentThemeId;
    }
}
