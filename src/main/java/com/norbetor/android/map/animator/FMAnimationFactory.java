/*
 * Keeps a registry of value animations keyed by name, behind a lazily created singleton. Creating
 * a name that already exists returns the existing animation rather than replacing it. Destroying a
 * name, or clearing the registry, stops each animation, detaches its listener and drops it from
 * the map. The map is a plain HashMap with no locking of its own.
 */
package com.norbetor.android.map.animator;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * 该类用于动画工厂类
 */
public class FMAnimationFactory {
    /**
     * 动画名称到动画的映射
     */
    private HashMap<String, FMValueAnimation> animations = new HashMap<>();
    /**
     * 单例实例
     */
    private static volatile FMAnimationFactory instance = null;
    /**
     * 构造函数
     */
    FMAnimationFactory() {}
    /**
     * 单例模式，保证全局只有一个实例
     */
    public static FMAnimationFactory getFactory() {
        // The volatile field and the second null check under the lock ensure that only one factory
        // is built when threads race here.
        if (instance == null) {
            synchronized (FMAnimationFactory.class) {
                if (instance == null) {
                    instance = new FMAnimationFactory();
                }
            }
        }
        return instance;
    }
    /**
     * 创建FMValueAnimation
     *
     * @param pName 需创建FMValueAnimation名称
     * @return
     */
    public FMValueAnimation createFMValueAnimation(String pName) {
        // A repeated name returns the earlier instance, which keeps its listener, values and any
        // remaining repeat count.
        if ( ! animations.containsKey(pName)) {
            FMValueAnimation animation = new FMValueAnimation(pName);
            animations.put(pName, animation);
        }
        return animations.get(pName);
    }
    /**
     * 销毁FMValueAnimation
     *
     * @param pName 指定待销毁的FMValueAnimation名称
     * @return
     */
    public boolean destroyFMValueAnimation(String pName) {
        FMValueAnimation animation = animations.remove(pName);
        if (animation == null) return false;

        // Stops the animation if it is running and clears its listener, so frames already queued
        // for it are dropped.
        animation.destroy();
        animation = null;
        return true;
    }
    /**
     * 返回FMValueAnimation
     *
     * @param pName 指定待返回的FMValueAnimation名称
     * @return
     */
    public FMValueAnimation getFMValueAnimation(String pName) {
        return animations.get(pName);
    }
    /**
     * 动画名访问
     *
     * @return
     */
    public Set<String> visitNames() {
        // The returned set is a live view of the map's keys, so it changes as animations are
        // created or destroyed.
        return animations.keySet();
    }
    /**
     * 清除动画属性
     */
    public void clear() {
        Iterator<FMValueAnimation> it = animations.values().iterator();
        while (it.hasNext()) {
            FMValueAnimation next = it.next();
            next.destroy();
        }
        animations.clear();
    }
}
