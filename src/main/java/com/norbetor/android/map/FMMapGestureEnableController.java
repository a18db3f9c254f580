package com.norbetor.android.map;

/**
 * 地图手势开关控制
 * <p>
 * <ul>
 *     <li>{@link #isEnableMapDoubleTap()}双击地图</li>
 *     <li>{@link #isEnableMapDrag()}拖拽地图</li>
 *     <li>{@link #isEnableMapLongPress()}长按地图</li>
 * 	   <li>{@link #setEnableMapGesture(boolean)}设置是否开启地图手势的能力</li>
 *     <li>{@link #isEnableMapRotate()}旋转地图</li>
 *     <li>{@link #isEnableMapScale()}缩放地图</li>
 *     <li>{@link #isEnableMapSingleTap()}单击地图</li>
 *     <li>{@link #isEnableMapSwipe()}滑动地图</li>
 *     <li>{@link #isEnableMapTilt()}倾斜地图</li>
 * </ul>
 */
public class FMMapGestureEnableController extends FMEnableController {

    /**
     * Protected, so instances are created within the package. Both map views create one here.
     */
    protected FMMapGestureEnableController() {
    }

    /**
     * Every switch defaults to on. Each setter returns this, so calls chain, e.g.
     * setEnableMapRotate(false).setEnableMapTilt(false).
     */
    private boolean gestureEnabled = true;
    private boolean rotateEnabled = true;
    private boolean tiltEnabled = true;
    private boolean scaleEnabled = true;
    private boolean dragEnabled = true;
    private boolean doubleTapEnabled = true;
    private boolean singleTapEnabled = true;
    private boolean swipeEnabled = true;
    private boolean longPressEnabled = true;



    /** 设置是否开启地图手势的能力
     * @param enableGesture 地图手势是否开启
     * @return 返回构造性对象
     */
    public FMMapGestureEnableController setEnableMapGesture(boolean enableGesture) {
        // Only the master flag changes here. Rotate, tilt and the other switches keep their own
        // values, so turning this off and back on leaves them as they were.
        this.gestureEnabled = enableGesture;
        return this;
    }


    /** 设置旋转地图的能力
     * @param enableRotate 是否开启旋转能力
     * @return 返回构造性对象
     */
    public FMMapGestureEnableController setEnableMapRotate(boolean enableRotate) {
        this.rotateEnabled = enableRotate;
        return this;
    }

    /** 设置倾斜地图的能力
     * @param enableTilt 是否开启倾斜能力
     * @return 返回构造性对象
     */
    public FMMapGestureEnableController setEnableMapTilt(boolean enableTilt) {
        this.tiltEnabled = enableTilt;
        return this;
    }
    
  
    /**
     * 设置缩放地图的能力
     * 
     * @param enableScale 是否开启缩放能力
     * @return 返回构造类本身
     */
    public FMMapGestureEnableController setEnableMapScale(boolean enableScale) {
        this.scaleEnabled = enableScale;
        return this;
    }

    
    /**
     * 设置拖拽地图的能力
     * 
     * @param enableDrag 是否开启拖拽能力
     * @return 返回构造类本身
     */
    public FMMapGestureEnableController setEnableMapDrag(boolean enableDrag) {
        this.dragEnabled = enableDrag;
        return this;
    }
    
    /**
     * 设置双击地图的能力
     * 
     * @param enableDoubleTap 是否开启双击屏幕能力
     * @return 返回构造类本身
     */
    public FMMapGestureEnableController setEnableMapDoubleTap(boolean enableDoubleTap) {
        this.doubleTapEnabled = enableDoubleTap;
        return this;
    }


    /**
     * 设置单击地图的能力
     * @param enableSingleTap 是否开启点击能力
     * @return 返回构造类本身
     */
    public FMMapGestureEnableController setEnableMapSingleTap(boolean enableSingleTap) {
        this.singleTapEnabled = enableSingleTap;
        return this;
    }
    
    /**
     * 设置长按地图的能力
     * 
     * @param enableLongPress 是否开启长按能力
     * @return 返回构造类本身
     */
    public FMMapGestureEnableController setEnableMapLongPress(boolean enableLongPress) {
        this.longPressEnabled = enableLongPress;
        return this;
    }
    
    /**
     * 设置滑动地图的能力
     * 
     * @param enableSwipe 是否开启滑动能力
     * @return 返回构造类本身
     */
    public FMMapGestureEnableController setEnableMapSwipe(boolean enableSwipe) {
        this.swipeEnabled = enableSwipe;
        return this;
    }

    /**
     * 是否可以手势地图操作
     */
    public boolean isEnableMapGesture() {
        // Reports only the master flag. It does not say whether any single gesture is on; each of
        // those has its own getter.
        return this.gestureEnabled;
    }

    /**
     * 是否可以旋转地图
     */
    public boolean isEnableMapRotate() {
        return this.rotateEnabled;
    }

    /**
     * 是否可以倾斜地图
     */
    public boolean isEnableMapTilt() {
        return this.tiltEnabled;
    }

    /**
     * 是否可以缩放地图
     */
    public boolean isEnableMapScale() {
        return this.scaleEnabled;
    }
    
    /**
     * 是否可以拖拽地图
     */
    public boolean isEnableMapDrag() {
        return this.dragEnabled;
    }

    /**
     * 是否可以双击地图
     */
    public boolean isEnableMapDoubleTap() {
        return this.doubleTapEnabled;
    }

    /**
     * 是否可以单击地图
     */
    public boolean isEnableMapSingleTap() {
        return this.singleTapEnabled;
    }

    /**
     * 是否可以滑动地图
     */
    public boolean isEnableMapSwipe() {
        return this.swipeEnabled;
    }

    /**
     * 是否可以长按地图
     */
    public boolean isEnableMapLongPress() {
        return longPressEnabled;
    }
}
