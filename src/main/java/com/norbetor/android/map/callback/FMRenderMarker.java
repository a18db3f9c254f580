package com.norbetor.android.map.callback;

import android.graphics.Bitmap;

import com.norbetor.android.map.marker.FMNode;

/**
 * 渲染接口，用于将文字、图标等标注绘制为位图
 * 
 */
interface FMRenderMarker {

	/**
	 * 绘制标注
	 * @param renderable 待绘制的节点
	 * @return 绘制得到的位图
	 */
	Bitmap draw(FMNode renderable);

}
