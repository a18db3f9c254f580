/*
 * Callback a widget implements to react to a map state code and its map.
 */
package com.norbetor.android.widget;

import com.norbetor.android.map.FMMap;

interface FMObserver {
    /**
     * 基类处理事件
     */
    void action(byte state, FMMap map);

}
