/*
 * Builds a vertical zoom control of two square buttons separated by a thin divider, each with
 * state-dependent backgrounds loaded from SDK assets. Clicks on either button go to an optional
 * OnFMZoomComponentListener. The buttons are also exposed, so callers can resize, disable or
 * restyle them directly.
 */
package com.norbetor.android.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norbetor.android.FMDevice;
import com.norbetor.android.FMMapSDK;

/**
 * FMMapSDK中的缩放组件，支持定制样式
 */
public class FMZoomComponent extends LinearLayout {
    private OnFMZoomComponentListener mListener;
    private Button mZoomIn;
    private Button mZoomOut;

    public FMZoomComponent(Context context) {
        this(context, null);
    }

    public FMZoomComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {

        this.setOrientation(LinearLayout.VERTICAL);
        this.setGravity(Gravity.CENTER_HORIZONTAL);

        mZoomIn = new Button(context);
        mZoomOut = new Button(context);
        ImageView stroke = new ImageView(context);

        // A failed load skips the rest of this block, so later buttons or the container background
        // keep their defaults. The views are still added and wired below.
        try {
            Drawable zoomInNormal = FMMapSDK.getFMResourceManager().getDrawable("pic/zoom_in.png");
            Drawable zoomInSelect = FMMapSDK.getFMResourceManager().getDrawable("pic/zoom_in_press.png");
            Drawable zoomInDisable = FMMapSDK.getFMResourceManager().getDrawable("pic/zoom_in_enable.png");

            // The "enable" asset fills the selector's last slot, which a disabled button shows
            // while its window has focus.
            Drawable listDrawable = newSelector(context, zoomInNormal, zoomInSelect, zoomInSelect, zoomInDisable);
            mZoomIn.setBackgroundDrawable(listDrawable);

            Drawable zoomOutNormal = FMMapSDK.getFMResourceManager().getDrawable("pic/zoom_out.png");
            Drawable zoomOutSelect = FMMapSDK.getFMResourceManager().getDrawable("pic/zoom_out_press.png");
            Drawable zoomOutDisable = FMMapSDK.getFMResourceManager().getDrawable("pic/zoom_out_enable.png");

            listDrawable = newSelector(context, zoomOutNormal, zoomOutSelect, zoomOutSelect, zoomOutDisable);
            mZoomOut.setBackgroundDrawable(listDrawable);

            Drawable strokeDrawable = FMMapSDK.getFMResourceManager().getDrawable("pic/divider.png");
            stroke.setBackgroundDrawable(strokeDrawable);

            Drawable bgDrawable = FMMapSDK.getFMResourceManager().getDrawable("pic/button_bg.9.png");

            // setBackgroundCompat replaces a null drawable with a transparent one.
            setBackgroundCompat(bgDrawable);

        } catch (Exception ex) {
        }

        float density = FMDevice.getDeviceDensity();

        // Buttons are 36 times the device density in pixels; the divider is half that wide and 2
        // px tall. Density 2 gives 72 x 72 buttons and a 36 x 2 divider.
        int size = (int) (36 * density);
        LinearLayout.LayoutParams btParams = new LinearLayout.LayoutParams(size, size);
        LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(size / 2, 2);

        // Child order fixes the layout: zoom in on top, then the divider, then zoom out.
        addView(mZoomIn, btParams);
        addView(stroke, imgParams);
        addView(mZoomOut, btParams);

        mZoomIn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener the click does nothing; a listener can be set at any time.
                if (mListener != null) {
                    mListener.onZoomIn(v);
                }
            }
        });

        mZoomOut.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onZoomOut(v);
                }
            }
        });
    }

    /**
     * Splits the height evenly between the buttons while the divider keeps its 2 px. For example,
     * 120 x 200 gives two 120 x 100 buttons in a 202 px column. It relies on addView in init
     * having assigned LayoutParams.
     */
    public void setComponentSize(int width, int height) {
        mZoomIn.getLayoutParams().width = width;
        mZoomIn.getLayoutParams().height = height / 2;

        mZoomOut.getLayoutParams().width = width;
        mZoomOut.getLayoutParams().height = height / 2;
        requestLayout();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void setBackgroundCompat(Drawable pDrawable) {
        if (pDrawable == null) {
            pDrawable = new ColorDrawable(Color.TRANSPARENT);
        }
        // setBackground exists from API 16; older versions fall back to setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            setBackground(pDrawable);
        } else {
            setBackgroundDrawable(pDrawable);
        }
    }

    public interface OnFMZoomComponentListener {
        void onZoomIn(View view);

        void onZoomOut(View view);
    }

    public void setOnFMZoomComponentListener(OnFMZoomComponentListener pListener) {
        this.mListener = pListener;
    }

    /**
     * Returns the live button, so disabling it switches it to its disabled background.
     */
    public Button getZoomInButton() {
        return mZoomIn;
    }

    public Button getZoomOutButton() {
        return mZoomOut;
    }

    /**
     * Same first-match state order as FMTextButton's selector, so an enabled button only ever
     * shows the normal or pressed image.
     */
    private StateListDrawable newSelector(Context context, Drawable normal, Drawable prdDrawable, Drawable fcsDrawable, Drawable unaDrawable) {
        StateListDrawable selector = new StateListDrawable();
        selector.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, prdDrawable);
        selector.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_focused}, fcsDrawable);
        selector.addState(new int[]{android.R.attr.state_enabled}, normal);
        selector.addState(new int[]{android.R.attr.state_focused}, fcsDrawable);
        selector.addState(new int[]{android.R.attr.state_window_focused}, unaDrawable);
        selector.addState(new int[]{}, normal);
        return selector;
    }
}
