/*
 * Wraps android.util.Log, adding a shared "FMMapSDK--" prefix to every tag. i, e and w print only
 * when FMLOG_DEBUG_OPEN is set. le, li and lw print whenever the constant FMLOG_SDK_DEBUG_OPEN is
 * true. The one-argument li depends on FMLOG_SDK_TEST_OPEN.
 */
package com.norbetor.android.utils;

import android.util.Log;

/**
 * 打印Log日志
 */
public class FMLog {
    private static String TAG = "FMMapSDK--";

    private FMLog() {
        // 屏蔽默认构造方法
    }

    /**
     * Public and mutable, so any caller can turn the i, e and w output on at runtime; it starts
     * off.
     */
    public static boolean FMLOG_DEBUG_OPEN = false;
    /**
     * A final constant set to true, so le, li and lw cannot be silenced at runtime.
     */
    private static final boolean FMLOG_SDK_DEBUG_OPEN = true;
    public static boolean FMLOG_SDK_TEST_OPEN = false;


    /**
     * 打印Log.i
     */
    public static void i(String tag, String msg) {
        // 如果没有打开Debug开关，直接返回
        if (!FMLOG_DEBUG_OPEN) {
            return;
        }
        Log.i(TAG + tag, msg);
    }

    /**
     * 打印Log.e
     */
    public static void e(String tag, String msg) {
        if (!FMLOG_DEBUG_OPEN) {
            return;
        }
        Log.e(TAG + tag, msg);
    }

    /**
     * 打印Log.w
     */
    public static void w(String tag, String msg) {
        if (!FMLOG_DEBUG_OPEN) {
            return;
        }
        Log.w(TAG + tag, msg);
    }

    /**
     * 打印Log.le
     * <p>
     * 例如 FMLog.le("xxxxxxx-xx","此刻-->"+variable);
     * </p>
     */
    public static void le(String tag, String msg) {
        if (!FMLOG_SDK_DEBUG_OPEN) {
            return;
        }
        Log.e(TAG + tag, msg);
    }

    /**
     * 打印 Log.li
     * <p>
     * 例如 FMLog.li("xxxxxxx-xx","此刻-->"+variable);
     * </p>
     */
    public static void li(String tag, String msg) {
        if (!FMLOG_SDK_DEBUG_OPEN) {
            return;
        }
        Log.i(TAG + tag, msg);
    }

    /**
     * 打印 Log.i
     * <p>
     * 不设置TAG
     * </p>
     */
    public static void li(Object msg) {
        if (!FMLOG_SDK_TEST_OPEN) {
            return;
        }
        // Appends Thread.currentThread() to the message, so each line shows which thread logged
        // it.
        Log.i(TAG, msg + " " + Thread.currentThread());
    }


    /**
     * 打印 Log.w
     * <p>
     * 例如 FMLog.lw("xxxxxxx-xx","此刻-->"+variable);
     * </p>
     */
    public static void lw(String tag, String msg) {
        if (!FMLOG_SDK_DEBUG_OPEN) {
            return;
        }
        Log.w(TAG + tag, msg);
    }
}
