/*
 * Holds one road section of a restriction result: its id, length, rank and whether it may be
 * passed. The setters are protected, so only this package or subclasses fill the values, and
 * callers read them through the getters.
 */
package com.norbetor.android.analysis.navi;

/**
 * 限行路名数据结构
 */
public class FMConstraintRoad {
    // 路段编号
    private int id;
    // 路段长度
    private float distance;
    // 级别
    private int rank;
    // 是否可以通行
    private boolean valid;

    protected void setId(int pId) {
        this.id = pId;
    }

    protected void setDistance(float pDistance) {
        this.distance = pDistance;
    }

    protected void setRank(int pRank) {
        this.rank = pRank;
    }

    protected void setValid(boolean pValid) {
        this.valid = pValid;
    }

    public int getId() {
        return id;
    }

    public float getDistance() {
        return distance;
    }

    public int getRank() {
        return rank;
    }

    public boolean isValid() {
        return valid;
    }
}
