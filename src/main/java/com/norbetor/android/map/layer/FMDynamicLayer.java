package com.norbetor.android.map.layer;

import android.view.MotionEvent;

import com.norbetor.android.map.FMMap;
import com.norbetor.android.map.event.FMGesture;
import com.norbetor.android.map.marker.FMDynamicMarker;
import com.norbetor.android.utils.FMLog;

import java.util.ArrayList;

/**
 *
 * 动态图层
 *
 */
public final class FMDynamicLayer extends FMLayer{
	/**
	 * Layer id sent to native with every batch of added markers; the default 1 applies only to the
	 * handle-only constructor.
	 */
	protected int layerId = 1;
	private ArrayList<FMDynamicMarker> markers;

	/**
	 * FMDynamicLayer 构造函数
	 * 
	 * @param layerHandle
	 *            图层本地地址
	 */
	protected FMDynamicLayer(long layerHandle) {
		// Leaves the map unset; the native handle can be supplied later through setLayerHandle.
		super(null, layerHandle);
		this.markers = new ArrayList<FMDynamicMarker>();
	}
	
	protected static FMDynamicLayer getFMDynamicLayer(FMMap map){
		// Starts with handle 0, so every native call is skipped until setLayerHandle supplies a
		// real handle.
		return new FMDynamicLayer(0,map,1);
	}
	
	protected void setLayerHandle(long pLayerHandle){
		this.handle = pLayerHandle;
	}
	
	protected int  getLayerId(){
		return layerId;
	}

	/**
	 * FMDynamicLayer 构造函数
	 * 
	 * @param map
	 *            FMMap 地图对象
	 * @param layerId
	 *            图层ID
	 */
	protected FMDynamicLayer(long handle,FMMap map, int layerId) {
		super(map, handle);
		this.layerId = layerId;
		this.markers = new ArrayList<FMDynamicMarker>();
	}
	
	/**
	 * 添加实时图层marker
	 *
	 * @param marker 需要添加的Marker
	 * @return int 返回 添加的Marker 下标
	 */
	public int addMarker(FMDynamicMarker marker) {
		ArrayList<FMDynamicMarker> newMarkers = new ArrayList<FMDynamicMarker>();
		newMarkers.add(marker);
		addMarker(newMarkers);
		// Looked up by identity, so this is -1 when the marker was null or was rejected for having
		// no position.
		return indexOfMarker(marker);
	}
	
	/**
	 * Null entries are skipped. A marker without a position rejects the whole batch: nothing is
	 * added to the Java list and nothing is sent to native.
	 */
	public void addMarker(final ArrayList<FMDynamicMarker> newMarkers) {
		for (FMDynamicMarker marker : newMarkers)
		{
			if (marker != null && marker.getPosition() == null) {
				FMLog.le("add Location Marker ERROR", "marker position is NULL!");
				return;
			}
		}
		final ArrayList<FMDynamicMarker> added = new ArrayList<FMDynamicMarker>();
		for (FMDynamicMarker marker : newMarkers)
		{
			if ( marker == null )
			{
				continue;
			}
			else if(marker.getPosition() == null){
				FMLog.le("add Location Marker ERROR", "marker position is NULL!");
				return;
			}else{
				marker.setFMMap(map);
				markers.add(marker);
				added.add(marker);
			}
		}
		
		// Runs later on the GL thread with the non-null markers added here. If the layer still has
		// no handle, the caller's list is emptied.
		map.batchExecuteInGLThread(new Runnable() {
			public void run() {
				if( handle == 0 ) {
					newMarkers.clear();
					FMLog.le("addMarker ERROR", "check layer is add");
				}else{
					JniDynamicLayer.addDynamicMarkers(handle, layerId, added);
				}
			}
		});
		map.updateMap();
	}

	/**
	 * 根据位置获取Marker
	 *
	 * @param index 下标
	 * @return 返回获取的FMDynamicMarker
	 */
	public FMDynamicMarker getMarker(int index) {
		// Indices outside the list, such as the -1 of a marker that was not added, give null.
		if (index < 0 || index >= markers.size())
			return null;
		return markers.get(index);
	}
	
	/**
	 * 获取所有的Marker
	 *
	 * @return FMDynamicMarker数组
	 */
	public ArrayList<FMDynamicMarker> getAll() {
		// Returns the live list, so edits made through it never reach native.
		return markers;
	}
	
	/**
	 * 获取Marker个数
	 * 
	 * @return 返回图层上Marker个数
	 */
	public int getCount() {
		// Reports 0 while the layer has no native handle, even if markers are held in Java.
		if( handle == 0 )
		{
			return 0;
		}
		return markers.size();
	}
	
	/**
	 * 移除指定Marker
	 *
	 * @param marker 需要删除的Marker
	 */
	public void removeMarker(final FMDynamicMarker marker) {
		if(marker==null)
		{
			return;
		}
		
		// The Java list changes now. The native removal and the marker's handle reset happen later
		// on the GL thread.
		markers.remove(marker);
		
		map.batchExecuteInGLThread(new Runnable() {
			public void run() {
				if( handle == 0 || marker.getHandle()==0) {
					FMLog.le("removeMarker ERROR", "check layer is add");
				}else{
					JniDynamicLayer.removeMarker(handle, marker.getHandle());
					marker.clear();
				}
			}
		});
		map.updateMap();
	}


	/**
	 * 删除所有的动态Marker
	 */
	@Override
	public void removeAll() {
		if (markers.isEmpty())
		{
			return;
		}
		
		// The snapshot lets the GL task clear handles for exactly these markers, even if the list
		// is refilled before it runs.
		final ArrayList<FMDynamicMarker> snapshot = new ArrayList<FMDynamicMarker>(markers);
		markers.clear();

		map.batchExecuteInGLThread(new Runnable() {
			public void run() {
				if (handle == 0)
					return;
				JniDynamicLayer.removeAll(handle);
				for (int i = 0; i < snapshot.size(); ++i) {
					FMDynamicMarker marker = snapshot.get(i);
					marker.clear();
				}
			}
		});
		map.updateMap();
	}
	
	@Override
	public boolean equals(Object o) {
		if(o instanceof FMDynamicLayer) {
			FMDynamicLayer layer = (FMDynamicLayer)o;
			// Compares native handles only, so any two layers still at handle 0 are equal.
			return handle == layer.getLayerHandle();
		}
		return false;
	}

	@Override
	public boolean onGesture(FMGesture gesture, Object view, MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY, float velocityX, float velocityY) {
		if(listener == null) return false;
		// The view's handle is matched against this layer's markers. The listener gets null when
		// no marker matches.
		FMDynamicMarker marker = findMarkerByHandle(((FMDynamicMarker)view).getHandle());
		if(gesture == FMGesture.SINGLETAP) {
			return listener.onClick(marker);
		} else if(gesture == FMGesture.LONGPRESS) {
			return listener.onLongPress(marker);
		}
		return false;
	}
	
	private FMDynamicMarker findMarkerByHandle(long handle) {
		for(FMDynamicMarker marker: markers) {
			if(marker.getHandle() == handle) {
				return marker;
			}
		}
		return null;
	}

	private int indexOfMarker(FMDynamicMarker marker) {
		int size = markers.size();
		for (int i = 0; i < size; ++i) {
			if (marker == markers.get(i))
				return i;
		}
		return -1;
	}

}
