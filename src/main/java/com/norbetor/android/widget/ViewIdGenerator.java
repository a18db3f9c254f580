/*
 * Thin wrapper over View.generateViewId for ids used in RelativeLayout rules.
 */
package com.norbetor.android.widget;

import android.view.View;

/**
 * 生成控件id（供RelativeLayout规则引用），唯一且非零
 */
class ViewIdGenerator {

    static int generateViewId() {
        return View.generateViewId();
    }
}
