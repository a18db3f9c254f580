/*
 * Stores nine independent on/off switches for map gestures, with a chainable setter and a plain
 * getter for each. The flags share no state and need no call order: a getter returns whatever was
 * last set, or the default.
 */
package com.norbetor.android.map;

public class FMMapGestureEnableStatues extends FMEnableController {

    /**
     * All nine flags start as true, so a fresh instance reports every gesture as enabled until a
     * setter turns one off.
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

    /**
     * Being protected, this constructor can only be called from this package or from a subclass.
     */
    protected FMMapGestureEnableStatues() {
    }

    /**
     * Each setter writes only its own flag and returns this, so calls chain:
     * setEnableMapGesture(false).setEnableMapRotate(true) leaves gestureEnabled false and
     * rotateEnabled true.
     */
    public FMMapGestureEnableStatues setEnableMapGesture(boolean isEnabled) {
        gestureEnabled = isEnabled;
        return this;
    }

    public FMMapGestureEnableStatues setEnableMapRotate(boolean isEnabled) {
        rotateEnabled = isEnabled;
        return this;
    }

    public FMMapGestureEnableStatues setEnableMapTilt(boolean isEnabled) {
        tiltEnabled = isEnabled;
        return this;
    }

    public FMMapGestureEnableStatues setEnableMapScale(boolean isEnabled) {
        scaleEnabled = isEnabled;
        return this;
    }

    public FMMapGestureEnableStatues setEnableMapDrag(boolean isEnabled) {
        dragEnabled = isEnabled;
        return this;
    }

    public FMMapGestureEnableStatues setEnableMapDoubleTap(boolean isEnabled) {
        doubleTapEnabled = isEnabled;
        return this;
    }

    public FMMapGestureEnableStatues setEnableMapSingleTap(boolean isEnabled) {
        singleTapEnabled = isEnabled;
        return this;
    }

    public FMMapGestureEnableStatues setEnableMapLongPress(boolean isEnabled) {
        longPressEnabled = isEnabled;
        return this;
    }

    public FMMapGestureEnableStatues setEnableMapSwipe(boolean isEnabled) {
        swipeEnabled = isEnabled;
        return this;
    }

    /**
     * Returns the stored flag as is, without combining it with the per-gesture flags read by the
     * getters below.
     */
    public boolean isEnableMapGesture() {
        return gestureEnabled;
    }

    public boolean isEnableMapRotate() {
        return rotateEnabled;
    }

    public boolean isEnableMapTilt() {
        return tiltEnabled;
    }

    public boolean isEnableMapScale() {
        return scaleEnabled;
    }

    public boolean isEnableMapDrag() {
        return dragEnabled;
    }

    public boolean isEnableMapDoubleTap() {
        return doubleTapEnabled;
    }

    public boolean isEnableMapSingleTap() {
        return singleTapEnabled;
    }

    public boolean isEnableMapSwipe() {
        return swipeEnabled;
    }

    public boolean isEnableMapLongPress() {
        return longPressEnabled;
    }
}
