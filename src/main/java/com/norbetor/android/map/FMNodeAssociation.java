package com.norbetor.android.map;

import com.norbetor.android.map.marker.FMLabel;
import com.norbetor.android.map.marker.FMNode;

import java.util.ArrayList;

/**
 * 名称关联
 * 
 */
public class FMNodeAssociation {
	private long handle;

	/**
	 * Wraps an existing native handle. The map stays null on this path.
	 */
	protected FMNodeAssociation(long handle) {
		this.handle = handle;
	}

	/**
	 * 关联名称
	 * 
	 * @param map
	 *            地图
	 * @param resourcePath
	 *            关联资源路径
	 */
	public FMNodeAssociation(FMMap map, String resourcePath) {

		// The returned native handle is kept as is. Both lookups pass it back together with the
		// node's own handle.
		handle = JniView.setNodeAssociationResource(map.getViewHandle(),
				resourcePath);
		this.map = map;

	}

	/**
	 * 获取一个标记的id列表
	 * 
	 * @param node
	 *            标记
	 * @return 该标记Id列表
	 */
	public ArrayList<Long> getAssociationNodes(FMNode node) {
		return JniView.getAssociationNodesByNode(handle, node.getHandle());
	}

	/**
	 * 获取标签的Id
	 * 
	 * @param node
	 *            标签
	 * @return 标签的Id
	 */
	public long getAssociationNodeHandleWithLabel(FMLabel node) {
		return JniView.getAssociationNodeHandleWithLabel(handle,
				node.getHandle());
	}

	private FMMap map;
}
