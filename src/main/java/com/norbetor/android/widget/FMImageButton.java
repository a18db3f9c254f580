/*
 * Square image button whose icon is drawn as its background, switching between a normal and a
 * selected icon. The size is kept in dp and turned into pixels with the device density, both for
 * the layout params and in onMeasure. setSelected picks the icon and falls back to the other icon,
 * then to a transparent color, when one is missing. The factories load the icons from SDK
 * resources and set them before calling setSelected.
 */
package com.norbetor.android.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.norbetor.android.FMDevice;
import com.norbetor.android.FMMapSDK;

class FMImageButton extends ImageButton {

    private Drawable mIconDrawable;
    private Drawable mNormalIconDrawable;
    private Drawable mSelectedIconDrawable;
    private int mSize = 40;

    private boolean mIsSelected = false;

    FMImageButton(Context context) {
        super(context);

        init();
    }

    FMImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public static FMImageButton create3DControllerButton(Context pContext, boolean is3DMode) {

        FMImageButton button = new FMImageButton(pContext);

        // A failed load is ignored; the icons then stay null and the button shows a transparent
        // background.
        try {
            button.setButtonEffectResource(FMMapSDK.getFMResourceManager().getDrawable("pic/3d_normal.png"),
                    FMMapSDK.getFMResourceManager().getDrawable("pic/3d_press.png"));
        } catch (Exception e) {
        }

        button.setSelected(is3DMode);

        return button;
    }

    public static FMImageButton createMultiFloorControllerButton(Context pContext, boolean isMulti) {

        FMImageButton button = new FMImageButton(pContext);

        try {
            button.setButtonEffectResource(FMMapSDK.getFMResourceManager().getDrawable("pic/3d_normal.png"),
                    FMMapSDK.getFMResourceManager().getDrawable("pic/3d_press.png"));
        } catch (Exception e) {
        }

        button.setSelected(isMulti);

        return button;
    }

    private void init() {

        setSize(mSize);
        // The factories replace this green when setSelected installs the icon background.
        setBackgroundColor(Color.GREEN);

    }

    /**
     * Only stores the icons; the view changes on the next setSelected call.
     */
    public void setButtonEffectResource(Drawable pNormalIconDrawable, Drawable pSelectedIconDrawable) {
        this.mNormalIconDrawable = pNormalIconDrawable;
        this.mSelectedIconDrawable = pSelectedIconDrawable;
    }

    public void setSize(int pSize) {
        this.mSize = pSize;
        updateSize();
    }

    public int getSize() {
        return mSize;
    }

    private void setIconDrawable(Drawable pIconDrawable) {
        // Rebuilds the background only for a different drawable object; each transparent fallback
        // is a new object, so that case always rebuilds.
        if (mIconDrawable != pIconDrawable) {
            mIconDrawable = pIconDrawable;
            updateBackground();
        }
    }

    public void setSelected(boolean pIsSelected) {
        if (pIsSelected) {
            setIconDrawable(getSelectedIconDrawable());
        } else {
            setIconDrawable(getNormalIconDrawable());
        }

        // The state is kept in this flag, which isSelected returns.
        this.mIsSelected = pIsSelected;
    }

    public boolean isSelected() {
        return mIsSelected;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's measure specs and always reports mSize scaled by density, e.g. 40
        // at density 2 gives 80x80px.
        int size1 = (int) (mSize * FMDevice.getDeviceDensity());
        setMeasuredDimension(size1, size1);
    }

    private void updateSize() {
        int size1 = (int) (mSize * FMDevice.getDeviceDensity());

        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        // During construction there are no layout params yet, so new ones are created.
        if (layoutParams == null) {
            setLayoutParams(new ViewGroup.LayoutParams(size1, size1));
        } else {
            layoutParams.width = size1;
            layoutParams.height = size1;
        }

        requestLayout();
    }

    private Drawable getSelectedIconDrawable() {
        Drawable d;
        if (mSelectedIconDrawable != null) {
            d = mSelectedIconDrawable;
        } else if (mNormalIconDrawable != null) {
            d = mNormalIconDrawable;
        } else {
            d = new ColorDrawable(Color.TRANSPARENT);
        }
        return d;
    }

    private Drawable getNormalIconDrawable() {
        Drawable d;
        if (mNormalIconDrawable != null) {
            d = mNormalIconDrawable;
        } else if (mSelectedIconDrawable != null) {
            d = mSelectedIconDrawable;
        } else {
            d = new ColorDrawable(Color.TRANSPARENT);
        }

        return d;
    }

    public Drawable getIconDrawable() {
        return mIconDrawable;
    }

    private void updateBackground() {
        // Wraps the current icon in a one-layer LayerDrawable and sets it as the background.
        Drawable l = new LayerDrawable(new Drawable[]{
                getIconDrawable()
        });

        setBackgroundCompat(l);
    }

    private void setBackgroundCompat(Drawable drawable) {
        // setBackground exists from API 16; older versions use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= 16) {
            setBackground(drawable);
        } else {
            setBackgroundDrawable(drawable);
        }
    }

}
