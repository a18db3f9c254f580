/*
 * Converts colors between packed ARGB ints and float arrays ordered red, green, blue, alpha.
 */
package com.norbetor.android.utils;

/**
 * 颜色处理类
 */
public class FMColorUtils {
    private FMColorUtils() {
        // 屏蔽默认构造方法
    }

    /**
     * 颜色整数转换浮点型数组
     *
     * @param color 颜色值
     * @return RGBA对应的float型数组
     */
    public static float[] colorToFloat(int color) {
        float[] floats = new float[4];
        // Alpha goes to index 3, so 0xFF00FF00 yields {0, 1, 0, 1}.
        floats[3] = ((color >> 24) & 0xFF) / 255f;
        floats[0] = ((color >> 16) & 0xFF) / 255f;
        floats[1] = ((color >> 8) & 0xFF) / 255f;
        floats[2] = ((color) & 0xFF) / 255f;
        return floats;
    }

    /**
     * 颜色浮点数组转化为颜色整数
     *
     * @param colors 颜色float型数组
     * @return 颜色值
     */
    public static int colorToInt(float[] colors) {
        // Each channel is truncated rather than rounded, and values outside 0 to 1 are not
        // clamped.
        return ((int) (colors[3] * 255)) << 24 | ((int) (colors[0] * 255)) << 16
                | ((int) (colors[1] * 255)) << 8 | ((int) (colors[2] * 255));
    }
}
