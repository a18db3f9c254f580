package com.norbetor.android.map;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.norbetor.android.map.geometry.FMScreenCoord;

/**
 * FMInfoWindow Class
 */
public class FMInfoWindow {
	
	/**
	 * View
	 */
	protected View mView;
	
	/**
	 * Layout
	 */
	protected RelativeLayout mLayout;
	
	/**
	 * Layout parameters of current layout
	 */
	private RelativeLayout.LayoutParams layoutParams;
	
	/**
	 * Indicates if view visible
	 */
	protected boolean mIsVisible = false;
	
	/**
	 * The map view to show current InfoWindow
	 */
	private FMMapView mapView;
	
	/**
	 * Constructor;
	 * @param mapView mapView
	 * @param layoutResId resource id of xml layout
	 */
	public FMInfoWindow(FMMapView mapView, int layoutResId) {
		ViewGroup parent = (ViewGroup) mapView.getParent();
		Context context = mapView.getContext();
		
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Passing the parent lets the inflater resolve the root's layout attributes, but
		// attachToRoot is false, so the view is added only to mLayout below.
		mView = inflater.inflate(layoutResId, parent, false);
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		mLayout = new RelativeLayout(context);
		// The wrapper draws nothing itself; only the inflated child draws.
		mLayout.setWillNotDraw(true);
		mLayout.setLayoutParams(params);
		
		// The same params object is kept so setPosition can change its margins in place.
		layoutParams = params;
		
		mView.setDrawingCacheEnabled(true);
		mLayout.addView(mView);

		mIsVisible = false;
		
		// The window starts hidden and only open() shows it.
		mLayout.setVisibility(View.GONE);
		this.mapView = mapView;
		// The wrapper joins the map view at construction and is never removed by this class.
		this.mapView.addView(mLayout);
	}
	
	/**
	 * Constructor;
	 * @param mapView mapView
	 * @param view View object
	 */
	public FMInfoWindow(FMMapView mapView, View view) {
		this.mView = view;
		
		Context context = mapView.getContext();
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		mLayout = new RelativeLayout(context);
		mLayout.setWillNotDraw(true);
		mLayout.setLayoutParams(params);
		
		layoutParams = params;
		// Same setup as the inflating constructor, except the caller's view is used directly.
		mView.setDrawingCacheEnabled(true);
		mLayout.addView(view);
		mIsVisible = false;
		mLayout.setVisibility(View.GONE);
		this.mapView = mapView;
		this.mapView.addView(mLayout);
	}
	
	
    /**
     * Get current View object
     * @return View object of current InfoWindow
     */
    public View getView() {
        return mView;
    }
    
	/**
     * Get window height
     * @return window height
     */
    public int getWindowHeight() {
    	// UNSPECIFIED measures the view at its natural size; it is measured again on every call.
    	int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		
		mView.measure(w, h);
		
		return mView.getMeasuredHeight();
    }
    
    /**
     * Get window width
     * @return window width
     */
    public int getWindowWidth() {
    	int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		
		mView.measure(w, h);
		
		return mView.getMeasuredWidth();
    }
    
    /**
     * Open InfoWindow
     * @note invoke after invoke {@link #setPosition}
     */
    public void open() {
    	mView.buildDrawingCache();
    	mLayout.setVisibility(View.VISIBLE);
    	mIsVisible = true;
    }

    /**
     * Set the position to show window<br>
     * @note Invoke before invoke {@link #open}
     * @param focus focus point of InfoWindow in screen coordinate system
     * @param offset offset in screen coordinate system
     */
    public void setPosition(FMScreenCoord focus, FMScreenCoord offset) {
    	// Worked example: focus (300,500), offset (0,-10), width 120, height 80 gives left 240 and
    	// top 410. The bottom-centre of the window sits on focus plus offset.
    	float titleHeight = getWindowHeight();
        float titleWidth = getWindowWidth();
        
		RelativeLayout.LayoutParams layoutParams = this.layoutParams;
		layoutParams.leftMargin = (int) (focus.x - titleWidth / 2.0f + offset.x);
		layoutParams.topMargin = (int) (focus.y - titleHeight + offset.y);
		// Large negative right and bottom margins let the window reach past the map view's right
		// or bottom edge without being squeezed.
		layoutParams.rightMargin = -2500;
		layoutParams.bottomMargin = -2500;
		
		mLayout.setLayoutParams(layoutParams);
		mLayout.requestLayout();
    }

    /**
     * Close current InfoWindow
     */
    public void close() {
    	// Acts only when the window is open, so repeated calls do nothing.
    	if (mIsVisible) {
    		mIsVisible = false;
    		mLayout.setVisibility(View.GONE);
    	}
    }
    
    /**
     * Whether to display the current InfoWindow
     * @return whether to display
     */
    public boolean isOpened() {
    	return mIsVisible;
    }
}
