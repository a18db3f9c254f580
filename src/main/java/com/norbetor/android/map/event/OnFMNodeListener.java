package com.norbetor.android.map.event;

import com.norbetor.android.map.marker.FMNode;

/**
 * Used to receive marker, polyline, polygon node click or long press action.
 * 
 */
public interface OnFMNodeListener {

	/**
	 * @Title: onClick
	 * 点击回调接口，此接口可以获取详细信息
	 * @param node
	 * @return boolean
	 */
	boolean onClick(FMNode node);
	
	/**
	 * @Title: onLongPress
	 * 长按回调接口，此接口可以获取详细信息
	 * @param node
	 * @return boolean
	 */
	boolean onLongPress(FMNode node);
}
