package com.norbetor.android.map;

/**
 * 地图渲染模式
 * <p>
 * <ul>
 *     <li>{@link #RENDER_MODE_NORMAL}正常渲染</li>
 *     <li>{@link #RENDER_MODE_LINE_FRAME}线框渲染</li>
 * </ul>
 */
public enum FMRenderMode {

    /**
     * getMode hands out these codes, not ordinal(): 0 for RENDER_MODE_NORMAL and 1 for
     * RENDER_MODE_LINE_FRAME.
     */
    RENDER_MODE_NORMAL(0),
    RENDER_MODE_LINE_FRAME(1);

    private int mode = 0;

    private FMRenderMode(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }
}
