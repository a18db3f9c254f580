/*
 * Holds a polyline map marker made of FMSegment point runs, with a LineMarkerStyle and a texture
 * reference. Segments are checked before they are stored: if any segment has null or empty points,
 * the whole list is rejected. Accepted segments go into both segments and mDrawSegments, and clear
 * empties both lists and resets the handles. getSmoothCoords copies every point and smooths the
 * copies with FMMath using the line width, and getSmoothAngles turns those coordinates into
 * per-point angles. The texture setters record a path and a source kind, which getTexturePath
 * joins into one string.
 */
package com.norbetor.android.map.marker;

import android.graphics.Color;

import com.norbetor.android.analysis.navi.FMNaviLineMarker;
import com.norbetor.android.map.geometry.FMMapCoord;
import com.norbetor.android.utils.FMLog;
import com.norbetor.android.utils.FMMath;

import java.util.ArrayList;

/**
 * 线对象实体（能配置线的各种显示方式）
 *
 */
public class FMLineMarker extends FMNode {

    private ArrayList<FMSegment> segments;
    protected ArrayList<FMSegment> mDrawSegments;
    private LineMarkerStyle lineStyle;
    private String texturePath;
    private MarkerResourceType textureSource;

    /**
     * Starts as an empty array and is reset to one by clear; filled only through
     * setHandlesInGaodeMarker.
     */
    protected long[] mHandlesInGaodeMarker;

    protected ArrayList<FMNaviLineMarker.Across> acrosses ;

    /**
     * Starts with empty lists and the default asset texture, bound to the given handle.
     */
    protected FMLineMarker(long handle) {

        segments = new ArrayList<>();
        mDrawSegments = new ArrayList<>();
        lineStyle = new LineMarkerStyle();
        // The default texture is an assets path, matching RESOURCE_PIC_ASSETS set next.
        texturePath = "pic/line_track.png";
        textureSource = MarkerResourceType.RESOURCE_PIC_ASSETS;
        mHandlesInGaodeMarker = new long[0];
        acrosses = new ArrayList<>();
        this.handle = handle;
        nodeType = FMNodeType.FMNODE_LINE;
    }

    public void setAcrosses(ArrayList<FMNaviLineMarker.Across> acrosses) {
        this.acrosses = acrosses;
    }

    public ArrayList<FMNaviLineMarker.Across> getAcrosses() {
        return acrosses;
    }


    protected void setHandle(long pHandle) {
        this.handle = pHandle;
    }

    protected void setLayerHandle(long pLayerHandle) {
        this.layerHandle = pLayerHandle;
    }

    protected String getTexturePath() {
        // The missing path is only logged; the concatenation still runs, and a null path turns
        // into the text "null" before the key.
        if (null == texturePath || "".equals(texturePath)) {
            FMLog.le("FMLineMarker#getTexturePath", "can't find texture resource..");
        }
        return texturePath + textureSource.getKey();
    }

    protected LineMarkerStyle getLineStyle() {
        return lineStyle;
    }

    protected ArrayList<FMSegment> getDrawSegments() {
        return mDrawSegments;
    }

    protected void setHandlesInGaodeMarker(long[] handles) {
        mHandlesInGaodeMarker = handles;
    }

    public long[] getHandlesInGaodeMarker() {
        return mHandlesInGaodeMarker;
    }


    /**
     * Create Line Marker;
     *
     * @param segments
     */
    public FMLineMarker(ArrayList<FMSegment> segments) {

        // If validation below rejects the input, the marker keeps these empty lists and default
        // style.
        this.segments = new ArrayList<>();
        mDrawSegments = new ArrayList<>();
        lineStyle = new LineMarkerStyle();
        texturePath = "pic/line_track.png";
        textureSource = MarkerResourceType.RESOURCE_PIC_ASSETS;
        mHandlesInGaodeMarker = new long[0];
        acrosses = new ArrayList<>();
        nodeType = FMNodeType.FMNODE_LINE;


        // All or nothing: one segment with null or empty points makes the constructor return
        // before any segment is stored.
        for (FMSegment segment : segments) {
            ArrayList points = segment.getPoints();
            if (null == points || !(points.size() > 0)) {
                return;
            }

        }
        this.segments.addAll(segments);

        if (segments != null) {
            // segments keeps every entry while mDrawSegments skips null ones; both hold the
            // caller's FMSegment objects, not copies.
            for (FMSegment segment : segments) {
                if (segment != null) {
                    mDrawSegments.add(segment);
                }
            }
        }

    }

    public void setmSegments(ArrayList<FMSegment> segments) {
        // Uses the same all-or-nothing check as the constructor; on rejection nothing is appended.
        for (FMSegment segment : segments) {
            ArrayList points = segment.getPoints();
            if (null == points || !(points.size() > 0)) {
                return;
            }

        }
        nodeType = FMNodeType.FMNODE_LINE;
        this.segments.addAll(segments);
        // Adds only the newly given segments, so segments added earlier are not repeated in the
        // draw list.
        this.mDrawSegments.addAll(segments);
    }


    /**
     * Return the line segment;
     *
     * @return
     */
    public ArrayList<FMSegment> getSegments() {
        return segments;
    }

    /**
     * 平滑后的线上坐标点：各线段的点依次相连（复制），以线宽为平滑系数
     *
     * @return
     */
    public ArrayList<FMMapCoord> getSmoothCoords() {
        ArrayList<FMMapCoord> coords = new ArrayList<>();
        // Points are copied into new FMMapCoord objects so smoothing never moves the segments' own
        // points.
        for (FMSegment segment : segments) {
            for (FMMapCoord point : segment.getPoints()) {
                coords.add(new FMMapCoord(point.x, point.y, point.z));
            }
        }
        // The return value of makeBezierSmooth is not used, so the result is whatever it leaves in
        // coords; the line width is the smoothing factor.
        FMMath.makeBezierSmooth(coords, getLineWidth());
        return coords;
    }

    /**
     * 平滑后各坐标点对应的角度
     *
     * @return
     */
    public float[] getSmoothAngles() {
        // Recomputes the smoothed coordinates on each call, then narrows each angle from double to
        // float.
        double[] angles = FMMath.getAnglesBetweenCoords(getSmoothCoords());
        float[] result = new float[angles.length];
        for (int i = 0; i < angles.length; i++) {
            result[i] = (float) angles[i];
        }
        return result;
    }

    /**
     * Set a image resource path from sdcard.
     *
     * @param pPath
     */
    public void setTextureImageFromSdcard(String pPath) {
        // A null or empty path is ignored and the previous texture and source stay in effect.
        if (null == pPath || pPath.equals("")) {
            return;
        }
        textureSource = MarkerResourceType.RESOURCE_PIC_SDCARD;
        texturePath = pPath;
    }

    /**
     * Set a image resource path from assets folder.
     *
     * @param pPath
     */
    public void setTextureImageFromAssets(String pPath) {
        if (null == pPath || pPath.equals("")) {
            return;
        }
        textureSource = MarkerResourceType.RESOURCE_PIC_ASSETS;
        texturePath = pPath;
    }

    /**
     * Set a image resource path from raw resource.
     *
     * @param pResID
     */
    public void setTextureImageFromRes(int pResID) {
        // Resource id 0 is ignored; other ids are stored as a decimal string in texturePath.
        if (0 == pResID) {
            return;
        }
        textureSource = MarkerResourceType.RESOURCE_PIC_RES;
        texturePath = String.valueOf(pResID);
    }

    /**
     * Set marker line width;
     *
     * @param pLineWidth
     */
    public void setLineWidth(float pLineWidth) {
        // Besides the drawn width, this value is the smoothing factor used by getSmoothCoords.
        lineStyle.setLineWidth(pLineWidth);
    }

    /**
     * Return the line marker width.
     *
     * @return
     */
    public float getLineWidth() {
        return lineStyle.getLineWidth();
    }

    /**
     * Set marker line color.
     *
     * @param pFillColor
     */
    public void setLineFillColor(int pFillColor) {
        lineStyle.setFillColor(pFillColor);
    }

    /**
     * Return marker line color.
     *
     * @return
     */
    public int getLineFillColor() {
        return lineStyle.getFillColor();
    }


    /**
     * Set the style of the line. {@link FMLineType} for reference
     *
     * @param pLineType
     */
    public void setLineType(FMLineType pLineType) {
        lineStyle.setLineType(pLineType);
    }

    /**
     * Return line style.
     *
     * @return
     */
    public FMLineType getLineType() {
        return lineStyle.getLineType();
    }

    /**
     * Set the draw type of line. {@link FMLineMode} for reference
     *
     * @param pLineMode
     */
    public void setLineMode(FMLineMode pLineMode) {
        lineStyle.setLineMode(pLineMode);
    }

    /**
     * Return the draw type of line.
     *
     * @return
     */
    public FMLineMode getLineMode() {
        return lineStyle.getLineMode();
    }

    /**
     * Set the depth mode of line. {@link FMLineDepthMode} for reference
     *
     * @param mode
     */
    public void setDepthMode(FMLineDepthMode mode) {
        lineStyle.setDepthMode(mode);
    }

    /**
     * Return the value of the depth mode.
     *
     * @return
     */
    public int getDepthMode(){
        // Unlike the other getters, this returns the enum's int code, read straight from the style
        // field.
        return lineStyle.depthMode.getValue();
    }

    /**
     * Clear line marker.
     */
    public void clear() {

        // Segments are cleared before the lists are emptied; these are the caller's objects, and
        // one held in both lists is cleared twice.
        for (FMSegment segment : segments) {
            segment.clear();
        }
        segments.clear();

        for (FMSegment segment : mDrawSegments) {
            segment.clear();
        }
        mDrawSegments.clear();

        mHandlesInGaodeMarker = new long[0];
        // Handle 0 marks the marker as no longer bound.
        handle = 0L;
    }

    /**
     * getValue gives each type's int code, which matches its position in the list.
     */
    public enum FMLineType {
        FMLINE_FULL(0),    // 实线
        FMLINE_DOTTED(1),  // 虚线
        FMLINE_DOTDASH(2), // 单点虚线
        FMLINE_CENTER(3),  // 双点虚线
        FMLINE_DASHED(4),  // 虚线
        FMLINE_DOUBLEDOTDASH(5), // 单虚双实线
        FMLINE_TRIDOTDASH(6), // 双虚单实线
        FMLINE_TEXTURE(7), // 箭头线
        FMLINE_TEXTURE_DEFAULT(8); // 默认

        private FMLineType(int pValue) {
            mValue = pValue;
        }

        private int mValue;

        public int getValue() {
            return mValue;
        }
    }

    public enum FMLineMode {
        @Deprecated FMLINE_PIXEL(0), // 像素大小线宽
        FMLINE_PLANE(1), // 固定物理大小线宽
        FMLINE_CIRCLE(2); // 固定地图距离大小线宽

        private FMLineMode(int pValue) {
            mValue = pValue;
        }

        private int mValue;

        public int getValue() {
            return mValue;
        }
    }

    public enum FMLineDepthMode {
        FMLINE_DEPTH_LESS_PASS(0),
        FMLINE_DEPTH_ALAWYS_PASS(1);

        private FMLineDepthMode(int pValue) {
            mValue = pValue;
        }

        private int mValue;

        public int getValue() {
            return mValue;
        }
    }

    /**
     * Defaults are a width of 2, colour #33cc61, the default texture type, plane mode and the
     * depth-less-pass mode.
     */
    protected static class LineMarkerStyle {
        private float lineWidth = 2.0f;
        /**
         * A six-digit colour string parses with full alpha, so the default line is opaque.
         */
        private int fillColor = Color.parseColor("#33cc61");
        private FMLineType lineType = FMLineType.FMLINE_TEXTURE_DEFAULT;
        private FMLineMode lineMode = FMLineMode.FMLINE_PLANE;
        private FMLineDepthMode depthMode = FMLineDepthMode.FMLINE_DEPTH_LESS_PASS;

        public LineMarkerStyle() {
        }

        public float getLineWidth() {
            return lineWidth;
        }

        public void setLineWidth(float pLineWidth) {
            lineWidth = pLineWidth;
        }

        public int getFillColor() {
            return fillColor;
        }

        public void setFillColor(int pFillColor) {
            fillColor = pFillColor;
        }

        public FMLineType getLineType() {
            return lineType;
        }

        public void setLineType(FMLineType pLineType) {
            lineType = pLineType;
        }

        public FMLineMode getLineMode() {
            return lineMode;
        }

        public void setLineMode(FMLineMode pLineMode) {
            lineMode = pLineMode;
        }

        /**
         * These return int codes rather than enums.
         */
        protected int getFMLineTypeValue() {
            return lineType.getValue();
        }

        protected int getFMLineModeValue() {
            return lineMode.getValue();
        }

        public void setDepthMode(FMLineDepthMode mode){
            depthMode = mode;
        }

        protected int getDepthMode(){
            return depthMode.getValue();
        }
    }

}
