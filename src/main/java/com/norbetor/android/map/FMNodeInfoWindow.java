/*
 * Places an FMInfoWindow bubble over a map node. The constructor either wraps a caller-supplied
 * FMInfoWindow or builds a default bubble: a title TextView above a content TextView on a
 * nine-patch background. setTarget records the node, and open, close and isOpened delegate to the
 * wrapped window. updatePosition converts the target's map coordinate to a screen coordinate and
 * moves the window. It reuses the last offset given to setPosition or updatePosition.
 */
package com.norbetor.android.map;

import android.graphics.drawable.Drawable;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norbetor.android.FMDevice;
import com.norbetor.android.FMMapSDK;
import com.norbetor.android.map.geometry.FMMapCoord;
import com.norbetor.android.map.geometry.FMScreenCoord;
import com.norbetor.android.map.marker.FMFacility;
import com.norbetor.android.map.marker.FMImageMarker;
import com.norbetor.android.map.marker.FMLineMarker;
import com.norbetor.android.map.marker.FMLocationMarker;
import com.norbetor.android.map.marker.FMModel;
import com.norbetor.android.map.marker.FMNode;
import com.norbetor.android.map.marker.FMTextMarker;

/**
 * <b>楼层公共信息窗,像微信一样的气泡</b><br>
 * <b>功能：</b>封装FMInfoWindow，使得用户可以比较方便的设置一个类微信的气泡效果，(默认提供两个TextView，标题行和内容，加背景图)
 * ，或者定制自己喜欢的任何样式的infoWindow，都可以； <br>
 * <p>
 * nodeWindow.setTarget(target)用来设置这个气泡在地图上的浮动目标，是一个FMNode的子节类，例如图片标记或者模型
 * <p>
 * nodeWindow.open()用来打开气泡
 * <p>
 * 如果需要自定义一个气泡样式，只需要new FMInfoWindow，给它设置一个Layout，然后在new
 * FMNodeInfoWindow时作为参数传进去即可
 * 
 * @see {{@link #FMNodeInfoWindow(FMMapView, FMInfoWindow)}
 */

public class FMNodeInfoWindow {

	/**
	 * Its context builds the default views, and its FMMap converts target coordinates to screen
	 * coordinates.
	 */
	protected FMMapView mapView;
	/**
	 * 默认气泡的标题
	 */
	private TextView title = null;
	/**
	 * 默认气泡的内容
	 */
	private TextView content = null;
	/**
	 * 气泡偏移量，憧憬不要对这个属性赋值，气泡浮动目标类会重新计算偏移量
	 * 
	 * @see
	 * {@link #updatePosition(com.norbetor.android.map.geometry.FMScreenCoord, com.norbetor.android.map.geometry.FMScreenCoord)}
	 */
	private FMScreenCoord offset = new FMScreenCoord();
	/**
	 * 气泡
	 */
	protected FMInfoWindow infoWindow;
	/**
	 * 气泡浮动目标
	 */
	protected FMNode target;

	/**
	 * 构造一个默认样式的气泡信息窗
	 * 
	 * @param pMapView
	 *            地图显示对象
	 */
	public FMNodeInfoWindow(FMMapView pMapView) {
		this(pMapView, null);
	}

	/**
	 * 构造气泡信息窗,如果FMInfoWindow为null，则构造一个默认样式的气泡， 使用默认气泡有一个标题和一个内容，可以
	 * {@link #getDefaultTextViewTitle()}
	 * {@link #getDefaultTextViewContent()}
	 * 设置已经其他属性。也可以定制一个自己的FMInfoWindow
	 * 
	 * @param pMapView
	 *            地图显示对象
	 * @param pInfoWindow
	 *            FMInfoWindow
	 * @see FMInfoWindow
	 */
	public FMNodeInfoWindow(FMMapView pMapView, FMInfoWindow pInfoWindow) {
		this.mapView = pMapView;

		// 如果为空，默认构造一个气泡信息窗
		// 如果FMInfoWindow不为空，直接构造一个FMNodeInfoWindow
		if (pInfoWindow == null) {

			// The default bubble is a RelativeLayout that sizes itself to the title and content
			// TextViews.
			RelativeLayout baseLayout = new RelativeLayout(mapView.getContext());

			// 背景图
			Drawable bubble = null;
			// A failure to load the background image is swallowed. The bubble is then built
			// without a background instead of construction failing.
			try {
				bubble = FMMapSDK.getFMResourceManager().getDrawable(
						"pic/bubble.9.png");
			} catch (Exception e) {
			}
			if (bubble != null) {
				baseLayout.setBackgroundDrawable(bubble);
			}

			// Sizes are given in dp and scaled by device density. At density 2.0 the padding is 20
			// px on three sides and 22 px at the bottom, and the gap between title and content is
			// 4 px.
			int padding = (int) (10 * FMDevice.getDeviceDensity());
			int margin = (int) (2 * FMDevice.getDeviceDensity());
			baseLayout.setPadding(padding, padding, padding, padding
					+ (int) (1 * FMDevice.getDeviceDensity()));
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			title = new TextView(pMapView.getContext());
			// The title gets a fixed id so the content can be placed under it with the BELOW rule.
			title.setId(android.R.id.title);
			baseLayout.addView(title, params);
			// A new LayoutParams object is made because the first one now belongs to the title
			// view.
			params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			content = new TextView(pMapView.getContext());
			// margin
			params.setMargins(0, margin, 0, 0);
			params.addRule(RelativeLayout.BELOW, android.R.id.title);
			baseLayout.addView(content, params);

			infoWindow = new FMInfoWindow(pMapView, baseLayout);
		} else {
			// With a custom window, title and content stay null, so the default TextView getters
			// return null.
			infoWindow = pInfoWindow;
		}

	}

	/**
	 * 
	 * 当FMInfoWindow为null时才有效，获取标题TextView
	 * 
	 * @return 标题TextView
	 */
	public TextView getDefaultTextViewTitle() {
		return title;
	}

	/**
	 * 当FMInfoWindow为null时才有效，获取内容TextView
	 * 
	 * @return 内容TextView
	 */
	public TextView getDefaultTextViewContent() {
		return content;
	}

	/**
	 * 获取FMInfoWindow对象
	 * 
	 * @return FMInfoWindow对象
	 * @see FMInfoWindow
	 */
	public FMInfoWindow getFMInfoWindow() {
		return infoWindow;
	}

	/**
	 * 设置气泡的浮动目标，也就是要显示在哪个地方
	 * 
	 * @param pTarget
	 *            气泡的浮动目标
	 * @see com.norbetor.android.map.marker.FMNode
	 */
	public void setTarget(FMNode pTarget) {
		// Line markers are rejected. Other node types are accepted, but updatePosition moves the
		// bubble only for image, location, model, text and facility targets.
		if(pTarget instanceof FMLineMarker){
			throw new IllegalArgumentException("the target can't be this type");
		}
		this.target = pTarget;
	}

	/**
	 * 获取气泡的浮动目标
	 * 
	 * @return target气泡的浮动目标物
	 */
	public FMNode getTarget(){
		return target;
	}
	
	/**
	 * 将气泡附着到地图上一个节点
	 * 
	 * @param pTarget
	 *            气泡浮动目标
	 * @see {@link #setTarget(FMNode)} {@link com.norbetor.android.map.marker.FMNode}
	 */
	public void openOnTarget(FMNode pTarget) {
		// The target is stored first so that later position updates follow it.
		setTarget(pTarget);
		open();
	}

	/**
	 * 打开气泡
	 * 
	 * @see FMInfoWindow
	 */
	public void open() {
		infoWindow.open();
	}
	

	/**
	 * 关闭气泡
	 * 
	 * @see FMInfoWindow
	 */
	public void close() {
		infoWindow.close();
	}

	/**
	 * 气泡是否打开
	 * 
	 * @return true,气泡打开，false气泡关闭
	 */
	public boolean isOpened() {
		return infoWindow.isOpened();
	}

	/**
	 * 设置气泡的位置，第一个参数是气泡的坐标，第二个是偏移量
	 * 
	 * @param position
	 *            气泡位置
	 * @param pOffset
	 *            气泡偏移量
	 * @see com.norbetor.android.map.geometry.FMScreenCoord
	 */
	public void setPosition(FMScreenCoord position, FMScreenCoord pOffset) {
		// The offset is remembered so that the one-argument updatePosition reuses it.
		offset = pOffset;
		infoWindow.setPosition(position, pOffset);
	}

	/**
	 * 按浮动目标的地图坐标更新气泡位置
	 */
	public void updatePosition() {
		FMNode target = getTarget();
		// With no target there is nothing to follow, so the window keeps its current position.
		if (null == target) {
			return;
		}

		FMMapCoord position = null;
		FMScreenCoord sc = null;
		// Each branch projects with the Z layer that matches the node kind. Image markers and
		// models use the model layer, location markers the location layer, text markers the POI
		// layer and facilities the facility layer.
		if (target instanceof FMImageMarker) {
			FMImageMarker marker = (FMImageMarker) target;
			int groupId = marker.getGroupId();
			position = marker.getPosition();
			sc = mapView.getFMMap().toFMScreenCoord(groupId,
					FMMapCoordZType.MAPCOORDZ_MODEL, position);
		} else if (target instanceof FMLocationMarker) {
			FMLocationMarker marker = (FMLocationMarker) target;
			int groupId = marker.getGroupId();
			position = marker.getPosition();
			sc = mapView.getFMMap().toFMScreenCoord(groupId,
					FMMapCoordZType.MAPCOORDZ_LOCATION, position);
		} else if (target instanceof FMModel) {
			FMModel model = (FMModel) target;
			int groupId = model.getGroupId();
			// A model is placed by its center coordinate rather than a single position.
			position = model.getCenterMapCoord();
			sc = mapView.getFMMap().toFMScreenCoord(groupId,
					FMMapCoordZType.MAPCOORDZ_MODEL, position);
		} else if (target instanceof FMTextMarker) {
			FMTextMarker marker = (FMTextMarker) target;
			int groupId = marker.getGroupId();
			position = marker.getPosition();
			sc = mapView.getFMMap().toFMScreenCoord(groupId,
					FMMapCoordZType.MAPCOORDZ_POI, position);
		} else if (target instanceof FMFacility) {
			FMFacility facility = (FMFacility) target;
			int groupId = facility.getGroupId();
			position = facility.getPosition();
			sc = mapView.getFMMap().toFMScreenCoord(groupId,
					FMMapCoordZType.MAPCOORDZ_FACILITY, position);
		} else {
			// Any other node type leaves the bubble where it is.
			return;
		}

		updatePosition(sc);
	}

	/**
	 * 更新气泡位置
	 * 
	 * @param newSC
	 *            新位置
	 * @see {@link #updatePosition(com.norbetor.android.map.geometry.FMScreenCoord, com.norbetor.android.map.geometry.FMScreenCoord)}
	 */
	public void updatePosition(FMScreenCoord newSC) {
		// Uses the offset from the latest setPosition or updatePosition call, or the default
		// FMScreenCoord if neither was called.
		updatePosition(newSC, offset);
	}

	/**
	 * 更新气泡位置，可以自定义偏移
	 * 
	 * @param newSC
	 *            新位置
	 * @param pOffset
	 *            气泡偏移量
	 * @see com.norbetor.android.map.geometry.FMScreenCoord
	 */
	public void updatePosition(FMScreenCoord newSC, FMScreenCoord pOffset) {
		offset = pOffset;
		infoWindow.setPosition(newSC, pOffset);
	}
}
