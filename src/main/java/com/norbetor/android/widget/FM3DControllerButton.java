/*
 * Shows a "3D" text button whose top compound drawable switches between a normal image and a
 * pressed image according to its own selected flag. Each constructor loads both images from the
 * SDK resource manager and logs any failure. As an observer, it reacts to view-mode events by
 * selecting itself when the map enters 3D and deselecting itself when the map returns to 2D.
 * initState sets the starting selection together with the label styling.
 */
package com.norbetor.android.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.norbetor.android.FMMapSDK;
import com.norbetor.android.map.FMMap;
import com.norbetor.android.map.FMViewMode;
import com.norbetor.android.utils.FMLog;

public final class FM3DControllerButton extends FMTextButton implements FMObserver {

	private static final String TAG_CLASS_NAME = FM3DControllerButton.class
			.getSimpleName();
	private static final String BUTTON_LABEL_3D = "3D";
	private boolean mSelected = false;
	private Drawable mNormalD = null;
	private Drawable mSelectedD = null;

	public FM3DControllerButton(Context context) {
		super(context);

		try {
			// If loading fails, the exception is only logged, so one or both drawables can stay
			// null until setDrawables supplies them.
			mNormalD = FMMapSDK.getFMResourceManager().getDrawable(
					"pic/3d_normal.png");
			mSelectedD = FMMapSDK.getFMResourceManager().getDrawable(
					"pic/3d_press.png");
		} catch (Exception e) {
			FMLog.le(TAG_CLASS_NAME, e.getMessage());
		}
	}

	public FM3DControllerButton(Context context, AttributeSet attrs) {
		super(context, attrs);

		try {
			mNormalD = FMMapSDK.getFMResourceManager().getDrawable(
					"pic/3d_normal.png");
			mSelectedD = FMMapSDK.getFMResourceManager().getDrawable(
					"pic/3d_press.png");
		} catch (Exception e) {
			FMLog.le(TAG_CLASS_NAME, e.getMessage());
		}
	}

	/**
	 * Set image button init state
	 */
	public void initState(boolean is3DMode) {
		setSelected(is3DMode);
		setText(BUTTON_LABEL_3D);
		setTextColor(Color.parseColor("#666666"));
		setTextSize(8);
		mSelected = is3DMode;
	}

	/**
	 * Check whether the button is selected
	 * 
	 * @return true for selected, or false
	 */
	public boolean isSelected() {
		return mSelected;
	}

	/**
	 * Set the drawables for the normal and selected states.
	 * 
	 * @param pNormalDrawable
	 *            the drawable in a normal state.
	 * @param pSelectedDrawable
	 *            the drawable in a selected state.
	 */
	public void setDrawables(Drawable pNormalDrawable,
			Drawable pSelectedDrawable) {
		mNormalD = pNormalDrawable;
		mSelectedD = pSelectedDrawable;
	}

	/**
	 * The selection is kept in mSelected, which isSelected reads, and this method does not call
	 * the superclass.
	 */
	public void setSelected(boolean pSelected) {
		mSelected = pSelected;
		Drawable d = mSelected ? mSelectedD : mNormalD;
		// The drawable is a square with sides of mSize / 2.5, truncated to an int. For example, an
		// mSize of 42 gives 16.8, which becomes 16 pixels.
		d.setBounds(0, 0, (int) (mSize / 2.5), (int) (mSize / 2.5));
		setCompoundDrawables(null, d, null, null);
	}

	@Override
	public void action(byte eventType, FMMap map) {
		// Events other than view-mode changes, such as floor switches, are ignored. Comparing the
		// mode with mSelected first means setSelected runs only when the state actually changes.
		if (eventType == FMComponentObservable.EVENT_TYPE_VIEW_MODE) {
			if (map.getCurrentFMViewMode() == FMViewMode.FMVIEW_MODE_2D
					&& mSelected) {
				setSelected(false);
			} else if (map.getCurrentFMViewMode() == FMViewMode.FMVIEW_MODE_3D
					&& !mSelected) {
				setSelected(true);
			}
		}
	}
}
