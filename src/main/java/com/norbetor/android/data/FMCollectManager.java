/*
 * Sends a one-off device report. collectDeviceInfo builds a map of SDK version, SDK key, GPU
 * renderer string, IP, device model, Android version and brand, then posts it to CollectUrl
 * through the shared FMHttpUtils instance. The outcome only reaches the log, and neither callback
 * passes data back to the caller.
 */
package com.norbetor.android.data;

import android.content.Context;

import com.norbetor.android.FMDevice;
import com.norbetor.android.FMMapSDK;
import com.norbetor.android.utils.FMLog;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

public class FMCollectManager {

    /**
     * 设备信息收集地址
     */
    public static String CollectUrl = "https://console.collector.example/api-s/sdk/collect";

    /**
     * Each value is read when the method runs, so the report shows the device state at that
     * moment. The os entry puts Android_ before the reported version: if that version is 10, os
     * becomes Android_10.
     */
    private static Map<String,Object> buildDeviceInfo(Context context,String gl_render){
        String userAgent = "";
        String sdkVersion = FMMapSDK.getVersion();
        String gpu = gl_render;
        String ip = FMDevice.getIpAddress(context);
        String device = FMDevice.getDeviceModel();
        String os = "Android_" + FMDevice.getDeviceAndroidVersion();
        String appName = "";
        String appKey  = FMMapSDK.getSDKKey();
        String brand = FMDevice.getDeviceBrand();
        String  product ="Android";
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userAgent", userAgent);
        params.put("sdkVersion", sdkVersion);
        params.put("gpu", gpu);
        params.put("ip", ip);
        params.put("device", device);
        params.put("os", os);
        params.put("appName", appName);
        params.put("appKey", appKey);
        params.put("brand", brand);
        params.put("product", product);
        return  params;
    }



    /**
     *  设备信息收集统计
     * @param context 上下文
     * @param gl_render 渲染信息
     *
     */
    public static  void collectDeviceInfo(Context context ,String gl_render){
        Map<String, Object> params = buildDeviceInfo(context,gl_render);
        // Both callbacks only write a log line, so the caller cannot tell whether the post
        // succeeded.
        FMHttpUtils.getFMHttpUtils().doPost(CollectUrl, params, new FMCallBackListener() {
            @Override
            public void onFinish(HttpURLConnection conn, byte[] data) {
                FMLog.li("device success");
            }

            @Override
            public void onError(int code, byte[] firmware) {
                FMLog.li("device failed");
            }
        });
    }
}
