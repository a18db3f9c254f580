package com.norbetor.android.map.layer;

class JniGroup {
    /**
     * 获取native层楼层对象的指针
     *
     * @param mapHandle 地图指针
     * @return 楼层对象指针
     */
    public static native long getFMGroup(long mapHandle, int groupId);
}
