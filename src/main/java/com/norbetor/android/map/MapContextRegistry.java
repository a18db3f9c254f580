/*
 * Process-wide list of context keys behind synchronized methods. register appends, so a key can
 * appear more than once, and unregister removes only its first match.
 */
package com.norbetor.android.map;

import java.util.ArrayList;

/**
 * 记录打开地图的上下文，每个FMMap注册一次，销毁时注销一次
 */
class MapContextRegistry {

	private static final MapContextRegistry instance = new MapContextRegistry();

	private final ArrayList<String> contextKeys = new ArrayList<String>();

	static MapContextRegistry getInstance() {
		return instance;
	}

	synchronized void register(String key) {
		contextKeys.add(key);
	}

	synchronized void unregister(String key) {
		contextKeys.remove(key);
	}

	/**
	 * Returns the backing list itself, so later register and unregister calls show through it.
	 */
	synchronized ArrayList<String> getContextKeys() {
		return contextKeys;
	}
}
