package com.norbetor.android.wrapmv.entity;

import com.norbetor.android.map.layer.FMImageLayer;
import com.norbetor.android.map.layer.FMLineLayer;
import com.norbetor.android.map.marker.FMImageMarker;
import com.norbetor.android.map.marker.FMLineMarker;

import java.util.ArrayList;

/**
 * 自定义路线动画包含的所有marker类
 */
public class FMLineWithImageMarker {

	/**行走路线标注对象*/
	private FMLineMarker mLineMarker;

	/**具体行走图标标注*/
	private FMImageMarker[] mImageMarkers;
	
	/**
	 * 构造函数
	 *
	 * @param pLineMarker
	 *            路线标注
	 * @param pImageMarkers
	 *            图标标注集合
	 */
	public FMLineWithImageMarker(FMLineMarker pLineMarker,
			FMImageMarker[] pImageMarkers) {
		mLineMarker = pLineMarker;
		mImageMarkers = pImageMarkers;
	}
	
	/**
	 * @return  路线标注
	 */
	public FMLineMarker getLineMarker() {
		return mLineMarker;
	}

	/**
	 * @return 获取具体行走图标标注
	 */
	public FMImageMarker[] getImageMarkers() {
		return mImageMarkers;
	}
	
	/**
	 * 设置所包含所有标注是否可见
	 * 
	 * @param pVisible
	 */
	public void setVisible(boolean pVisible) {
		// Must not be called after release() or remove(), because mLineMarker is null then. A null
		// marker array also fails here.
		mLineMarker.setVisible(pVisible);
		for (FMImageMarker marker : mImageMarkers) {
			marker.setVisible(pVisible);
		}
	}
	
	/**
	 * 添加到地图
	 * 
	 * @see FMLineLayer#addMarker(com.norbetor.android.map.marker.FMLineMarker)
	 * @see FMImageLayer#addMarker(java.util.ArrayList)
	 */
	public void addToMap(FMLineLayer pLineLayer, FMImageLayer pImageLayer) {
		pLineLayer.addMarker(mLineMarker);
		// The image layer takes an ArrayList, so the array is copied into one. It is sized to the
		// array length to avoid regrowth.
		ArrayList<FMImageMarker> markers = new ArrayList<>(mImageMarkers.length);
		for (FMImageMarker marker : mImageMarkers) {
			markers.add(marker);
		}
		pImageLayer.addMarker(markers);
	}
	
	/**
	 * 从图层中删除标注，释放资源
	 * 
	 * @see FMLineLayer#removeMarker
	 * @see com.norbetor.android.wrapmv.entity.FMLineWithImageMarker#release()
	 */
	public void remove(FMLineLayer pLineLayer, FMImageLayer pImageLayer) {
		// Markers are taken off both layers before release() clears the line marker reference.
		// After this the object cannot be added or shown again.
		pLineLayer.removeMarker(mLineMarker);
		for (FMImageMarker marker : mImageMarkers) {
			pImageLayer.removeMarker(marker);
		}
		release();
	}
	
	/**
	 * 释放资源
	 */
	public void release() {
		mLineMarker = null;
		for (int i = 0; i < mImageMarkers.length; i++) {
			mImageMarkers[i] = null;
		}
	}
}
