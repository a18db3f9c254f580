/*
 * Keeps one shared registry of activities and activity groups parsed from JSON asset files, plus a
 * list of activity codes that the map view uses to track which activities it has shown.
 * setDataResources must run first to fill the activity map that getActivity reads. createGroup
 * adds groups on its own. The masked list is edited by code or by FMActivity. getMaskedList and
 * getActivityGroups return the live collections, so edits by callers change the manager's state.
 */
package com.norbetor.android.wrapmv;

import com.norbetor.android.FMMapSDK;
import com.norbetor.android.wrapmv.entity.FMActivity;
import com.norbetor.android.wrapmv.entity.FMActivityArray;
import com.norbetor.android.wrapmv.entity.FMActivityGroup;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 活动管理类，用于从新创建、管理成员的活动
 */
public class FMActivityManager {
    /**
     * Keyed by activity code. It stays null until setDataResources reads its file, so getActivity
     * needs that call to have succeeded first.
     */
    private HashMap<String, FMActivity> mActHashMap;

    /**
     * Holds each code at most once, because both add methods check contains before adding.
     */
    private ArrayList<String> mMaskedList = new ArrayList<>();
    private HashMap<String, FMActivityGroup> mActGroupHashMap = new HashMap<>();
    private static volatile FMActivityManager mInstance = null;

    /**
     * 活动管理器的构造函数
     */
    FMActivityManager() {
    }

    /**
     * 获得活动管理的实例。
     *
     * @return 活动管理类的实例。
     */
    public static FMActivityManager getInstance() {
        // Double-checked locking. The volatile field lets the unsynchronized first check see a
        // fully built instance, and the second check inside the lock stops two threads from each
        // creating one.
        if (mInstance == null) {
            synchronized (FMActivityManager.class) {
                if (mInstance == null) {
                    mInstance = new FMActivityManager();
                }
                return mInstance;
            }
        }
        return mInstance;
    }

    /**
     * 设置活动的资源文件资源。该资源文件必须是以json格式存储活动信息的文件。详细格式可查阅数据结构{@linkplain FMActivity}。
     *
     * @param pResourcesFileName 资源文件文件名，该文件必须以json格式存储活动的信息。
     * @param pNeedReloading 当重复设置同一个文件时，是否需要重新加载该文件。如果为true，将重新加载；如果为false，将永久拒绝加载新的文件。
     */
    public void setDataResources(String pResourcesFileName, boolean pNeedReloading) {
        // A map that already holds activities is either cleared for a reload or left as it is. An
        // empty or never-loaded map always goes on to load.
        if (mActHashMap != null && !mActHashMap.isEmpty()) {
            if (pNeedReloading) {
                mActHashMap.clear();
            } else {
                return;
            }
        }

        // If the asset can't be read, nothing more happens, so a reload that cleared the map
        // leaves it empty.
        byte[] bytes = FMMapSDK.getFMResourceManager().readAssetsFile(pResourcesFileName);
        if (bytes != null) {
            String jsonStr = new String(bytes);

            Gson gson = new Gson();
            FMActivityArray activityArray = gson.fromJson(jsonStr, FMActivityArray.class);
            // The map is rebuilt with a size taken from the list. If two activities share a code,
            // the later one in the file replaces the earlier one.
            mActHashMap = new HashMap<>(activityArray.getActivityList().length);
            for (FMActivity activity : activityArray.getActivityList()) {
                mActHashMap.put(activity.getActivityCode(), activity);
                activity = null;
            }
            jsonStr = null;
            bytes = null;
            activityArray = null;
        }
    }

    /**
     * 创建一个活动分组。该资源文件必须是以json格式存储活动信息的文件。详细格式可查阅数据结构{@linkplain FMActivityGroup}。
     *
     * @param pResourcesFileName 资源文件文件名，该文件必须以json格式存储活动的信息。
     * @return 创建的活动分组，文件读取失败时返回null。
     */
    public FMActivityGroup createGroup(String pResourcesFileName) {
        FMActivityGroup activityGroup = null;

        byte[] bytes = FMMapSDK.getFMResourceManager().readAssetsFile(pResourcesFileName);
        if (bytes != null) {
            String jsonStr = new String(bytes);

            Gson gson = new Gson();
            activityGroup = gson.fromJson(jsonStr, FMActivityGroup.class);
            // Groups are keyed by their group code, so a file whose group code is already
            // registered replaces that group.
            mActGroupHashMap.put(activityGroup.getActivityGroupCode(), activityGroup);
        }
        return activityGroup;
    }

    /**
     * 根据活动编号查询相应的活动。
     *
     * @param pCode 活动编号。
     * @return 返回符合活动编号的活动，没有查询到返回null；
     */
    public FMActivity getActivity(String pCode) {
        return mActHashMap.get(pCode);
    }

    /**
     * 根据活动编号将该活动添加到屏蔽链表中。
     *
     * @param pCode 活动编号。
     */
    public void addToMaskedList(String pCode) {
        if (!mMaskedList.contains(pCode)) {
            mMaskedList.add(pCode);
        }
    }

    /**
     * 将给定活动内部的活动编号添加到屏蔽链表中。
     *
     * @param pActivity 活动实例。
     */
    public void addToMaskedList(FMActivity pActivity) {
        if (!mMaskedList.contains(pActivity.getActivityCode())) {
            mMaskedList.add(pActivity.getActivityCode());
        }
    }

    /**
     * 根据活动编号将该活动从屏蔽链表中移除。
     *
     * @param pCode 活动编号。
     */
    public void removeFromMaskedList(String pCode) {
        if (mMaskedList.contains(pCode)) {
            mMaskedList.remove(pCode);
        }
    }

    /**
     * 将给定活动内部的活动编号从屏蔽链表中移除。
     *
     * @param pActivity 活动实例。
     */
    public void removeFromMaskedList(FMActivity pActivity) {
        if (mMaskedList.contains(pActivity.getActivityCode())) {
            mMaskedList.remove(pActivity.getActivityCode());
        }
    }

    /**
     * 获得被屏蔽的活动编号链表的实例。
     *
     * @return ArrayList实例。
     */
    public ArrayList<String> getMaskedList() {
        return mMaskedList;
    }

    /**
     * 获得创建的活动分组成员
     *
     * @return HashMap实例。
     */
    public HashMap<String, FMActivityGroup> getActivityGroups() {
        return mActGroupHashMap;
    }
}
