/*
 * Shows an Android view as a floating window pinned to a map coordinate, laid over either an
 * FMMapView or an FMTextureView. Each constructor wraps the content view (inflated from a layout,
 * supplied by the caller, or built as a default title-and-content bubble) in a hidden
 * RelativeLayout and adds it to the map view. setPosition stores the coordinate, and update
 * projects it to screen pixels and moves the container through its margins. While opened with
 * following on, a map update listener re-runs update on every map update so the window tracks
 * panning and zooming; close hides it and removes that listener.
 */
package com.norbetor.android.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norbetor.android.FMDevice;
import com.norbetor.android.FMMapSDK;
import com.norbetor.android.map.FMMap;
import com.norbetor.android.map.FMMapCoordZType;
import com.norbetor.android.map.FMMapView;
import com.norbetor.android.map.FMTextureView;
import com.norbetor.android.map.event.OnFMMapUpdateEvent;
import com.norbetor.android.map.geometry.FMMapCoord;
import com.norbetor.android.map.geometry.FMScreenCoord;

/**
 * 信息窗口
 */
public class FMInfoWindow {

    /**
     * Set only by the FMMapView constructors and null for FMTextureView ones, which is how close
     * picks the map to unregister from.
     */
    protected FMMapView mMapView;

    /**
     * Set only by the FMTextureView constructors.
     */
    protected FMTextureView textureView;

    /**
     * Content shown inside the window: inflated, caller-supplied or the default bubble.
     */
    protected View mView;

    /**
     * Cached measured size of the container, refreshed by computeSize only while mNeedComputeSize
     * is set.
     */
    protected int mWidth;
    protected int mHeight;
    /**
     * 无穷大 px
     */
    private static final int SIZE = 2500;

    /**
     * Wrapping container added to the map view; its margins place the window and its visibility is
     * what open and close toggle.
     */
    private RelativeLayout mLayout;

    /**
     * Same object as the container's LayoutParams, kept so update can change the margins in place.
     */
    private RelativeLayout.LayoutParams mLayoutPos;

    /**
     * True between open and close; close does nothing while it is false.
     */
    protected boolean mIsVisible = false;

    /**
     * Remembered by open(boolean) so the no-argument open reuses the last choice; starts as true.
     */
    private boolean mFollow = true;

    protected int mGroupId;

    /**
     * Map coordinate the window points at; while null, open and map updates skip positioning.
     */
    protected FMMapCoord mPosition;

    protected FMMap mMap;

    /**
     * Pixel offsets added to the projected screen point; they take effect at the next update.
     */
    protected float mOffsetX = 0;

    protected float mOffsetY = 0;

    /**
     * Height used when projecting mPosition to the screen; defaults to the extent level, and
     * subclasses may replace it per target.
     */
    protected double mZValue = FMMap.getZValueByZType(FMMapCoordZType.MAPCOORDZ_EXTENT);

    /**
     * Starts true so the first size query measures; set again by setTitle, setContent and
     * computeWindowSize whenever the content may have changed size.
     */
    private boolean mNeedComputeSize = true;

    /**
     * 默认的窗口标题
     */
    private TextView mTitleTV = null;
    /**
     * 默认的窗口内容
     */
    private TextView mContentTV = null;

    /**
     * 构造函数
     *
     * @param textureView 自定义纹理类对象
     * @param layoutResID 自定义信息窗口
     */
    public FMInfoWindow(FMTextureView textureView, int layoutResID) {

        ViewGroup outPanel = (ViewGroup) textureView.getParent();
        Context context = textureView.getContext();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The parent is passed with attachToRoot false so the layout's root LayoutParams are
        // resolved against it without attaching; the view is added to mLayout below instead.
        mView = inflater.inflate(layoutResID, outPanel, false);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mLayout = new RelativeLayout(context);
        // The container draws nothing itself; its children still draw.
        mLayout.setWillNotDraw(true);
        mLayout.setLayoutParams(params);
        mLayoutPos = params;
        mView.setDrawingCacheEnabled(true);
        mLayout.addView(mView);
        mIsVisible = false;
        // Stays hidden until open is called.
        mLayout.setVisibility(View.GONE);

        this.textureView = textureView;
        this.mMap = this.textureView.getFMMap();
        // Added last, once mMap is set, so the window lives in the map view's own child list.
        textureView.addView(mLayout);
    }

    /**
     * 构造函数
     *
     * @param textureView  地图摄像机
     * @param customerView 自定义信息窗口控件
     */
    public FMInfoWindow(FMTextureView textureView, View customerView) {
        // With no custom view, builds a default bubble: a background from the SDK resources, a
        // 12sp black title and a 10sp dark gray content line below it.
        if (null == customerView) {
            RelativeLayout relativeLayout = new RelativeLayout(textureView.getContext());

            Drawable background = null;
            try {
                // A missing or failing resource is tolerated; the bubble is then shown without a
                // background.
                background = FMMapSDK.getFMResourceManager().getDrawable("pic/bubble.9.png");
            } catch (Exception e) {
                // no background when the resource can't be loaded
            }

            if (null != background) {
                relativeLayout.setBackgroundDrawable(background);
            }

            // Sizes scale with device density; at density 2.0 the padding is 20px on three sides,
            // the bottom gets 20 + 20 = 40px, and the content's top margin is 6px.
            int padding = (int) (10.0F * FMDevice.getDeviceDensity());
            int margin_3dp = (int) (3.0F * FMDevice.getDeviceDensity());
            relativeLayout.setPadding(padding, padding, padding,
                    padding + (int) (10.0F * FMDevice.getDeviceDensity()));

            RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The title needs an id so the content's BELOW rule can refer to it.
            int titleId = ViewIdGenerator.generateViewId();
            mTitleTV = new TextView(textureView.getContext());
            mTitleTV.setId(titleId);
            mTitleTV.setTextSize(12);
            mTitleTV.setTextColor(Color.BLACK);
            relativeLayout.addView(mTitleTV, titleParams);

            RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mContentTV = new TextView(textureView.getContext());
            mContentTV.setTextSize(10);
            mContentTV.setTextColor(Color.DKGRAY);
            contentParams.setMargins(0, margin_3dp, 0, 0);
            contentParams.addRule(RelativeLayout.BELOW, titleId);
            relativeLayout.addView(mContentTV, contentParams);

            mView = relativeLayout;
        } else {
            mView = customerView;
        }

        Context context = textureView.getContext();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mLayout = new RelativeLayout(context);
        mLayout.setWillNotDraw(true);
        mLayout.setLayoutParams(params);

        mLayoutPos = params;

        // Drawing cache is enabled here and rebuilt each time open runs.
        mView.setDrawingCacheEnabled(true);

        mLayout.addView(mView);

        mIsVisible = false;

        mLayout.setVisibility(View.GONE);
        this.textureView = textureView;
        this.mMap = this.textureView.getFMMap();
        textureView.addView(mLayout);
    }

    /**
     * 构造函数
     *
     * @param mapView 地图摄像机
     */
    public FMInfoWindow(FMMapView mapView) {
        // A null View selects the (FMMapView, View) constructor and so the default bubble.
        this(mapView, null);
    }

    /**
     * 构造函数
     *
     * @param textureView 地图摄像机
     */
    public FMInfoWindow(FMTextureView textureView) {
        // A null View selects the default bubble.
        this(textureView, null);
    }

    /**
     * 构造函数
     *
     * @param mapView     地图摄像机
     * @param customerRes 自定义窗口布局文件
     */
    public FMInfoWindow(FMMapView mapView, int customerRes) {
        ViewGroup outPanel = (ViewGroup) mapView.getParent();
        Context context = mapView.getContext();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Same inflation as the texture-view constructor, against the map view's parent.
        mView = inflater.inflate(customerRes, outPanel, false);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mLayout = new RelativeLayout(context);
        mLayout.setWillNotDraw(true);  // prevents frame work from drawing this layout
        mLayout.setLayoutParams(params);

        mLayoutPos = params;

        mView.setDrawingCacheEnabled(true);

        mLayout.addView(mView);

        mIsVisible = false;
        mLayout.setVisibility(View.GONE);
        this.mMapView = mapView;
        this.mMap = this.mMapView.getFMMap();
        mapView.addView(mLayout);
    }

    /**
     * 构造函数
     *
     * @param mapView        地图摄像机
     * @param customerWindow 自定义窗口控件
     */
    public FMInfoWindow(FMMapView mapView, View customerWindow) {
        // Same default bubble as the texture-view constructor.
        if (null == customerWindow) {
            RelativeLayout relativeLayout = new RelativeLayout(mapView.getContext());

            Drawable background = null;
            try {
                background = FMMapSDK.getFMResourceManager().getDrawable("pic/bubble.9.png");
            } catch (Exception e) {
                // no background when the resource can't be loaded
            }

            if (null != background) {
                relativeLayout.setBackgroundDrawable(background);
            }

            int padding = (int) (10.0F * FMDevice.getDeviceDensity());
            int margin_3dp = (int) (3.0F * FMDevice.getDeviceDensity());
            relativeLayout.setPadding(padding, padding, padding,
                    padding + (int) (10.0F * FMDevice.getDeviceDensity()));

            RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            int titleId = ViewIdGenerator.generateViewId();
            mTitleTV = new TextView(mapView.getContext());
            mTitleTV.setId(titleId);
            mTitleTV.setTextSize(12);
            mTitleTV.setTextColor(Color.BLACK);
            relativeLayout.addView(mTitleTV, titleParams);

            RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mContentTV = new TextView(mapView.getContext());
            mContentTV.setTextSize(10);
            mContentTV.setTextColor(Color.DKGRAY);
            contentParams.setMargins(0, margin_3dp, 0, 0);
            contentParams.addRule(RelativeLayout.BELOW, titleId);
            relativeLayout.addView(mContentTV, contentParams);

            mView = relativeLayout;
        } else {
            mView = customerWindow;
        }

        Context context = mapView.getContext();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mLayout = new RelativeLayout(context);
        mLayout.setWillNotDraw(true);  // prevents frame work from drawing this layout
        mLayout.setLayoutParams(params);

        mLayoutPos = params;

        mView.setDrawingCacheEnabled(true);

        mLayout.addView(mView);

        mIsVisible = false;
        mLayout.setVisibility(View.GONE);
        this.mMapView = mapView;
        this.mMap = this.mMapView.getFMMap();
        mapView.addView(mLayout);
    }

    /**
     * 获取窗口内容的显示View,用户也可以这个view做文章(设置背景图片等)
     *
     * @return View
     */
    public View getView() {
        return mView;

    }

    /**
     * 获取Default TextView标题
     *
     * @return TextView
     */
    public TextView getDefaultTextViewTitle() {
        // Null when a custom view or layout was supplied, since only the default bubble creates
        // these text views.
        return mTitleTV;
    }

    /**
     * 获取Defalut TextView文件内容
     *
     * @return TextView
     */
    public TextView getDefaultTextViewContent() {
        return mContentTV;
    }

    /**
     * 设置窗口标题
     *
     * @param pTitle String
     */
    public void setTitle(String pTitle) {
        // Only windows built with the default bubble have a title view; all others throw here.
        if (null == mTitleTV) {
            throw new NullPointerException("TextView is null...");
        }
        mTitleTV.setText(pTitle);
        // New text may change the bubble's size, so the next computeSize remeasures.
        mNeedComputeSize = true;
    }

    /**
     * 设置窗口内容
     *
     * @param pContent String
     */
    public void setContent(String pContent) {
        if (null == mContentTV) {
            throw new NullPointerException("TextView is null...");
        }
        mContentTV.setText(pContent);
        mNeedComputeSize = true;
    }

    /**
     * 标记需要重新计算View的大小（宽和高）,
     * 在下次获取宽高或更新位置时重新计算
     */
    public void computeWindowSize() {
        // Needed after changing a custom view's content, since only setTitle and setContent mark
        // the size stale on their own.
        mNeedComputeSize = true;
    }

    /**
     * 获取View的宽
     *
     * @return int
     */
    public int getWindowWidth() {
        // Measures first if the cached size is stale.
        computeSize();
        return mWidth;
    }

    /**
     * 获取View的高
     *
     * @return int
     */
    public int getWindowHeight() {
        computeSize();
        return mHeight;
    }

    /**
     * 计算View的大小
     */
    private void computeSize() {
        if (mNeedComputeSize) {
            // Zero is an UNSPECIFIED measure spec, so the container reports its natural size with
            // no limit from the parent.
            mLayout.measure(0, 0);
            mWidth = mLayout.getMeasuredWidth();
            mHeight = mLayout.getMeasuredHeight();
            // Cached until something marks the size stale again.
            mNeedComputeSize = false;
        }
    }

    /**
     * 打开默认显示的窗口
     */
    public void open() {
        open(mFollow);
    }

    /**
     * 窗口打开方法
     *
     * @param isFollow 是否跟随地图
     */
    public void open(boolean isFollow) {
        // Stored so later calls to open() reuse it.
        mFollow = isFollow;
        if (mFollow) {
            // Without following, the window is placed once and stays put while the map moves.
            mMap.registerMapUpdateEvent(mOnFMMapUpdateEvent);
        }
        // Placed now, with the current size, rather than at the first map update.
        if (mPosition != null) {
            update();
        }
        // Rebuilds the drawing cache enabled in the constructor before the window shows.
        mView.buildDrawingCache();
        mLayout.setVisibility(View.VISIBLE);
        mIsVisible = true;
    }

    /**
     * 设置偏移量
     *
     * @param offsetX float
     * @param offsetY float
     */
    public void setOffset(float offsetX, float offsetY) {
        // Not applied until the next update, from setPosition, open or a map update.
        mOffsetX = offsetX;
        mOffsetY = offsetY;
    }

    /**
     * 设置信息窗口的显示位置
     *
     * @param groupId  层id
     * @param position 地图坐标
     */
    public void setPosition(int groupId, FMMapCoord position) {
        mGroupId = groupId;
        mPosition = position;
        // Moves the container right away, even while the window is closed.
        update();
    }

    /**
     * 计算窗口位置
     */
    protected void update() {
        computeSize();// calculate this view's size
        // Projects the coordinate to screen pixels on the chosen group at height mZValue;
        // mPosition must be set.
        FMScreenCoord screenPos = mMap.toFMScreenCoord(mGroupId, mZValue, mPosition);
        screenPos.x += mOffsetX;
        screenPos.y += mOffsetY;

        // The window is centered horizontally on the point with its bottom edge on it; e.g. point
        // (300, 500), offset (0, -40) and size 200x80 give left 200 and top 380. mWidth / 2 is
        // integer division, so a 201px width shifts by 100.
        mLayoutPos.leftMargin = (int) (screenPos.x - mWidth / 2);//居中显示
        mLayoutPos.topMargin = (int) (screenPos.y - mHeight);//底部显示
        // Large negative right and bottom margins give the container room past the parent's right
        // and bottom edges.
        mLayoutPos.rightMargin = -SIZE;
        mLayoutPos.bottomMargin = -SIZE;

        mLayout.setLayoutParams(mLayoutPos);
        // A layout pass applies the new margins.
        mLayout.requestLayout();
    }

    /**
     * 关闭窗口
     */
    public void close() {
        // Repeated calls do nothing.
        if (mIsVisible) {
            mIsVisible = false;
            mLayout.setVisibility(View.GONE);
            // Unregisters from the map of whichever view the window was built on; mMapView is null
            // for texture-view windows.
            if (null == mMapView) {
                textureView.getFMMap().removeMapUpdateEvent(mOnFMMapUpdateEvent);
            } else {
                mMapView.getFMMap().removeMapUpdateEvent(mOnFMMapUpdateEvent);
            }
        }
    }

    /**
     * 判断信息窗口是否打开
     *
     * @return boolean
     */
    public boolean isOpened() {
        return mIsVisible;
    }

    /**
     * Created with the object, before any constructor body runs, so the same instance is
     * registered by open and removed by close.
     */
    private OnFMMapUpdateEvent mOnFMMapUpdateEvent = new OnFMMapUpdateEvent() {

        @Override
        public void onMapUpdate(long deltaTime) {
            // Skipped until a position exists; otherwise repositions on every map update while
            // registered.
            if (mPosition != null) {
                update();
            }
        }
    };

}
