package com.norbetor.android.map.layer;

/**
 * label标注图层
 */
class JniLabelLayer {

    /**
     * 设置标注文字
     * @param layerHandle 图层handle
     * @param field 文字设置字段
     */
    public static native void setLabelFiled(long layerHandle, int field);
}
