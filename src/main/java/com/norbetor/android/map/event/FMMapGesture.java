/*
 * Map gesture kinds, each with an int code: touch is 0, and rotate, tilt, zoom, drag and swipe are
 * the distinct powers of two 1, 2, 4, 8 and 16.
 */
package com.norbetor.android.map.event;

public enum FMMapGesture {

    /**
     * 点击
     */
    FMMAPGESTURE_TOUCH(0),

    /**
     * 旋转
     */
    FMMAPGESTURE_ROTATE(1),

    /**
     * 倾斜
     */
    FMMAPGESTURE_TILT(2),

    /**
     * 缩放
     */
    FMMAPGESTURE_ZOOM(1 << 2),

    /**
     * 平移
     */
    FMMAPGESTURE_DRAG(1 << 3),

    /**
     * 快速滑动
     */
    FMMAPGESTURE_SWIPE(1 << 4);

    private int type = 0;

    private FMMapGesture(int type) {
        this.type = type;
    }
}
