package com.norbetor.android.analysis.navi;

import com.norbetor.android.map.geometry.FMMapCoord;
import com.norbetor.android.utils.FMMath;

/**
 * 点到线段距离算法
 */
class PointLineDistance {

    /**
     * 求点 p 到线段 s-e 的距离
     */
    public static double distanceToLine(FMMapCoord s, FMMapCoord e, FMMapCoord p) {
        // 线段长度
        double sb = FMMapCoord.length(s, e);
        // p 点到 s 点距离
        double d1 = FMMapCoord.length(s, p);
        // p 点到 e 点距离
        double d2 = FMMapCoord.length(e, p);
        // 点在线段上
        if (d2 + d1 - sb <= 1e-6) {
            // Within a 1e-6 tolerance, p lying on the segment counts as distance 0.
            return 0;
        }
        // s e 重合时，就是点到点距离
        if (sb <= 1e-6) {
            // This comes after the on-segment check, so p is known to be away from the coincident
            // s and e.
            return d1;
        }
        // s 处为钝角或直角，最近点为 s
        if (d2 * d2 >= sb * sb + d1 * d1) {
            return d1;
        }
        // e 处为钝角或直角，最近点为 e
        if (d1 * d1 >= sb * sb + d2 * d2) {
            return d2;
        }
        // 海伦公式求面积，再求以线段为底的高
        double r = (sb + d1 + d2) / 2;
        // For example, with s=(0,0), e=(4,0) and p=(2,3), d1=d2≈3.606 and r≈5.606. The area is 6,
        // so the height is 2*6/4=3.
        return 2 * Math.sqrt(r * (r - sb) * (r - d1) * (r - d2)) / sb;
    }
}
