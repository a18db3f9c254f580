/*
 * Holds the Java-side state of a map text label: its coordinate, either one string or a list of
 * lines, a layer group number, a display style and an offset mode, which the native side reads
 * through the protected getters. Public setters only change these fields. updatePosition and
 * updateText also queue a native update on the map's GL thread and then change the local field.
 * Once clear() sets the handle to 0, tasks still queued skip the native call.
 */
package com.norbetor.android.map.marker;

import android.graphics.Typeface;
import android.text.TextUtils;

import com.norbetor.android.map.geometry.FMMapCoord;
import com.norbetor.android.utils.FMLog;

import java.util.ArrayList;

/**
 * 文字标记
 */
public class FMTextMarker extends FMNode {
    /**
     * Null for markers built with the protected constructors; setCustomOffsetHeight writes its z,
     * so it needs a position set.
     */
    private FMMapCoord position; // 文本标记的坐标
    private String text; // 文本标记的内容
    /**
     * Set to true only by the list constructor; getMulti tells readers to use multiText, since
     * text then stays null.
     */
    private boolean multi = false;
    private ArrayList<String> multiText; // 文本标记内容集合
    //层级，默认为1
    private int groupId = 1;
    /**
     * Created in every constructor, so getTextStyle never returns null; the setText* setters all
     * write into this one object.
     */
    private TextMarkerStyle style;
    /**
     * Its getValue number, 1 for this default, is what getFMTextMarkerOffsetModeValue hands out.
     */
    private FMTextMarkerOffsetMode offsetMode = FMTextMarkerOffsetMode.FMNODE_EXTENT_ABOVE;

    protected FMTextMarker() {
        this.style = new TextMarkerStyle();
        nodeType = FMNodeType.FMNODE_TEXT;
    }

    /**
     * Wraps a marker that already has a native handle; position and text stay null here.
     */
    protected FMTextMarker(long handle) {
        this.handle = handle;
        this.style = new TextMarkerStyle();
        nodeType = FMNodeType.FMNODE_TEXT;
    }

    protected void setHandle(long handle) {
        this.handle = handle;
    }

    protected void setLayerHandle(long layerHandle) {
        this.layerHandle = layerHandle;
    }

    protected TextMarkerStyle getTextStyle() {
        return this.style;
    }

    protected int getFMTextMarkerOffsetModeValue() {
        return this.offsetMode.getValue();
    }

    /**
     * 创建单行显示的文字标记
     *
     * @param pPosition 文字位置
     * @param pText     文字内容
     */
    public FMTextMarker(FMMapCoord pPosition, String pText) {
        // Null or empty text is only logged, and FMLog.le always prints because its switch is a
        // constant true; the marker is still built with that text.
        if (pText == null || TextUtils.isEmpty(pText)) {
            FMLog.le("FMTextMarker ERROR", "FMTextMarker text is null or empty!");
        }
        this.position = pPosition;
        this.text = pText;
        this.style = new TextMarkerStyle();
        nodeType = FMNodeType.FMNODE_TEXT;
    }

    /**
     * 创建多行显示的文字标记
     *
     * @param pPosition 文字位置
     * @param pText     文字内容
     */
    public FMTextMarker(FMMapCoord pPosition, ArrayList<String> pText) {
        this.position = pPosition;
        // The caller's list is stored by reference, so later changes to it show here; unlike the
        // single-line constructor, an empty list is not logged.
        this.multiText = pText;
        this.style = new TextMarkerStyle();
        nodeType = FMNodeType.FMNODE_TEXT;
        this.multi = true;
    }

    protected boolean getMulti() {
        return this.multi;
    }

    /**
     * 获取文本标记的内容
     *
     * @return 返回文本标记的内容
     */
    public String getText() {
        return this.text;
    }

    /**
     * 获取多行文本标记内容集合
     *
     * @return 文本标记集合
     */
    public ArrayList<String> getMultiText() {
        return this.multiText;
    }

    /**
     * 获取文字标记位置
     *
     * @return 坐标对象 {@link FMMapCoord}
     */
    public FMMapCoord getPosition() {
        return this.position;
    }

    /**
     * 设置文字标注图层ID
     *
     * @param groupId 图层ID号
     */
    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    /**
     * 获取文字标注图ID号
     *
     * @return 文字标注所在图层ID号
     */
    public int getGroupId() {
        return this.groupId;
    }

    /**
     * 设置文字标注模式为自定义高度
     *
     * @param pOffsetHeight 文字距离底图的高度
     */
    public void setCustomOffsetHeight(float pOffsetHeight) {
        // Also switches the mode to custom height, so a later setFMTextMarkerOffsetMode call can
        // change the mode while this z value stays.
        offsetMode = FMTextMarkerOffsetMode.FMNODE_CUSTOM_HEIGHT;
        position.z = pOffsetHeight;
    }

    /**
     * 获取文字标注的自定义高度
     */
    public float getCustomHeightOffset() {
        // Returns z whatever the current mode is.
        return (float) position.z;
    }

    public void setFMTextMarkerOffsetMode(FMTextMarkerOffsetMode type) {
        offsetMode = type;
    }

    public FMTextMarkerOffsetMode getFMTextMarkerOffsetMode() {
        return offsetMode;
    }

    /**
     * 设置文本标记边框宽度
     *
     * @param pTextStrokeWidth 边框宽度
     * @return {@link FMTextMarker}
     */
    public FMTextMarker setTextStrokeWidth(float pTextStrokeWidth) {
        this.style.setStrokeWidth(pTextStrokeWidth);
        return this;
    }

    /**
     * 设置文本标记填充色
     *
     * @param pFillColor 填充色
     * @return {@link FMTextMarker}
     */
    public FMTextMarker setTextFillColor(int pFillColor) {
        this.style.setFillColor(pFillColor);
        return this;
    }

    /**
     * 设置文本标记边框颜色
     *
     * @param pStrokeColor 边框颜色
     * @return {@link FMTextMarker}
     */
    public FMTextMarker setTextStrokeColor(int pStrokeColor) {
        this.style.setStrokeColor(pStrokeColor);
        return this;
    }

    /**
     * 设置文本标记的文本大小
     *
     * @param pTextSize 文字大小
     * @return {@link FMTextMarker}
     */
    public FMTextMarker setTextSize(int pTextSize) {
        // The int size is widened to the style's float field, whose default is 14.
        this.style.setFontSize(pTextSize);
        return this;
    }

    /**
     * 更新当前地图标记文字位置
     *
     * @param newPos 新位置信息
     */
    public void updatePosition(final FMMapCoord newPos) {
        // A marker not on a map is left fully unchanged, including its position field.
        if (map == null) {
            return;
        }
        // 切换 GL 线程，调用底层方法
        map.batchExecuteInGLThread(new Runnable() {
            @Override
            public void run() {
                // 如果 文字标记 已经清空直接返回
                if (handle == 0) {
                    return;
                }
                JniMarker.updatePositionTextMarker(handle, newPos);
                map.updateMap();
            }
        });
        // Set right after queuing, so getPosition reports the new value before the GL thread has
        // applied it.
        this.position = newPos;
    }

    /**
     * 更新文字标记内容
     *
     * @param pText 更新后的文字标注内容
     */
    public void updateText(final String pText) {
        // Null is rejected before the map check, so it throws even for a marker not on a map.
        if (pText == null) {
            throw new NullPointerException("pText can't be null...");
        }
        if (map == null) {
            return;
        }
        map.batchExecuteInGLThread(new Runnable() {
            @Override
            public void run() {
                // 如果 文字标记 已经清空直接返回
                if (handle == 0) {
                    return;
                }
                JniMarker.updateText(handle, pText);
                map.updateMap();
            }
        });
        // As with updatePosition, getText returns the new text before the native label changes;
        // for a multi-line marker multiText stays as it was.
        this.text = pText;
    }

    public void clear() {
        // Only zeroes the Java handle, so tasks already queued return early.
        handle = 0;
    }

    /**
     * 文字标记显示模式，不同的显示模式对应不同的高度
     */
    public enum FMTextMarkerOffsetMode {
        FMNODE_MODEL_ABOVE(0),
        FMNODE_EXTENT_ABOVE(1),
        FMNODE_CUSTOM_HEIGHT(2);
        private int value;

        FMTextMarkerOffsetMode(int id) {
            value = id;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * 文字标记风格
     */
    protected static class TextMarkerStyle {
        /**
         * Colors are ARGB ints: 0xFFFFFFFF is opaque white, 0xFF000000 opaque black.
         */
        private int strokeColor = 0xFFFFFFFF; // 描边颜色 默认白色
        private float strokeWidth = 2.0f; // 描边宽度 默认2.0
        private float fontSize = 14.0f;  // 填充字体大小 默认14
        private Typeface typeface = Typeface.SANS_SERIF;  // 设置字体
        private int fillColor = 0xFF000000;  // 填充色  默认黑色

        public TextMarkerStyle() {

        }

        public float getFontSize() {
            return fontSize;
        }

        public void setFontSize(float fontSize) {
            this.fontSize = fontSize;
        }

        public Typeface getTypeface() {
            return typeface;
        }

        public void setTypeface(Typeface typeface) {
            this.typeface = typeface;
        }

        public int getFillColor() {
            return fillColor;
        }

        public void setFillColor(int color) {
            this.fillColor = color;
        }

        public int getStrokeColor() {
            return strokeColor;
        }

        public void setStrokeColor(int color) {
            this.strokeColor = color;
        }

        public float getStrokeWidth() {
            return strokeWidth;
        }

        public void setStrokeWidth(float width) {
            this.strokeWidth = width;
        }
    }
}
