/*
 * Abstract base for map geometry objects that holds two free-form extras, a Bundle and a
 * description string, with getters and setters. The Bundle is kept by reference, so changes made
 * to it after setBundle are seen through getBundle.
 */
package com.norbetor.android.map.geometry;

import android.os.Bundle;

/**
 * 地图几何
 */
public abstract class FMGeometry implements Cloneable {
    protected Bundle mBundle;
    /**
     * 描述信息
     */
    protected String description;
    /**
     * 构造方法
     */
    protected FMGeometry() {
    }

    /**
     * 附加内容，用于存放附加在FMGeometry中的扩展信息
     *
     * @param pBundle
     */
    public final void setBundle(Bundle pBundle) {
        mBundle = pBundle;
    }

    /**
     * 获取附加内容
     *
     * @return Bundle
     */
    public final Bundle getBundle() {
        return mBundle;
    }

    /**
     * 设置描述信息
     *
     * @param description
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * 获取描述信息
     *
     * @return 描述信息
     */
    public String getDescription() {
        return description;
    }
}
