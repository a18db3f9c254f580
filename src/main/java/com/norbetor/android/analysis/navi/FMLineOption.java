/*
 * Mutable settings for drawing a navigation route line: width, fill colour, line type, mode, depth
 * mode and texture image, each with a default. Each texture setter sets both the image path and
 * its source code, and only classes in this package read them back, through the package-private
 * getters.
 */
package com.norbetor.android.analysis.navi;

import android.graphics.Color;

import com.norbetor.android.map.marker.FMLineMarker;

public class FMLineOption {

    private float lineWidth = 2f; // 路径宽
    /**
     * Color.parseColor on a six-digit string yields an opaque ARGB int, here 0xFF33CC61, not the
     * bare 0x33cc61.
     */
    private int lineFillColor = Color.parseColor("#33cc61"); // 路径填充色
    private FMLineMarker.FMLineType lineType = FMLineMarker.FMLineType.FMLINE_TEXTURE_DEFAULT; // 路径类型
    private FMLineMarker.FMLineMode lineMode = FMLineMarker.FMLineMode.FMLINE_PLANE; // 路径模式
    private String textureImagePath = "pic/line_track.png"; // 路径贴图
    private byte textureImageSource = 1; // 贴图来源：0 SD卡，1 assets，2 资源ID
    private double offset = 0;
    private FMLineMarker.FMLineDepthMode depthMode = FMLineMarker.FMLineDepthMode.FMLINE_DEPTH_LESS_PASS; //路径深度模式

    /**
     * 设置路径宽度。
     */
    public void setLineWidth(float lineWidth) {
        // There is no range check, so any float, including zero or a negative value, is stored as
        // given.
        this.lineWidth = lineWidth;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    /**
     * 设置路径填充色（默认为：0x33cc61）。
     */
    public void setLineFillColor(int lineFillColor) {
        this.lineFillColor = lineFillColor;
    }

    public int getLineFillColor() {
        return lineFillColor;
    }

    /**
     * 设置路径类型。
     */
    public void setLineType(FMLineMarker.FMLineType lineType) {
        this.lineType = lineType;
    }

    public FMLineMarker.FMLineType getLineType() {
        return lineType;
    }

    /**
     * 设置路径模式。
     */
    public void setLineMode(FMLineMarker.FMLineMode lineMode) {
        this.lineMode = lineMode;
    }

    public FMLineMarker.FMLineMode getLineMode() {
        return lineMode;
    }

    /**
     * 设置路径纹理贴图来自SD卡资源（请保证传入的图片在SD卡存在）。
     */
    public void setTextureImageFromSdcard(String imagePath) {
        // Whichever of the three texture setters runs last decides both the source and the path.
        textureImageSource = 0;
        this.textureImagePath = imagePath;
    }

    /**
     * 设置路径纹理贴图来自assets目录。
     */
    public void setTextureImageFromAssets(String imagePath) {
        textureImageSource = 1;
        this.textureImagePath = imagePath;
    }

    /**
     * 设置路径纹理贴图来自drawable。
     */
    public void setTextureImageFromRes(int resId) {
        textureImageSource = 2;
        // The resource ID is stored as its decimal string, so 42 becomes "42", and a reader must
        // parse the path back to an int when the source is 2.
        this.textureImagePath = String.valueOf(resId);
    }

    String getTextureImagePath() {
        return textureImagePath;
    }

    byte getTextureImageSource() {
        return textureImageSource;
    }

    /**
     * 设置路径深度模式。
     */
    public void setDepthMode(FMLineMarker.FMLineDepthMode depthMode) {
        this.depthMode = depthMode;
    }

    /**
     * 获取路径深度模式。
     */
    public FMLineMarker.FMLineDepthMode getDepthMode() {
        return this.depthMode;
    }
}
