package com.norbetor.android.widget;

import java.util.ArrayList;

/**
 * 观察者基类
 */
abstract class FMObservable<T> {

    /**
     * Duplicates are allowed. Registering twice adds two entries, and unRegisterObserver removes
     * one.
     */
    public final ArrayList<T> mObserverList = new ArrayList<T>();

    public abstract void notifyObservers(byte mapState);

    /**
     * 注册观察者
     *
     * @param obs T
     */
    public void registerObserver(T obs) {
        // null is rejected with NullPointerException.
        checkNull(obs);
        mObserverList.add(obs);
    }

    /**
     * 销毁观察
     *
     * @param old T
     */
    public void unRegisterObserver(T old) {
        checkNull(old);
        mObserverList.remove(old);
    }

    /**
     * 销毁所有观察者
     */
    public void unRegisterObservers() {
        // iterate over a copy, the list is modified while unregistering
        for (T obs : new ArrayList<T>(mObserverList)) {
            unRegisterObserver(obs);
        }
    }

    /**
     * 检查观察者是否为空
     *
     * @param obs T
     */
    private void checkNull(T obs) {
        if (null == obs) {
            throw new NullPointerException();
        }
    }
}
