package com.norbetor.android.map;

/**
 * Z值类型
 * <p>
 * <ul>
 *     <li>{@link #MAPCOORDZ_POI}POI点图层</li>
 *     <li>{@link #MAPCOORDZ_MODEL}模型格式图层（独立于FACILITY与AREA）</li>
 *     <li>{@link #MAPCOORDZ_MARKER_MODEL}POI点图层中的模型格式</li>
 *     <li>{@link #MAPCOORDZ_MARKER_EXTENT}POI点图层中的非模型格式</li>
 *     <li>{@link #MAPCOORDZ_FACILITY}面状要素图层</li>
 *     <li>{@link #MAPCOORDZ_EXTENT}面状图层（独立于FACILITY）</li>
 *     <li>{@link #MAPCOORDZ_LINE}线要素图层</li>
 *     <li>{@link #MAPCOORDZ_LOCATION}位置点图层</li>
 * </ul>
 *
 */
public enum FMMapCoordZType {
    /**
     * Use getType rather than the Javadoc order. For example, MAPCOORDZ_MODEL is 4 even though the
     * list above puts it second.
     */
    MAPCOORDZ_POI(0),
    MAPCOORDZ_MARKER_MODEL(1),
    MAPCOORDZ_MARKER_EXTENT(2),
    MAPCOORDZ_FACILITY(3),
    MAPCOORDZ_MODEL(4),
    MAPCOORDZ_EXTENT(5),
    MAPCOORDZ_LINE(6),
    MAPCOORDZ_LOCATION(7);

    private int type = 0;

    private FMMapCoordZType(int type){
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
