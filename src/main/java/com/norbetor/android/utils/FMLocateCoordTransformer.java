package com.norbetor.android.utils;

import com.norbetor.android.map.geometry.FMMapCoord;

/**
 * 真实世界坐标与FengMap内部坐标相互转化工具类
 */
public class FMLocateCoordTransformer {

    /**
     * mHandle is the native handle owned by this transformer instance.
     */
    private long mHandle;

    public FMLocateCoordTransformer() {
        mHandle = JniUtils.createCoordTransformer();
    }

    /**
     * 设置FengMap内部坐标
     *
     * @param fmOrigin     第一个FengMap内部标注点
     * @param fmXLimit     第二个FengMap内部标注点
     * @param fmYLimit     第三个FengMap内部标注点
     */
    public void setNorbetorCoordinate(FMMapCoord fmOrigin, FMMapCoord fmXLimit, FMMapCoord fmYLimit) {
        // The three points give the origin and the ends of the X and Y axes in NorbeTor
        // coordinates.
        JniUtils.setNorbetorCoordinate(mHandle, fmOrigin, fmXLimit, fmYLimit);
    }

    /**
     * 设置真实世界中与FengMap内部坐标相对应的坐标点
     *
     * @param locOriginX 世界坐标组合中第一个坐标的X值
     * @param locOriginY 世界坐标组合中第一个坐标的Y值
     * @param width   模型宽
     * @param height  模型高
     */
    public void setLocateCoordinate(double locOriginX, double locOriginY, double width, double height) {
        JniUtils.setLocateCoordinate(mHandle, locOriginX, locOriginY, width, height);
    }

    /**
     * 将真实世界坐标转化为FengMap内部坐标
     *
     * @param coordX 真实世界坐标X
     * @param coordY 真实世界坐标y
     * @return 返回FengMap内部坐标 {@link FMMapCoord}
     */
    public FMMapCoord transform(double coordX, double coordY) {
        return JniUtils.transform(mHandle, coordX, coordY);
    }

    /**
     * WGS转墨卡托投影
     * @param lon 经度
     * @param lat 纬度
     * @return 返回FengMap内部坐标 {@link FMMapCoord}
     */
    public static FMMapCoord wgs2WebMercator(double lon, double lat) {
        // 经度按赤道半周长换算成米
        double x = lon * 20037508.34 / 180;
        // 纬度按墨卡托公式投影
        double y = Math.log(Math.tan((90 + lat) * Math.PI / 360)) / (Math.PI / 180);
        // 再次转成米
        y = y * 20037508.34 / 180;
        return new FMMapCoord(x, y);
    }
}
