/*
 * Map view built on a texture surface, whose one- and two-argument constructors chain to the
 * three-argument form. That constructor builds the FMMap, a gesture detector, new enable
 * controllers for animation, map gestures and layers, and a scene animation registered under this
 * view's hash code.
 */
package com.norbetor.android.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;

import com.norbetor.android.map.animator.FMDecelerateInterpolator;

/**
 * 地图显示TextureView
 */
public class FMTextureView extends MapView {


    public FMTextureView(Context context) {
        this(context, null);
    }

    public FMTextureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FMTextureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWillNotDraw(true);
        setClickable(true);
        setFocusable(true);

        map = new FMMap(this);
        gestureDetector = new GestureDetector(context, new FMGestureListener());
        animatorStatues = new FMAnimatorEnableController();
        mapGestureStatues = new FMMapGestureEnableController();
        layerStatues = new FMLayerGestureEnableController();
        // Reuses an animation already registered under the hash-code string and creates one only
        // when the lookup returns null.
        mSceneAnimation = this.map.getAnimationFactory().getFMValueAnimation(hashCode() + "");
        if (mSceneAnimation == null) {
            mSceneAnimation = this.map.getAnimationFactory().createFMValueAnimation(hashCode() + "");
        }
        mSceneAnimation.setInterpolator(new FMDecelerateInterpolator());
        // The view itself receives animation callbacks, after the decelerating interpolator is
        // set.
        mSceneAnimation.setOnFMAnimationListener(this);
    }

    @Override
    public FMMapGestureEnableController getFMMapGestureEnableController() {
        return mapGestureStatues;
    }

}
