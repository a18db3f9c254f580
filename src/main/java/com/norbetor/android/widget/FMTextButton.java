/*
 * A square TextView used as a map control button that centres its text and takes a pressed/normal
 * selector background from SDK assets. Its size lives in mSize pixels, which setSize writes into
 * the LayoutParams and onMeasure reports whatever the parent's specs. Before each draw, preDraw
 * looks for a compound drawable and shifts the canvas so icon and text sit centred as one block.
 */
package com.norbetor.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norbetor.android.FMDevice;
import com.norbetor.android.FMMapSDK;

/**
 * 标准按钮，不考虑横竖屏变化
 */
public class FMTextButton extends TextView {
    /**
     * Edge length in pixels once init has run; the initial 36 is in dp.
     */
    protected int mSize = 36;

    public FMTextButton(Context context) {
        super(context);
        init(context);
    }

    public FMTextButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FMTextButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * A failed asset load is swallowed and leaves TextView's default background, while the sizing
     * steps below still run.
     */
    private void init(Context pContext) {
        this.setGravity(Gravity.CENTER);
        try {
            Drawable normalDrawable = FMMapSDK.getFMResourceManager().getDrawable("pic/button_bg.9.png");
            Drawable pressDrawable = FMMapSDK.getFMResourceManager().getDrawable("pic/button_press_bg.9.png");
            Drawable listDrawable = newSelector(pContext, normalDrawable, pressDrawable, pressDrawable, normalDrawable);
            setBackgroundDrawable(listDrawable);
        } catch (Exception ex) {
        }

        mSize = (int) FMDevice.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mSize);
        float density = FMDevice.getDeviceDensity();

        // A negative padding of one density unit pulls the compound drawable 1 dp toward the text.
        setCompoundDrawablePadding((int) (-1 * density));
        updateSize();
    }

    /**
     * Takes pixels as given; the two-argument overload first converts from a TypedValue unit.
     */
    public void setSize(int pSize) {
        mSize = pSize;
        updateSize();
    }

    public void setSize(int unit, int size) {
        mSize = (int) FMDevice.applyDimension(unit, size);
        updateSize();
    }

    public int getSize() {
        return mSize;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        preDraw(canvas);
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Always a square of mSize, ignoring the measure specs; subclasses may replace this, as
        // FMSwitchFloorComponent does with its item size.
        setMeasuredDimension(mSize, mSize);
    }

    private void onCenterDraw(Canvas canvas, Drawable drawable, int pSide) {
        // Estimates the content block as text width, plus mSize / 2.5 truncated, the compound
        // padding and both side paddings, then shifts by half the leftover. With width 108, mSize
        // 108, text 30 and padding -3, that is 30 + 43 - 3 = 70 and a 19 px shift.
        int padding = getCompoundDrawablePadding();
        switch (pSide) {
            case Gravity.LEFT:
                //计算当前文字的长度
                float width = this.getPaint().measureText(this.getText()
                        .toString())
                        + (int) (mSize / 2.5)
                        + padding
                        + this.getPaddingLeft() + this.getPaddingRight();
                canvas.translate((this.getWidth() - width) / 2, 0);
                break;

            case Gravity.RIGHT:
                width = this.getPaint().measureText(this.getText()
                        .toString())
                        + (int) (mSize / 2.5)
                        + padding
                        + this.getPaddingLeft() + this.getPaddingRight();
                // Right-side icons shift the other way, since right gravity pushes the block
                // against the right edge.
                canvas.translate(-(this.getWidth() - width) / 2, 0);
                break;

            case Gravity.TOP:
                // Vertical cases use font descent minus ascent as the text extent in place of the
                // measured width.
                float height = this.getPaint().getFontMetrics().descent
                        - this.getPaint().getFontMetrics().ascent
                        + (int) (mSize / 2.5) + padding
                        + this.getPaddingTop() + this.getPaddingBottom();

                canvas.translate(0, (this.getHeight() - height) / 2);
                break;

            case Gravity.BOTTOM:
                height = this.getPaint().getFontMetrics().descent
                        - this.getPaint().getFontMetrics().ascent
                        + (int) (mSize / 2.5) + padding
                        + this.getPaddingTop() + this.getPaddingBottom();

                canvas.translate(0, -(this.getHeight() - height) / 2);
                break;
        }
    }

    /**
     * 图片绘制，居中画图
     *
     * @param canvas
     */

    private void preDraw(Canvas canvas) {
        // Only the first non-null slot counts, checked in the order left, top, right, bottom. The
        // gravity is reset on every draw to pin content to that side before the shift.
        Drawable[] drawables = getCompoundDrawables();
        if (drawables == null) {
            return;
        }

        if (drawables[0] != null) {
            setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            onCenterDraw(canvas, drawables[0], Gravity.LEFT);
        } else if (drawables[1] != null) {
            setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            onCenterDraw(canvas, drawables[1], Gravity.TOP);
        } else if (drawables[2] != null) {
            setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            onCenterDraw(canvas, drawables[2], Gravity.RIGHT);
        } else if (drawables[3] != null) {
            setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            onCenterDraw(canvas, drawables[3], Gravity.BOTTOM);
        }
    }

    /**
     * Existing LayoutParams are reused, so a parent's params keep their type and only width and
     * height change.
     */
    private void updateSize() {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(mSize, mSize);
            setLayoutParams(params);
        } else {
            params.width = mSize;
            params.height = mSize;
        }
        requestLayout();
    }

    /**
     * StateListDrawable uses the first entry whose states all match, so order matters: pressed
     * beats focused, and an enabled view stops by the third entry. A disabled view shows
     * fcsDrawable when focused, otherwise unaDrawable while its window has focus, and norDrawable
     * after that.
     */
    private static StateListDrawable newSelector(Context context,
                                                 Drawable norDrawable, Drawable prdDrawable, Drawable fcsDrawable, Drawable unaDrawable) {
        StateListDrawable selector = new StateListDrawable();
        selector.addState(new int[]{android.R.attr.state_pressed,
                android.R.attr.state_enabled}, prdDrawable);
        selector.addState(new int[]{android.R.attr.state_enabled,
                android.R.attr.state_focused}, fcsDrawable);
        selector.addState(new int[]{android.R.attr.state_enabled}, norDrawable);
        selector.addState(new int[]{android.R.attr.state_focused}, fcsDrawable);
        selector.addState(new int[]{android.R.attr.state_window_focused},
                unaDrawable);
        selector.addState(new int[]{}, norDrawable);
        return selector;
    }
}
