/*
 * Holds the settings for an image marker drawn at a navigation point. By default the marker sits
 * above the node model, renders as a billboard, anchors at the bottom centre, is 64 by 64, and has
 * no bitmap. Its image id and custom height both start at -1. Every setter stores its value
 * without checking it.
 */
package com.norbetor.android.analysis.navi;

import android.graphics.Bitmap;

import com.norbetor.android.map.marker.FMImageMarker;

public class FMPointOption {

    private FMImageMarker.FMImageMarkerOffsetMode offsetMode = FMImageMarker.FMImageMarkerOffsetMode.FMNODE_MODEL_ABOVE;
    private FMImageMarker.FMImageMarkerRenderMode renderMode = FMImageMarker.FMImageMarkerRenderMode.BILLBOARD;
    private FMImageMarker.FMImageMarkerAnchorMode anchorMode = FMImageMarker.FMImageMarkerAnchorMode.BOTTTOM_CENTER;
    /**
     * Stays -1 until setCustomOffsetHeight is called; nothing else writes it.
     */
    private float customHeight = -1.0f;
    private int width = 64;
    private int height = 64;
    /**
     * Null until setBitmap is called.
     */
    private Bitmap bitmap;
    // 图片的ID
    private int imageId = -1;

    public FMImageMarker.FMImageMarkerRenderMode getRenderMode() {
        return renderMode;
    }

    public void setRenderMode(FMImageMarker.FMImageMarkerRenderMode renderMode) {
        this.renderMode = renderMode;
    }

    public FMImageMarker.FMImageMarkerAnchorMode getAnchorMode() {
        return anchorMode;
    }

    public void setAnchorMode(FMImageMarker.FMImageMarkerAnchorMode anchorMode) {
        this.anchorMode = anchorMode;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setImageId(int imageId) {
        this.imageId = imageId;
    }

    public int getImageId() {
        return imageId;
    }

    /**
     * Sets the mode and the height together, so callers need no separate mode call. A later
     * setFMImageMarkerOffsetMode replaces the mode but leaves customHeight as it was.
     */
    public void setCustomOffsetHeight(float height) {
        offsetMode = FMImageMarker.FMImageMarkerOffsetMode.FMNODE_CUSTOM_HEIGHT;
        customHeight = height;
    }

    public void setFMImageMarkerOffsetMode(FMImageMarker.FMImageMarkerOffsetMode offsetMode) {
        this.offsetMode = offsetMode;
    }

    /**
     * Returns -1 if no custom height has ever been set, even when the offset mode was switched to
     * FMNODE_CUSTOM_HEIGHT through setFMImageMarkerOffsetMode.
     */
    public float getCustomHeightOffset() {
        return customHeight;
    }

    public FMImageMarker.FMImageMarkerOffsetMode getFMImageMarkerOffsetMode() {
        return offsetMode;
    }
}
