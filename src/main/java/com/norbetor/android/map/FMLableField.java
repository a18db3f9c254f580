package com.norbetor.android.map;

/**
 * 地图标注字段显示模式
 * <p>
 * <ul>
 *     <li>{@link #NAME}中文</li>
 *     <li>{@link #ENAME}英文</li>
 * </ul>
 */
public enum FMLableField {

    /**
     * getMode returns the code in parentheses, not ordinal(). Keep these codes if the constants
     * are reordered.
     */
    NAME(0),
    ENAME(1);

    private int mode = 0;

    private FMLableField(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }
}
