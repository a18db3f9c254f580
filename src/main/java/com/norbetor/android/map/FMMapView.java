/*
 * Map view whose constructors all chain to the three-argument form, which creates the FMMap, a
 * gesture detector, fresh animator, map-gesture and layer enable controllers, and a scene
 * animation keyed by this view's hash code.
 */
package com.norbetor.android.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;

import com.norbetor.android.map.animator.FMDecelerateInterpolator;

/**
 * 地图显示OpenGl视图
 */
public class FMMapView extends MapView {


    public FMMapView(Context context) {
        this(context, null);
    }

    public FMMapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FMMapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWillNotDraw(true);
        setClickable(true);
        setFocusable(true);

        map = new FMMap(this);
        gestureDetector = new GestureDetector(context, new FMGestureListener());
        animatorStatues = new FMAnimatorEnableController();
        mapGestureStatues = new FMMapGestureEnableController();
        layerStatues = new FMLayerGestureEnableController();
        // Looks up an existing animation under the hash-code string first and creates one only
        // when none is found, so a repeated key reuses the same animation.
        mSceneAnimation = this.map.getAnimationFactory().getFMValueAnimation(hashCode() + "");
        if (mSceneAnimation == null) {
            mSceneAnimation = this.map.getAnimationFactory().createFMValueAnimation(hashCode() + "");
        }
        mSceneAnimation.setInterpolator(new FMDecelerateInterpolator());
        // Registers this view as the animation's listener once the decelerating interpolator is in
        // place.
        mSceneAnimation.setOnFMAnimationListener(this);
    }

    @Override
    public FMMapGestureEnableController getFMMapGestureEnableController() {
        return mapGestureStatues;
    }

}
