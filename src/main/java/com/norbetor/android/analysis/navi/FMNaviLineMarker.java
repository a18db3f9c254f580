/*
 * Extends FMLineMarker with settings for a navigation path line: texture source and path, width,
 * colour, line type, mode and depth mode, with getters that return enum settings as ints.
 * updateNaviLineByLocation takes a position and uses the inherited segments, acrosses and native
 * marker handles. It asks the native side to update each across entry of the line, or to finish
 * the line when navigation ends.
 */
package com.norbetor.android.analysis.navi;

import android.graphics.Color;

import com.norbetor.android.map.geometry.FMGeoCoord;
import com.norbetor.android.map.marker.FMLineMarker;
import com.norbetor.android.map.marker.FMSegment;
import com.norbetor.android.utils.FMLog;

import java.util.ArrayList;

// 导航路径线标注
public class FMNaviLineMarker extends FMLineMarker {

    protected FMNaviLineMarker(ArrayList<FMSegment> segments) {
        super(segments);
    }

    /**
     * A pair of start and end group ids; updateNaviLineByLocation compares the current position's
     * group id with both fields to choose the native update for each entry.
     */
    public static class Across {
        public int start;
        public int end;

        public Across(int start, int end) {
            this.start = start;
            this.end = end;

        }

        public void setEnd(int end) {
            this.end = end;
        }

        public void setStart(int start) {
            this.start = start;
        }

        @Override
        public String toString() {
            return "Across{" +
                    "start=" + start +
                    ", end=" + end +
                    '}';
        }
    }

    //导航起点到终点之间线段的终点和起点集合
    protected ArrayList<Across> getAcrosss(){
        return acrosses;
    }

    //根据当前位置更新导航线
    protected synchronized void updateNaviLineByLocation(FMGeoCoord coord, boolean isFinish) {
        // The handles are copied into a new array, so the native calls never receive the array
        // returned by getHandlesInGaodeMarker itself.
        long[] handlesInGaodeMarker = getHandlesInGaodeMarker();

        if(handlesInGaodeMarker.length == 0) return;

        long[] mapLine = new long[handlesInGaodeMarker.length];
        System.arraycopy(handlesInGaodeMarker, 0, mapLine, 0, mapLine.length);
        ArrayList<FMSegment> segments = getSegments();
        if(segments.size() ==0) return;

        //导航结束处理
        if (isFinish) {
            // Finishing is checked before the null test on coord, so a finish call works with a
            // null position.
            JniNavi.finishNaviLine(mapLine);
            return;
        }

        if(coord == null) return;
        //判断起点和终点分组的先后
        if(segments.get(0).getGroupId() < segments.get(segments.size() - 1).getGroupId()) {
            for (int i = 0; i < acrosses.size(); i++) {
                if (coord.getGroupId() > acrosses.get(i).start) {
                    JniNavi.updateNaviLineByLocation(mapLine, coord.getGroupId(), coord.getCoord(), i, true, true);
                }

                if (coord.getGroupId() == acrosses.get(i).start && coord.getGroupId() == acrosses.get(i).end) {
                    JniNavi.updateNaviLineByLocation(mapLine, coord.getGroupId(), coord.getCoord(), i, true, false);
                }
            }
        }else{
            // Descending and single-group routes mirror this: an entry whose start is above the
            // current group gets false, true, and an entry whose start and end both equal the
            // current group gets false, false.
            for (int i = 0; i < acrosses.size(); i++) {
                if (coord.getGroupId() < acrosses.get(i).start) {
                    JniNavi.updateNaviLineByLocation(mapLine, coord.getGroupId(), coord.getCoord(), i, false, true);
                }else if (coord.getGroupId() == acrosses.get(i).start && coord.getGroupId() == acrosses.get(i).end) {
                    JniNavi.updateNaviLineByLocation(mapLine, coord.getGroupId(), coord.getCoord(), i, false, false);
                }

            }
        }
    }

    /**
     * 设置导航线段填充图片
     * 图片为跑道效果
     * @param sdFilePath 图片的完整路径
     */
    protected void setNaviTextureImageFromSdcard(String sdFilePath) {
        // A null or empty path is ignored, keeping the earlier source and path; resource id 0 is
        // ignored the same way below.
        if (null != sdFilePath && !sdFilePath.equals("")) {
            naviTextureSource = TextureSource.RESOURCE_PIC_SDCARD;
            naviTexturePath = sdFilePath;
        }

    }

    /**
     * 设置导航线段填充图片
     * 图片为跑道效果
     * @param assetsFileName 文件名
     */
    protected void setNaviTextureImageFromAssets(String assetsFileName) {
        if (null != assetsFileName && !assetsFileName.equals("")) {
            naviTextureSource = TextureSource.RESOURCE_PIC_ASSETS;
            naviTexturePath = assetsFileName;
        }
    }

    /**
     * 设置填充线段图片从资源文件读取
     * 图片为跑道效果
     * @param resID 资源ID
     */
    protected void setNaviTextureImageFromRes(int resID) {
        if (0 != resID) {
            naviTextureSource = TextureSource.RESOURCE_PIC_RES;
            // The resource id is stored as decimal text, so getTexturePath yields that number
            // followed by the resource suffix.
            naviTexturePath = String.valueOf(resID);
        }
    }

    @Override
    protected String getTexturePath() {
        // An empty path is only logged and the suffix is still appended; the defaults give
        // pic/line_track.png followed by the assets suffix.
        if (null == naviTexturePath || "".equals(naviTexturePath)) {
            FMLog.le("FMLineMarker#getTexturePath", "can't find texture resource..");
        }
        return naviTexturePath + naviTextureSource.getSuffix();
    }

    @Override
    protected ArrayList<FMSegment> getDrawSegments() {
        return mDrawSegments;
    }

    @Override
    public long[] getHandlesInGaodeMarker() {
        return mHandlesInGaodeMarker;
    }

    //内部类，标记图片资源类型
    enum TextureSource {
        RESOURCE_PIC_SDCARD("_pic_device_sdcard_2015_"), RESOURCE_PIC_ASSETS("_pic_app_assets_2015_"), RESOURCE_PIC_RES("_pic_app_res_2015_"), RESOURCE_PIC_URL("_pic_url_2015_");
        private String suffix;

        TextureSource(String suffix) {
            this.suffix = suffix;
        }

        public String getSuffix() {
            return suffix;
        }

    }

    private String naviTexturePath = "pic/line_track.png";
    private TextureSource naviTextureSource = TextureSource.RESOURCE_PIC_ASSETS;

    // 默认线宽是2
    private float naviLineWidth = 2f;
    // 默认填充色
    private int naviLineFillColor = Color.parseColor("#33cc61");
    // 默认线类型
    private FMLineType naviLineType = FMLineType.FMLINE_TEXTURE_DEFAULT;
    // 默认的线模式
    private FMLineMode naviLineMode = FMLineMode.FMLINE_PLANE;
    // 默认的深度测试模式
    private FMLineDepthMode naviDepthMode = FMLineDepthMode.FMLINE_DEPTH_LESS_PASS;

    /**
     * 设置线的宽度
     *
     * @param pLineWidth 线的宽度
     */
    protected void setNaviLineWidth(float pLineWidth) {
        naviLineWidth = pLineWidth;
    }

    protected float getNaviLineWidth() {
        return naviLineWidth;
    }

    /**
     * 设置线段填充色
     *
     * @param pFillColor 线段填充颜色
     */
    protected void setNaviLineFillColor(int pFillColor) {
        naviLineFillColor = pFillColor;
    }

    protected int getNaviLineFillColor() {
        return naviLineFillColor;
    }

    /**
     * 设置线类型。
     */
    protected void setNaviLineType(FMLineType pLineType) {
        naviLineType = pLineType;
    }

    /**
     * 获取线类型。
     *
     * @return 线类型的值
     */
    protected int getNaviLineType() {
        return naviLineType.getValue();
    }

    /**
     * 设置线方式。
     *
     * @param pLineMode 线方式
     */
    protected void setNaviLineMode(FMLineMode pLineMode) {
        this.naviLineMode = pLineMode;
    }

    /**
     * 获取线方式。
     *
     * @return 线方式的值
     */
    protected int getNaviLineMode() {
        return naviLineMode.getValue();
    }

    /**
     * 设置 3D过程中的深度测试方式
     *
     * @param depthMode 深度测试方式
     */
    protected void setNaviDepthMode(FMLineMarker.FMLineDepthMode depthMode) {
        this.naviDepthMode = depthMode;
    }

    protected int getNaviDepthMode() {
        return naviDepthMode.getValue();
    }
}
