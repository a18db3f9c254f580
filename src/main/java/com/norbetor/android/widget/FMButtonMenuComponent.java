/*
 * Holds a menu button at child index 0 followed by item buttons. Tapping the menu button toggles
 * between a collapsed state, where only the menu button shows, and an expanded state, where every
 * item is visible and lined up in the chosen direction with density-scaled gaps. Expanding and
 * collapsing notify an optional menu listener, and item clicks are forwarded to an optional item
 * listener. Measuring sizes the group to the menu button alone when collapsed. When expanded, it
 * sums the children along the expansion axis and adds the gaps.
 */
package com.norbetor.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.norbetor.android.FMDevice;
import com.norbetor.android.FMMapSDK;

class FMButtonMenuComponent extends ViewGroup {

	public interface OnFMButtonMenuListener {
		public void onMenuExpanded();

		public void onMenuCollapsed();
	}

	public interface OnFMButtonItemListener {
		public void onFMButtonClick(View v);
	}

	public static enum FMExpandDirection {
	}

	/**
	 * These values are read by onMeasure and onLayout. Any other value matches no case, so an
	 * expanded measure stays 0 by 0 and onLayout places no child.
	 */
	public static final int EXPAND_DOWN = 0;
	public static final int EXPAND_UP = 1;
	public static final int EXPAND_LEFT = 2;
	public static final int EXPAND_RIGHT = 3;

	private FMImageButton mMenuButton;
	private int mExpandDirection = EXPAND_DOWN;

	private OnFMButtonMenuListener mListener;
	private OnFMButtonItemListener mItemListener;

	private boolean mIsExpanded;
	
	/**
	 * The spacing is multiplied by the device density before use. For example, 5 at a density of
	 * 2.0 gives a 10 px gap.
	 */
	private int mButtonSpacing =  5;
	
	/**
	 * A false value means the items still need click listeners. addFMButton resets it so that the
	 * next expand attaches listeners to every item.
	 */
	private boolean mIsMonitorItem = false;

	FMButtonMenuComponent(Context context) {
		super(context);
		// The menu button is created first so it is child 0. The expand, collapse and
		// collapsed-measure code all depend on that index.
		createMenuButton(context);
	}

	FMButtonMenuComponent(Context context, AttributeSet attrs) {
		super(context, attrs);
		createMenuButton(context);
	}

	/**
	 * Set expand direction
	 * 
	 * @param pExpandDirection
	 *            the expand direction
	 */
	public void setExpandDirection(int pExpandDirection) {
		// The new direction applies only at the next measure and layout, because this method does
		// not request one.
		mExpandDirection = pExpandDirection;
	}

	/**
	 * Set the listener
	 * 
	 * @param pListener
	 *            OnFMButtonMenuListener
	 */
	public void setOnFMButtonMenuListener(OnFMButtonMenuListener pListener) {
		mListener = pListener;
	}

	/**
	 * Set the listener for item button clicks
	 * 
	 * @param pListener
	 *            OnFMButtonItemListener
	 */
	public void setOnFMButtonItemListener(OnFMButtonItemListener pListener) {
		mItemListener = pListener;
	}

	/**
	 * Add FMImageButton
	 * 
	 * @param pButton
	 *            FMImageButton
	 */
	public void addFMButton(FMImageButton pButton) {
		// avoid to set the menu button
		if (pButton != mMenuButton) {
			// New items start hidden so they appear only on expand. An item added while the menu
			// is already expanded stays hidden until the menu is collapsed and expanded again.
			pButton.setVisibility(View.GONE);
			mIsMonitorItem = false;
		}
		addView(pButton);
	}

	/**
	 * Remove FMButton
	 * 
	 * @param pButton
	 *            FMImageButton
	 */
	public void removeFMButton(FMImageButton pButton) {
		removeView(pButton);
	}

	private void createMenuButton(Context context) {
		mMenuButton = new FMImageButton(context);
		// mMenuButton is already assigned at this point, so addFMButton recognises it and keeps it
		// visible.
		addFMButton(mMenuButton);
		mMenuButton.setSize(42);
		mMenuButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				toggle();
			}
		});
		// If the images fail to load, the exception is swallowed and the button has no effect
		// images.
		try {
			mMenuButton.setButtonEffectResource(FMMapSDK
					.getFMResourceManager().getDrawable("pic/menu_normal.png"),
					FMMapSDK.getFMResourceManager().getDrawable(
							"pic/menu_press.png"));
		} catch (Exception e) {

		}
		mMenuButton.setSelected(false);
	}

	private void toggle() {
		if (!mIsExpanded) {
			expand();
		} else {
			collapse();
		}
	}

	private void expand() {
		if (!mIsExpanded) {
			mIsExpanded = true;
			mMenuButton.setSelected(true);
			final int count = getChildCount();
			// The loop starts at index 1 to skip the menu button.
			for (int i = 1; i < count; i++) {
				final View child = getChildAt(i);
				child.setVisibility(View.VISIBLE);
				// Item click listeners are attached on the first expansion after a button is added.
				// Other expansions keep the listeners already set.
				if(!mIsMonitorItem) {
					child.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							if (mItemListener != null) {
								// The clicked item view is passed through, so one listener can
								// tell the items apart.
								mItemListener.onFMButtonClick(v);
							}
						}
					});
				}
			}
			// The flag is set after the loop so that every current item has a listener, and later
			// expansions do not replace those listeners.
			mIsMonitorItem = true;
			if (mListener != null) {
				mListener.onMenuExpanded();
			}
		}
	}

	private void collapse() {
		if (mIsExpanded) {
			mIsExpanded = false;
			mMenuButton.setSelected(false);

			final int count = getChildCount();
			for (int i = 1; i < count; i++) {
				final View child = getChildAt(i);
				child.setVisibility(View.GONE);
			}

			if (mListener != null) {
				mListener.onMenuCollapsed();
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = 0;
		int height = 0;

		final int count = getChildCount();
		// Worked example: a 42x42 menu button, two 30x30 items and a 10 px gap with EXPAND_DOWN
		// give a width of max(42, 30) = 42 and a height of 42 + 30 + 30 + 10*2 = 122.
		int px = (int) (mButtonSpacing * FMDevice.getDeviceDensity());
		if (!mIsExpanded) {
			final View child = getChildAt(0);
			measureChild(child, widthMeasureSpec, heightMeasureSpec);

			final int childWidth = child.getMeasuredWidth();
			final int childHeight = child.getMeasuredHeight();

			width = childWidth;
			height = childHeight;
		} else {
			for (int i = 0; i < count; i++) {
				final View child = getChildAt(i);

				if (child.getVisibility() == View.GONE) {
					continue;
				}

				measureChild(child, widthMeasureSpec, heightMeasureSpec);

				final int childWidth = child.getMeasuredWidth();
				final int childHeight = child.getMeasuredHeight();

				switch (mExpandDirection) {
				case EXPAND_DOWN:
				case EXPAND_UP:
					width = Math.max(width, childWidth);
					height += childHeight;
					break;
				case EXPAND_LEFT:
				case EXPAND_RIGHT:
					width += childWidth;
					height = Math.max(height, childHeight);
					break;
				}

			}
			if (count > 1) {
				switch (mExpandDirection) {
				case EXPAND_DOWN:
				case EXPAND_UP:
					height += px * (count - 1);
					break;
				case EXPAND_LEFT:
				case EXPAND_RIGHT:
					width += px * (count - 1);
					break;
				}
			}
		}

		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		final int count = getChildCount();

		int px = (int) (mButtonSpacing * FMDevice.getDeviceDensity());
		switch (mExpandDirection) {
		case EXPAND_DOWN:
		case EXPAND_UP: {
			final boolean reverse = mExpandDirection == EXPAND_UP;
			// In vertical modes, the menu button is right-aligned and sits at the top edge for
			// DOWN or the bottom edge for UP.
			int menuButtonX = (r - l) - mMenuButton.getMeasuredWidth();
			int menuButtonY = reverse ? (b - t) - mMenuButton.getMeasuredHeight() : 0;

			mMenuButton.layout(menuButtonX, menuButtonY, menuButtonX
					+ mMenuButton.getMeasuredWidth(),
					menuButtonY + mMenuButton.getMeasuredHeight());

			// For EXPAND_UP, the menu button sits at the bottom edge and items stack upward from it,
			// inside this group's own bounds.
			int startY = reverse ? menuButtonY - px : menuButtonY
					+ mMenuButton.getMeasuredHeight() + px;

			for (int i = 0; i < count; i++) {
				final View child = getChildAt(i);

				if (child == mMenuButton || child.getVisibility() == View.GONE) {
					continue;
				}

				// Each item is centred on the menu button's column. For example, (42 - 30) / 2
				// gives an offset of 6.
				int cLeft = menuButtonX
						+ (mMenuButton.getMeasuredWidth() - child
								.getMeasuredWidth()) / 2;
				int cTop = reverse ? startY - child.getMeasuredHeight() : startY;

				// Place the child
				child.layout(cLeft, cTop, cLeft + child.getMeasuredWidth(), cTop
						+ child.getMeasuredHeight());

				// Trace for DOWN: startY starts at 42 + 10 = 52, the first item spans 52 to 82,
				// and the next item starts at 92. Trace for UP with a height of 122: the menu
				// button sits at 80, startY is 70, the first item's top is 40, and the second
				// item's top is 0.
				startY = reverse ? cTop - px : cTop + child.getMeasuredHeight()
						+ px;
			}
			break;
		}
		case EXPAND_LEFT:
		case EXPAND_RIGHT: {
			final boolean reverse = mExpandDirection == EXPAND_LEFT;
			// In horizontal modes, the menu button sits on the bottom edge, at the right for LEFT
			// or at the left for RIGHT.
			int menuButtonX = reverse ? (r - l) - mMenuButton.getMeasuredWidth() : 0;
			int menuButtonY = (b - t) - mMenuButton.getMeasuredHeight();

			mMenuButton.layout(menuButtonX, menuButtonY, menuButtonX
					+ mMenuButton.getMeasuredWidth(), menuButtonY
					+ mMenuButton.getMeasuredHeight());

			int startX = reverse ? menuButtonX - px : menuButtonX
					+ mMenuButton.getMeasuredWidth() + px;

			for (int i = 0; i < count; i++) {
				final View child = getChildAt(i);

				if (child == mMenuButton || child.getVisibility() == View.GONE) {
					continue;
				}

				int cLeft = reverse ? startX - child.getMeasuredWidth() : startX;
				// Items are centred vertically on the menu button's row.
				int cTop = menuButtonY
						+ (mMenuButton.getMeasuredHeight() - child
								.getMeasuredHeight()) / 2;

				// Place the child
				child.layout(cLeft, cTop, cLeft + child.getMeasuredWidth(), cTop
						+ child.getMeasuredHeight());

				startX = reverse ? cLeft - px : cLeft + child.getMeasuredWidth()
						+ px;
			}
			break;
		}
		}
	}
}
