/*
 * Toggle button labeled 多层 that shows one of two SDK drawables above its text, depending on
 * whether several floors are displayed. As an FMObserver it reacts to floor-switch events by
 * counting the groups the map displays, while initState sets the starting state and text style.
 */
package com.norbetor.android.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.norbetor.android.FMMapSDK;
import com.norbetor.android.map.FMMap;
import com.norbetor.android.utils.FMLog;

/**
 * 多层按钮
 */
public final class FMMultiFloorControllerButton extends FMTextButton implements FMObserver {
    /**
     * Kept here rather than in View's selected state, since the setSelected override below doesn't
     * call super.
     */
    private boolean mSelected = false;

    private Drawable mNormalD = null;
    private Drawable mSelectedD = null;

    public FMMultiFloorControllerButton(Context context) {
        super(context);

        try {
            // A failed load is only logged, leaving the drawables null until setDrawables supplies
            // them.
            mNormalD = FMMapSDK.getFMResourceManager().getDrawable("pic/multi_normal.png");
            mSelectedD = FMMapSDK.getFMResourceManager().getDrawable("pic/multi_press.png");
        } catch (Exception e) {
            FMLog.le("FMMultiFloorControllerButton", e.getMessage());
        }
    }

    public FMMultiFloorControllerButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        try {
            mNormalD = FMMapSDK.getFMResourceManager().getDrawable("pic/multi_normal.png");
            mSelectedD = FMMapSDK.getFMResourceManager().getDrawable("pic/multi_press.png");
        } catch (Exception e) {
            FMLog.le("FMMultiFloorControllerButton", e.getMessage());
        }
    }

    /**
     * 初始化默认状态
     *
     * @param isMultiFloor 默认是否勾选多楼层
     */
    public void initState(boolean isMultiFloor) {
        setSelected(isMultiFloor);
        setTextColor(Color.parseColor("#666666"));
        setTextSize(8);
        mSelected = isMultiFloor;
    }

    /**
     * 获取是否显示多层样式按钮
     *
     * @return true || false
     */
    public boolean isSelected() {
        return mSelected;
    }

    /**
     * 设置多层控制拦按钮图形资源
     *
     * @param pNormalDrawable   正常
     * @param pSelectedDrawable 被点击
     */
    public void setDrawables(Drawable pNormalDrawable, Drawable pSelectedDrawable) {
        // Takes effect at the next setSelected call; the current icon isn't replaced.
        mNormalD = pNormalDrawable;
        mSelectedD = pSelectedDrawable;
    }

    /**
     * 设置楼层按钮按下或松开
     *
     * @param pSelected true || false
     */
    public void setSelected(boolean pSelected) {
        mSelected = pSelected;
        Drawable drawable = mSelected ? mSelectedD : mNormalD;

        this.setText("多层");

        // The icon is a square mSize / 2.5 pixels on each side; e.g. mSize 100 gives a 40x40 icon.
        drawable.setBounds(0, 0, (int) (mSize / 2.5), (int) (mSize / 2.5));
        setCompoundDrawables(null, drawable, null, null);
    }

    @Override
    public void action(byte mapState, FMMap map) {
        if (mapState == FMComponentObservable.EVENT_TYPE_SWITCH_FLOOR) {
            // 勾选多层按钮
            int[] groupIds = map.getDisplayGroupIds();// 显示的 gid
            // Selected when the map displays zero or several groups; e.g. ids [1, 2] select, [3]
            // clears.
            setSelected(groupIds.length != 1);
        }
    }
}
