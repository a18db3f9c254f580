package com.norbetor.android.map;

/**
 * 地图视图模式
 * <p>
 * <ul>
 *     <li>{@link #FMVIEW_MODE_2D}二维模式</li>
 *     <li>{@link #FMVIEW_MODE_3D}三维模式</li>
 * </ul>
 */
public enum FMViewMode {

    /**
     * getMode returns 0 for 2D and 1 for 3D. The codes are set explicitly rather than taken from
     * ordinal().
     */
    FMVIEW_MODE_2D(0), FMVIEW_MODE_3D(1);

    private int mode = 0;

    private FMViewMode(int m) {
        this.mode = m;
    }

    public int getMode() {
        return mode;
    }
}
