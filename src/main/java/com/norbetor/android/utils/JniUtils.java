package com.norbetor.android.utils;

import com.norbetor.android.map.geometry.FMMapCoord;

import java.util.ArrayList;

/**
 * 使用JNI进行底层操作工具类
 * 1、贝塞尔平滑
 * 2、根据点计算顶点对应的角度
 * 3、世界坐标与 NorbeTor 内部坐标转换
 */
class JniUtils {

    /**
     * 贝塞尔平滑
     *
     * @param points     需要平滑的坐标点
     * @param pointCount 需要平滑的坐标点个数
     * @param fact       平滑系数
     */
    public static native void makeBezierSmooth(ArrayList<FMMapCoord> points, int pointCount, float fact);

    /**
     * 根据顶点数组计算角度
     *
     * @param points 顶点数组
     * @return 返回顶点对应角度
     */
    public static native double[] getPointAngles(ArrayList<FMMapCoord> points);

    /**
     * 创建 NorbeTor 内部坐标与 世界坐标 转换器
     *
     * @return 返回操作ID句柄 handle
     */
    public static native long createCoordTransformer();

    /**
     * 设置真实世界中与 NorbeTor 内部坐标相对应的坐标点
     *
     * @param locOriginX 世界坐标X值
     * @param locOriginY 世界坐标Y值
     * @param width      模型的宽
     * @param height     模型的高
     */
    public static native void setLocateCoordinate(long handle, double locOriginX, double locOriginY,
                                                  double width, double height);

    /**
     * 设置 NorbeTor 内部坐标点
     *
     * @param fmOrigin FengMap内部第一个标注点
     * @param fmXLimit FengMap内部第二个标注点
     * @param fmYLimit FengMap内部第三个标注点
     */
    public static native void setNorbetorCoordinate(long handle, FMMapCoord fmOrigin,
                                                   FMMapCoord fmXLimit, FMMapCoord fmYLimit);

    /**
     * 将真实世界坐标转化为FengMap内部坐标
     *
     * @param coordX 真实世界坐标X
     * @param coordY 世界坐标y
     * @return FengMap内部坐标点
     */
    public static native FMMapCoord transform(long handle, double coordX, double coordY);

}
