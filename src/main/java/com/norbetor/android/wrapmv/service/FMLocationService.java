/*
 * Merges GPS readings from the Android location manager with Wi-Fi positions polled over HTTP into
 * one location stream. init wires the system services and helper singletons, start opens the
 * sensor, the GPS listener and the Wi-Fi timer tasks, and stop or destroy tear them down and reset
 * the matching state. Wi-Fi work runs on one daemon Timer: a one-shot task loads map scale
 * parameters, its success message starts a repeating position task, and every result is posted
 * through mHandler before reaching dispatchLocation. dispatchLocation holds output back until
 * per-source agreement counters settle, then lets assertLocation choose GPS or Wi-Fi and either
 * uploads the point or notifies the registered listeners.
 */
package com.norbetor.android.wrapmv.service;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.util.SparseArray;
import android.util.Xml;

import com.norbetor.android.FMMapSDK;
import com.norbetor.android.analysis.navi.FMConstraintRoad;
import com.norbetor.android.analysis.navi.FMNaviAnalyser;
import com.norbetor.android.analysis.search.FMSearchResult;
import com.norbetor.android.analysis.search.model.FMSearchModelByMapCoordRequest;
import com.norbetor.android.map.FMMap;
import com.norbetor.android.map.FMYPTransformer;
import com.norbetor.android.map.geometry.FMMapCoord;
import com.norbetor.android.map.geometry.FMTotalMapCoord;
import com.norbetor.android.utils.FMLocateCoordTransformer;
import com.norbetor.android.utils.FMLog;
import com.norbetor.android.wrapmv.FMLocateBorderManager;
import com.norbetor.android.wrapmv.Tools;
import com.norbetor.android.wrapmv.entity.FMExternalModelRelation;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

/**
 * GPS、WIFI等其他室内定位技术，必须返回定位信息对象FMTotalMapCoord
 */
public class FMLocationService implements FMLocationMonitor {
    /**
     * 日志标签
     */
    private static final String TAG = "FMLocationService#";
    public static final int LOCATE_MAX_WAIT_TIME = 30000;
    /**
     * Milliseconds since the first candidate reading after which needWaitFirstCompleted accepts a
     * single source that has reached its agreement count; for example GPS at 2 matches after 6000
     * ms ends the wait even with Wi-Fi at 0.
     */
    public static final int LOCATE_MIN_WAIT_TIME = 5000;

    /**
     * GPS模组上一次定位与第一次匹配室内地图的次数
     */
    private static final int MAX_GPS_COMPLETE_COUNT = 2;

    /**
     * WIFI模组上一次定位与第一次匹配室内地图的次数
     */
    private static final int MAX_WIFI_COMPLETE_COUNT = 8 / 2;

    private static final int GPS_MAX_ACCURACY = 15;

    /**
     * Volatile so the double-checked locking in instance() never hands out a reference to an
     * object whose construction is still in progress.
     */
    private static volatile FMLocationService mInstance = null;

    /**
     * 应用程序上下文
     */
    private Context mContext;

    /**
     * 定位接口监听器
     */
    private ArrayList<OnFMReceiveLocationListener> mListenerList;

    /**
     * 定位服务是否已经运行
     */
    private volatile boolean isRunning = false;

    /**
     * GPS定位类型
     */
    public final static int TYPE_GPS = 0;

    /**
     * WIFI定位类型
     */
    public final static int TYPE_WIFI = 1;

    /**
     * 定位在室内
     */
    public static final int LOCATE_INSIDE = 2;

    /**
     * 定位在室外
     */
    public static final int LOCATE_OUTSIDE = 1;

    /**
     * True only while mGpsLocationListener is registered with the location manager; startGPS and
     * stopGPS test it so that repeated calls do nothing.
     */
    private volatile boolean mGPSServerRunning = false;
    private LocationManager mLocationManager = null;
    /**
     * Chosen once in initGPS by getBestProvider among enabled providers only; when it is null,
     * startGPS returns without registering anything.
     */
    private String mProvider = null;
    private LocationListener mGpsLocationListener = null;
    /**
     * When null, onStatusChanged returns at once, so the GPS counter resets on outage only happen
     * while a status listener is set.
     */
    private OnFMGpsStatusListener mOnFMGpsStatusListener = null;

    public void setOnFMWifiStatusListener(OnFMWifiStatusListener pListener) {
        this.mOnFMWifiStatusListener = pListener;
    }

    public void setOnFMGpsStatusListener(OnFMGpsStatusListener pListener) {
        this.mOnFMGpsStatusListener = pListener;
    }

    /**
     * No duplicate check is made: the same listener added twice is notified twice for every
     * dispatched location.
     */
    public void registerListener(OnFMReceiveLocationListener pListener) {
        mListenerList.add(pListener);
    }

    /**
     * ArrayList.remove drops only the first matching entry, so a listener registered twice needs
     * two calls.
     */
    public void unregisterListener(OnFMReceiveLocationListener pListener) {
        mListenerList.remove(pListener);
    }

    /**
     * The list is created here rather than in init so listeners can register before init runs.
     */
    private FMLocationService() {
        mListenerList = new ArrayList<>();
    }

    /**
     * Double-checked locking: the unsynchronized read serves later calls cheaply, and the second
     * null test inside the lock stops two racing threads from each building an instance.
     */
    public static FMLocationService instance() {
        if (null == mInstance) {
            synchronized (FMLocationService.class) {
                if (null == mInstance) {
                    mInstance = new FMLocationService();
                }
                return mInstance;
            }
        } else {
            return mInstance;
        }
    }

    /**
     * True from a successful start until stop; it does not reflect whether GPS or Wi-Fi actually
     * came up.
     */
    public boolean isRunning() {
        return isRunning;
    }

    /**
     * Guards init against repeated calls; only destroy clears it, and only when a timer exists.
     */
    private boolean isInit = false;

    /**
     * Must run before start. The order inside matters: mLocationManager has to exist before
     * initGPS asks it for the best provider, and mContext has to be set before initWIFI fetches
     * the WifiManager and builds the Timer.
     */
    @Override
    public void init(Context pContext) {
        if (isInit) {
            return;
        }
        this.mContext = pContext;

        /**
         * 初始化定位管理器
         */
        mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);

        /**
         * 初始化网络服务
         */
        mCallServer = FMCallService.instance();
        mCallServer.init(pContext);

        /**
         * 初始化服务器
         */
        mMacServer = FMMacService.instance();

        /**
         * 初始化陀螺仪传感器管理器
         */
        FMSensorAPI.instance().init(pContext);
        /**
         * 初始化GPS模组管理器
         */
        initGPS();

        /**
         * 初始化WIFI模组管理器
         */
        initWIFI();

        FMLog.i(TAG + "init", "Location service is initialised...");
        isInit = true;
    }

    /**
     * Refuses to run before init or when checkLocationValid finds GPS disabled or no connected
     * Wi-Fi network. A second call while running returns true without changes, and true is also
     * returned when startGPS quietly returned for lack of permission or provider.
     */
    @Override
    public boolean start() {
        if (!isInit || !checkLocationValid(mContext)) {
            return false;
        }

        if (isRunning) {
            return true;
        }
        /**
         * 打开陀螺仪传感器管理器
         */
        if (!FMSensorAPI.instance().isOpening()) {
            FMSensorAPI.instance().start();
        }

        /**
         * 打开GPS模组管理器
         */
        if (!mGPSServerRunning) {
            startGPS();
        }

        /**
         * 打开WIFI模组管理器
         */
        if (!mWIFIServerRunning) {
            startWIFI();
        }

        FMLog.i(TAG + "start", "Location service is opened...");
        isRunning = true;
        return true;
    }

    /**
     * Besides closing each sub-service, clearState drops the first-location state, so the next
     * start goes through the agreement wait again; mMapDetails is kept, so a restart polls
     * positions without reloading the map parameters.
     */
    @Override
    public void stop() {
        /**
         * 关闭陀螺仪传感器管理器
         */
        if (FMSensorAPI.instance().isOpening()) {
            FMSensorAPI.instance().stop();
        }

        /**
         * 关闭GPS模组管理器
         */
        if (mGPSServerRunning) {
            stopGPS();
        }

        /**
         * 关闭WIFI模组管理器
         */
        if (mWIFIServerRunning) {
            stopWIFI();
        }

        clearState();

        FMLog.i(TAG + "stop", "Location service is stopped...");
        isRunning = false;
    }

    /**
     * A cancelled Timer can never schedule again, which is why mTimer is nulled and isInit cleared
     * so the next init builds a new one. If mTimer is already null the method returns right after
     * stop, leaving isInit and the listener list untouched.
     */
    @Override
    public void destroy() {
        stop();
        if (null == mTimer) {
            return;
        }

        mTimer.cancel();
        mTimer = null;
        isInit = false;
        mListenerList.clear();

        FMLog.i(TAG + "destroy", "Location service is destroyed...");
    }

    /**
     * Latest accuracy in meters from Location.getAccuracy, copied into each GPS wrapper; it is
     * updated even for readings that the border check then drops.
     */
    private float mAccuracy = 100.0f;

    /**
     * 初始化GPS模组管理器
     */
    @SuppressWarnings("MissingPermission")
    private void initGPS() {
        // 使用gps定位
        Criteria criteria = new Criteria();
        // Asks for fine accuracy with bearing and allows cost and high power; getBestProvider
        // below passes true so only enabled providers qualify, which can leave mProvider null.
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        criteria.setAltitudeRequired(false);
        criteria.setBearingRequired(true);
        criteria.setCostAllowed(true);
        criteria.setPowerRequirement(Criteria.POWER_HIGH);
        criteria.setSpeedRequired(false);

        // Touching the singleton here makes sure the border manager exists before the first
        // reading is tested against it.
        FMLocateBorderManager.instance(); // init border
        mProvider = mLocationManager.getBestProvider(criteria, true);
        // Turns each platform reading into an outdoor map coordinate, drops it outside the
        // configured border, and otherwise passes it to dispatchLocation on the thread that
        // delivers location callbacks.
        mGpsLocationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                if (location == null) {
                    return;
                }

                mAccuracy = location.getAccuracy();
                // WGS84 longitude and latitude become Web Mercator x and y tagged with the outdoor
                // map and group ids; getGPSLocateResult may later swap the map id for an indoor
                // one.
                FMMapCoord result = FMLocateCoordTransformer.wgs2WebMercator(location.getLongitude(), location.getLatitude());
                FMTotalMapCoord myLoc = new FMTotalMapCoord();
                myLoc.getMapCoord().x = result.x;
                myLoc.getMapCoord().y = result.y;
                myLoc.setMapId(Tools.OUTSIDE_MAP_ID);
                myLoc.setGroupId(Tools.OUTSIDE_MAP_GROUPID);

                // 不在定位边界内则忽略
                if (null == FMLocateBorderManager.instance().contain(myLoc.getMapCoord())) {
                    // Readings outside the border never reach dispatchLocation, so they neither
                    // count toward agreement nor get emitted.
                    return;
                }

                // The accuracy travels with the wrapper because assertLocation later compares the
                // last GPS accuracy against 30 meters.
                FMLocationWrapped locationWrapped = new FMGpsLocationWrapped(FMLocationService.TYPE_GPS, myLoc);
                ((FMGpsLocationWrapped) locationWrapped).mAccuracy = mAccuracy;
                FMLog.e("GPSLocate", "mAccuracy: " + mAccuracy + ", location: " + locationWrapped.mTotalMapCoord.getMapCoord().toString());
                dispatchLocation(locationWrapped);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
                if (null == mOnFMGpsStatusListener) {
                    return;
                }

                // Out of service and temporarily unavailable both zero the GPS inside and outside
                // counters, so GPS has to agree again before it can end the first wait or win in
                // assertLocation.
                if (LocationProvider.OUT_OF_SERVICE == status) {
                    mGPSLocateInsideCount = mGPSLocateOutsideCount = 0;
                    FMLog.i("GPS", "GPS OUT_OF_SERVICE...");
                    mOnFMGpsStatusListener.gpsOutOfService();
                } else if (LocationProvider.TEMPORARILY_UNAVAILABLE == status) {
                    mGPSLocateInsideCount = mGPSLocateOutsideCount = 0;
                    FMLog.i("GPS", "GPS TEMPORARILY_UNAVAILABLE...");
                    mOnFMGpsStatusListener.gpsUnAvailable();
                } else if (LocationProvider.AVAILABLE == status) {
                    mOnFMGpsStatusListener.gpsAvailable();
                }
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
    }

    /**
     * 开启GPS模组
     */
    @SuppressWarnings("MissingPermission")
    public void startGPS() {
        // Returns without registering when neither fine nor coarse location permission is granted
        // or no provider was found, leaving mGPSServerRunning false so a later start can try
        // again.
        if (mGPSServerRunning) {
            return;
        }

        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        if (null == mProvider) {
            return;
        }
        // Zero minimum time and zero minimum distance ask for every reading the provider produces.
        mLocationManager.requestLocationUpdates(mProvider, 0, 0, mGpsLocationListener);
        mGPSServerRunning = true;
    }

    /**
     * 关闭GPS模组
     */
    @SuppressWarnings("MissingPermission")
    public void stopGPS() {
        // The same permission test applies on the way out; if permission was revoked after start,
        // the listener stays registered and the flag stays true.
        if (!mGPSServerRunning) {
            return;
        }
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        mLocationManager.removeUpdates(mGpsLocationListener);
        mGPSServerRunning = false;
    }

    /**
     * WIFI服务是否在运行中
     */
    private volatile boolean mWIFIServerRunning = false;

    /**
     * WIFI管理器
     */
    private WifiManager mWifiManager = null;

    /**
     * WIFI定时器
     */
    private Timer mTimer = null;

    /**
     * 获取地图参数任务
     */
    private TimerTask mTaskMapInfo = null;

    /**
     * 获取地图坐标任务
     */
    private TimerTask mTaskPositionInfo = null;

    /**
     * WIFI扫描任务
     */
    private TimerTask mTaskScanWifi = null;

    /**
     * 地址读取服务
     */
    private FMMacService mMacServer = null;

    /**
     * 网络请求服务
     */
    private FMCallService mCallServer = null;

    /**
     * 地图参数缓存集合
     */
    private SparseArray<LocMapDetail> mMapDetails = new SparseArray<LocMapDetail>();

    /**
     * 坐标转换器
     */
    private FMYPTransformer mTransformer = null;

    private OnFMWifiStatusListener mOnFMWifiStatusListener = null;

    /**
     * Message codes handled by mHandler: 0 and 1 are successes, 0x0A and 0x0B are map request and
     * map parse errors, 0x14 and 0x15 are the matching position errors.
     */
    private static final int WIFI_LOCATE_SUCCESS = 0x00;

    private static final int WIFI_MAP_SUCCESS = 0x01;

    private static final int ERROR_WIFI_REQUEST_MAP_DATA = 0x0A;

    private static final int ERROR_WIFI_REQUEST_PARSER_MAP_DATA = 0x0B;

    private static final int ERROR_WIFI_REQUEST_POSITION_DATA = 0x14;

    private static final int ERROR_WIFI_REQUEST_PARSER_POSITION_DATA = 0x15;

    /**
     * getPositionData posts this code as the literal -1 with arg1 holding the elapsed milliseconds
     * of one request.
     */
    private static final int WIFI_DELAY_TIME = -0x01;

    /**
     * 获取地图参数地址
     */
    public static String URL_MAP_INFO = "http://203.0.113.10:8073/ServiceApi.asmx/GetDetailMapInfoWithJson";

    /**
     * 获取坐标地址
     */
    public static String URL_POSITION_INFO = "http://203.0.113.10:8073/ServiceApi.asmx/GetTagStatusExtendWithJson?tagMac=";

    /**
     * 初始化WIFI模组管理器
     */
    private void initWIFI() {
        // The Timer runs as a named daemon thread, and all three Wi-Fi tasks share its single
        // thread, so a slow network call in one task delays the others.
        mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        mTimer = new Timer("FMLocateServer", true);
    }

    /**
     * 开启WIFI模组
     */
    public void startWIFI() {
        // Scanning starts first and is stopped again if FMYPTransformer.getInstance yields null,
        // in which case the running flag stays false. With an empty map cache only the map task is
        // scheduled and its success message later starts position polling; with a filled cache
        // polling starts at once.
        if (mWIFIServerRunning) {
            return;
        }

        startScanWifi();

        if (null == mTransformer) {
            mTransformer = FMYPTransformer.getInstance();
            if (null == mTransformer) {
                FMLog.le("initWIFI", "WIFI定位服务出错");
                stopScanWifi();
                return;
            }
        }
        //1.如果没有地图数据，第一次执行更新地图数据
        if (0 == mMapDetails.size()) {
            startExecuteMapTask();
        } else {
            //2.开始启动获坐标取任务
            startExecutePositionTask();
        }

        // Set even while only the map task is pending, so a stopWIFI before the map answer still
        // cancels everything.
        mWIFIServerRunning = true;
    }

    /**
     * 关闭WIFI模组
     */
    public void stopWIFI() {
        // Cancels the scan, map and position tasks; the cached map details are left in place for
        // the next startWIFI.
        if (!mWIFIServerRunning) {
            return;
        }

        stopScanWifi();
        stopMapTask();
        stopPositionTask();
        mWIFIServerRunning = false;
    }

    /**
     * 是否是第一次定位成功,且定位在室内
     */
    private volatile boolean isFirstLocateCompleted = false;

    private volatile boolean isInNavigationMode = false;

    /**
     * 第一次搜索服务是否有坐标返回，有毫秒表示，没有-1
     */
    private long mStartTime = -1L;

    /**
     * 上一次有效定位点
     */
    private FMLocationWrapped mLastLocatePosition = null;

    /**
     * FMTotalMapCoord: 第一次定位成功,且定位在室内
     */
    private AtomicReference<FMTotalMapCoord> mMyLocatePositionRef = new AtomicReference<FMTotalMapCoord>(null);

    private FMTotalMapCoord TestCoord = new FMTotalMapCoord(12188300.0, 2071231.875, 0.0);

    /**
     * 获取第一次MyLocatePosition
     *
     * @return FirstMyLocatePosition
     */
    public FMTotalMapCoord getFirstMyLocatePosition() {
        // Null until the first location completes and after stop; afterwards it follows each
        // dispatched point, not only the first one.
        return mMyLocatePositionRef.get();
    }

    /**
     * clearState calls this so a restarted service reports no position until it completes a first
     * location again.
     */
    public void clearFirstMyLocatePosition() {
        mMyLocatePositionRef.set(null);
    }

    public boolean isInNavigationMode() {
        return isInNavigationMode;
    }

    public void setInNavigationMode(boolean pIsInNavigationMode) {
        this.isInNavigationMode = pIsInNavigationMode;
    }

    /**
     * GPS模组在一段时间内定位在室内且匹配一致的次数，完成阈值为{@link FMLocationService#MAX_GPS_COMPLETE_COUNT}
     */
    private int mGPSLocateInsideCount = 0;

    /**
     * GPS模组在一段时间内定位在室外且匹配一致的次数，完成阈值为{@link FMLocationService#MAX_GPS_COMPLETE_COUNT}
     */
    private int mGPSLocateOutsideCount = 0;

    /**
     * WIFI模组在一段时间内定位在室内且匹配一致的次数，完成阈值为{@link FMLocationService#MAX_WIFI_COMPLETE_COUNT}
     */
    private int mWifiLocateInsideCount = 0;

    /**
     * Map id the GPS agreement counters are measured against; null after resetRecords so the next
     * resolved id becomes the reference.
     */
    private String mGpsInitValue = null;

    /**
     * Map id the Wi-Fi agreement counter is measured against, reset to null by resetRecords in the
     * same way.
     */
    private String mWifiInitValue = null;

    /**
     * Previous GPS reading: both the baseline for the next road-constraint call and a candidate
     * that assertLocation may output instead of the incoming point.
     */
    private FMGpsLocationWrapped mLastGpsLocation;

    /**
     * Previous Wi-Fi reading, playing the same baseline and candidate roles as mLastGpsLocation
     * for the Wi-Fi source.
     */
    private FMWifiLocationWrapped mLastWifiLocation;

    /**
     * 开启WIFI扫描服务，首先需要打开设备的WIFI搜索
     */
    private void startScanWifi() {
        // Asks the WifiManager to start a scan every second from time zero; the scan results
        // themselves are not read in this class.
        mTaskScanWifi = new TimerTask() {
            @Override
            public void run() {
                mWifiManager.startScan();
            }
        };

        mTimer.schedule(mTaskScanWifi, 0, 1000);
    }

    /**
     * 获取地图信息任务
     */
    private void startExecuteMapTask() {
        // A single run with no delay; on success the handler cancels it and switches to position
        // polling.
        mTaskMapInfo = new TimerTask() {
            @Override
            public void run() {
                getMapData();
            }
        };

        mTimer.schedule(mTaskMapInfo, 0);
    }

    /**
     * 获取手机端位置坐标任务
     */
    private void startExecutePositionTask() {
        // Each tick uses the cached MAC and falls back to querying it from the context; when both
        // are empty the tick is skipped and the next one retries.
        mTaskPositionInfo = new TimerTask() {
            @Override
            public void run() {
                String mac = mMacServer.getMacAddressCache();
                if ("".equals(mac)) {
                    mac = mMacServer.getMacAddress(mContext);
                }

                if ("".equals(mac)) {
                    return;
                }

                getPositionData(mac);
            }
        };

        // Timer.schedule with a period is fixed-delay, so a request that waits out its 10 s
        // timeouts pushes later polls back instead of queuing them.
        mTimer.schedule(mTaskPositionInfo, 0, 1000);
    }

    /**
     * 关闭WIFI扫描任务
     */
    private void stopScanWifi() {
        // cancel stops future runs and purge drops cancelled tasks from the Timer queue; nulling
        // the field makes a second call do nothing.
        if (null != mTaskScanWifi) {
            mTaskScanWifi.cancel();
            mTimer.purge();
            mTaskScanWifi = null;
        }
    }

    /**
     * 关闭地图信息任务
     */
    private void stopMapTask() {
        if (null != mTaskMapInfo) {
            mTaskMapInfo.cancel();
            mTimer.purge();
            mTaskMapInfo = null;
        }
    }

    /**
     * 关闭位置坐标任务
     */
    private void stopPositionTask() {
        if (null != mTaskPositionInfo) {
            mTaskPositionInfo.cancel();
            mTimer.purge();
            mTaskPositionInfo = null;
        }
    }

    /**
     * 网络连接获取地图数据
     */
    private void getMapData() {
        // Runs on the timer thread. Any exception from connecting, reading or parsing posts a map
        // request error, which makes the handler stop the whole Wi-Fi module rather than retry.
        HttpURLConnection conn = null;
        InputStream is = null;
        ByteArrayOutputStream bos = null;
        try {
            URL url = new URL(URL_MAP_INFO);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);

            is = conn.getInputStream();
            // The service wraps its JSON in an XML document; parserMapXML pulls out the text of
            // the last element named string, and it closes the stream itself before the finally
            // block closes it again.
            String result = parserMapXML(is);
            dealMapData(result);
        } catch (Exception e) {
            FMLog.e(TAG + "getMapData", e.getMessage());
            mHandler.sendEmptyMessage(ERROR_WIFI_REQUEST_MAP_DATA);
        } finally {
            if (null != is) {
                try {
                    is.close();
                } catch (IOException e) {
                    FMLog.e(TAG + "getMapData", e.getMessage());
                    mHandler.sendEmptyMessage(ERROR_WIFI_REQUEST_MAP_DATA);
                }
            }

            if (null != bos) {
                try {
                    bos.close();
                } catch (IOException e) {
                    FMLog.e(TAG + "getMapData", e.getMessage());
                    mHandler.sendEmptyMessage(ERROR_WIFI_REQUEST_MAP_DATA);
                }
            }

            if (null != conn) {
                conn.disconnect();
            }
        }
    }

    long mStartPositionTime = 0L;

    /**
     * 网络获取手机设备位置坐标数据
     *
     * @param mac 手机设备MAC地址
     */
    private void getPositionData(String mac) {
        // Measures wall time across request, parsing and handling; because dealPositionData posts
        // its own outcome first, the handler sees the location or error before this timing
        // message, and the timing message is sent even after a parse error.
        long start = System.currentTimeMillis();
        HttpURLConnection conn = null;
        InputStream is = null;
        ByteArrayOutputStream bos = null;
        try {
            URL url = new URL(URL_POSITION_INFO + mac);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);

            is = conn.getInputStream();
            String result = parserPosXML(is);

            dealPositionData(result);

            Message msg = mHandler.obtainMessage(-1);
            msg.arg1 = (int) (System.currentTimeMillis() - start);
            mHandler.sendMessage(msg);

        } catch (Exception e) {
            // Unlike map errors, position errors only zero the Wi-Fi counter in the handler; the
            // one-second polling keeps running.
            FMLog.e(TAG + "getPositionData", e.getMessage());
            mHandler.sendEmptyMessage(ERROR_WIFI_REQUEST_POSITION_DATA);
        } finally {
            if (null != is) {
                try {
                    is.close();
                } catch (IOException e) {
                    FMLog.e(TAG + "getPositionData", e.getMessage());
                    mHandler.sendEmptyMessage(ERROR_WIFI_REQUEST_POSITION_DATA);
                }
            }

            if (null != bos) {
                try {
                    bos.close();
                } catch (IOException e) {
                    FMLog.e(TAG + "getPositionData", e.getMessage());
                    mHandler.sendEmptyMessage(ERROR_WIFI_REQUEST_POSITION_DATA);
                }
            }

            if (null != conn) {
                conn.disconnect();
            }
        }
    }

    /**
     * Expects a JSON object whose ErrorCode is 0 and whose MapDetail array lists the maps by Id.
     * The cache is cleared before parsing, so a failure part way through leaves only the entries
     * read so far, and an empty array still posts success, after which every position lookup finds
     * no map and is dropped.
     */
    private void dealMapData(String result) {
        if ("".equals(result)) {
            mHandler.sendEmptyMessage(ERROR_WIFI_REQUEST_MAP_DATA);
            return;
        }

        mMapDetails.clear();
        try {
            JSONObject obj = new JSONObject(result);
            int code = obj.getInt("ErrorCode");
            if (0 == code) {
                JSONArray items = obj.getJSONArray("MapDetail");
                int length = items.length();
                for (int i = 0; i < length; i++) {
                    JSONObject item = items.getJSONObject(i);
                    LocMapDetail mapDetail = new LocMapDetail();
                    mapDetail.mapId = item.getInt("Id");
                    mapDetail.width = item.getInt("MapWidth");
                    mapDetail.height = item.getInt("MapHeight");
                    mapDetail.scaleX = item.getDouble("Scale_X");
                    mapDetail.scaleY = item.getDouble("Scale_Y");
                    mMapDetails.put(mapDetail.mapId, mapDetail);
                }

                mHandler.sendEmptyMessage(WIFI_MAP_SUCCESS);
            } else {
                FMLog.e(TAG + "dealMapData", obj.getString("ErrorText"));
                mHandler.sendEmptyMessage(ERROR_WIFI_REQUEST_PARSER_MAP_DATA);
            }
        } catch (Exception e) {
            FMLog.e(TAG + "dealMapData", e.getMessage());
            mHandler.sendEmptyMessage(ERROR_WIFI_REQUEST_PARSER_MAP_DATA);
        }
    }

    /**
     * Scales the raw position by the map's factors and converts it through mTransformer, for
     * example X 100 and Y 50 with Scale_X and Scale_Y of 0.5 become 50 and 25 on that map id. An
     * unknown map id or a null transform result returns without any status message.
     */
    private void dealPositionData(String result) {
        if ("".equals(result)) {
            mHandler.sendEmptyMessage(ERROR_WIFI_REQUEST_POSITION_DATA);
            return;
        }

        try {
            JSONObject obj = new JSONObject(result);
            int code = obj.getInt("ErrorCode");
            if (0 == code) {
                LocPositionDetail detail = new LocPositionDetail();
                detail.mapId = obj.getInt("MapId");
                detail.x = obj.getDouble("X");
                detail.y = obj.getDouble("Y");
                detail.maxRssi = obj.getInt("MaxRssi");

                int mapId = detail.mapId;
                LocMapDetail mapDetail = mMapDetails.get(mapId, null);

                if (null == mapDetail) {
                    return;
                }

                // The multiplication happens before transform, so the transformer always receives
                // values already in the scaled space of mapDetail.
                FMTotalMapCoord mapCoord = mTransformer.transform(mapDetail.mapId, detail.x * mapDetail.scaleX, detail.y * mapDetail.scaleY);

                if (null == mapCoord) {
                    return;
                }

                FMLocationWrapped locationWrapped = new FMWifiLocationWrapped(FMLocationService.TYPE_WIFI, mapCoord);
                ((FMWifiLocationWrapped) locationWrapped).mMaxRssi = detail.maxRssi;
                FMLog.e("WIFILocate", "maxRssi: " + detail.maxRssi + ", location: " + locationWrapped.mTotalMapCoord.getMapCoord().toString());
                // Posted rather than dispatched directly so dispatchLocation and the shared
                // counters run on the handler's thread together with the other Wi-Fi outcomes.
                Message msg = mHandler.obtainMessage(WIFI_LOCATE_SUCCESS);
                msg.obj = locationWrapped;
                mHandler.sendMessage(msg);
            } else {
                FMLog.le(TAG + "dealPositionData", obj.getString("ErrorText"));
                mHandler.sendEmptyMessage(ERROR_WIFI_REQUEST_PARSER_POSITION_DATA);
            }
        } catch (Exception e) {
            FMLog.le(TAG + "dealPositionData", e.getMessage());
            mHandler.sendEmptyMessage(ERROR_WIFI_REQUEST_PARSER_POSITION_DATA);
        }
    }

    /**
     * Pull-parses the response and keeps the text of the last element named string, matched
     * without regard to case. It returns an empty string when none is found or parsing fails,
     * which dealPositionData then reports as a request error on top of the parse error posted
     * here.
     */
    private String parserPosXML(InputStream is) {
        if (null == is) {
            mHandler.sendEmptyMessage(ERROR_WIFI_REQUEST_PARSER_POSITION_DATA);
        }
        XmlPullParser parser = Xml.newPullParser();
        String result = "";
        try {
            parser.setInput(is, "UTF-8");

            int eventType = parser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if (parser.getName().equalsIgnoreCase("string")) {
                            result = parser.nextText();
                        }

                        break;
                    case XmlPullParser.END_TAG:
                        break;
                }

                eventType = parser.next();
            }
        } catch (Exception e) {
            FMLog.le(TAG + "parserPosXML", e.getMessage());
            mHandler.sendEmptyMessage(ERROR_WIFI_REQUEST_PARSER_POSITION_DATA);
        } finally {
            // Closing here means the stream is already closed when getPositionData's finally block
            // closes it a second time.
            if (null != is) {
                try {
                    is.close();
                    is = null;
                } catch (IOException e) {
                    FMLog.le(TAG + "parserPosXML", e.getMessage());
                    mHandler.sendEmptyMessage(ERROR_WIFI_REQUEST_PARSER_POSITION_DATA);
                }
            }
        }
        return result;
    }

    /**
     * Same extraction as parserPosXML, but its failures are reported with the map error codes,
     * which stop the Wi-Fi module.
     */
    private String parserMapXML(InputStream is) {
        if (null == is) {
            mHandler.sendEmptyMessage(ERROR_WIFI_REQUEST_MAP_DATA);
        }
        XmlPullParser parser = Xml.newPullParser();
        String result = "";
        try {
            parser.setInput(is, "UTF-8");

            int eventType = parser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if (parser.getName().equalsIgnoreCase("string")) {
                            result = parser.nextText();
                        }

                        break;
                    case XmlPullParser.END_TAG:
                        break;
                }

                eventType = parser.next();
            }
        } catch (Exception e) {
            FMLog.le(TAG + "parserMapXML", e.getMessage());
            mHandler.sendEmptyMessage(ERROR_WIFI_REQUEST_PARSER_MAP_DATA);
        } finally {
            if (null != is) {
                try {
                    is.close();
                    is = null;
                } catch (IOException e) {
                    FMLog.le(TAG + "parserMapXML", e.getMessage());
                    mHandler.sendEmptyMessage(ERROR_WIFI_REQUEST_PARSER_MAP_DATA);
                }
            }
        }
        return result;
    }

    /**
     * 分发定位坐标
     *
     * @param pLocationWrapped 定位结果
     */
    private void dispatchLocation(FMLocationWrapped pLocationWrapped) {
        // Until the first location completes, each reading goes to needFirstLocate and nothing is
        // emitted. The reading that ends the wait is stored as the last and current position but
        // not sent to listeners, and resetRecords then clears the counters so later choices start
        // fresh. Every later reading goes through filterPosition and then leads to either an
        // upload or listener notification.
        if (!isFirstLocateCompleted) {
            //第一次定位,进行过滤
            if (needFirstLocate(pLocationWrapped)) {
                return;
            }

            isFirstLocateCompleted = true;

            //记录第一次定位点成功
            mLastLocatePosition = pLocationWrapped;
            mMyLocatePositionRef.set(pLocationWrapped.mTotalMapCoord);
            mStartTime = -1L;
            // Clearing the counters here means assertLocation later starts in its lowest branch,
            // preferring the last GPS reading until a source agrees again.
            resetRecords();
            return;
        } else {
            //之后定位点，进行分析甄别
            filterPosition(pLocationWrapped);
        }

        mStartTime = -1L;
        // Seeds the previous point instead of reporting, so listeners always get a previous and a
        // current coordinate.
        if (null == mLastLocatePosition) {
            mLastLocatePosition = mOutLocationWrapped;
            return;
        }

        // While the call service runs, the chosen point is uploaded under the cached MAC and
        // listeners are not notified.
        if (mCallServer.isRunning()) {
            FMLog.e("FMCallServer#uploadPosition", "mapId: " + mOutLocationWrapped.mTotalMapCoord.getMapId());
            mCallServer.uploadPosition(mMacServer.getMacAddressCache(), mOutLocationWrapped.mTotalMapCoord);
        } else {
            // Iterating from the end means a listener that removes itself during its callback does
            // not cause another listener to be skipped.
            for (int i = mListenerList.size() - 1; i >= 0; i--) {
                OnFMReceiveLocationListener listener = mListenerList.get(i);
                listener.onReceiveLocation(mOutLocationWrapped.mType, mLastLocatePosition.mTotalMapCoord, mOutLocationWrapped.mTotalMapCoord, FMSensorAPI.instance().getAngle());
            }
        }

        // Both the previous point and the public position follow the output of assertLocation,
        // which may be a stored reading rather than the one that just arrived.
        mLastLocatePosition = mOutLocationWrapped;
        mMyLocatePositionRef.set(mOutLocationWrapped.mTotalMapCoord);
    }

    /**
     * Starts the wait clock on the first candidate. While the wait lasts, the reading only feeds
     * its own source's counters and true holds output back; once needWaitFirstCompleted allows it,
     * assertLocation chooses the output and false lets the caller complete the first location,
     * without counting that last reading.
     */
    private boolean needFirstLocate(FMLocationWrapped pLocationWrapped) {
        if (mStartTime < 0L) {
            mStartTime = System.currentTimeMillis();
        }

        if (needWaitFirstCompleted()) {
            if (pLocationWrapped.mType == FMLocationService.TYPE_GPS) {
                processFirstGpsLocation((FMGpsLocationWrapped) pLocationWrapped);
                return true;
            }
            if (pLocationWrapped.mType == FMLocationService.TYPE_WIFI) {
                processFirstWifiLocation((FMWifiLocationWrapped) pLocationWrapped);
            }
            return true;
        }
        assertLocation(pLocationWrapped);
        return false;
    }

    /**
     * After the first location, every reading updates its own source's counters before
     * assertLocation chooses; the returned value is always false and the caller ignores it.
     */
    private boolean filterPosition(FMLocationWrapped pLocationWrapped) {
        if (pLocationWrapped.mType == FMLocationService.TYPE_GPS) {
            //过滤定位，判断是否是室内、室外
            processFirstGpsLocation((FMGpsLocationWrapped) pLocationWrapped);
        }
        if (pLocationWrapped.mType == FMLocationService.TYPE_WIFI) {
            processFirstWifiLocation((FMWifiLocationWrapped) pLocationWrapped);
        }

        assertLocation(pLocationWrapped);
        return false;
    }

    private FMLocationWrapped mOutLocationWrapped = null;

    /**
     * Chooses the output point in priority order. GPS matched to an indoor map at least twice
     * gives the last Wi-Fi reading, or the last GPS one if no Wi-Fi exists. Otherwise Wi-Fi
     * agreeing four times gives GPS inside a wifi_ignore zone, Wi-Fi inside a gps_ignore zone,
     * Wi-Fi when GPS accuracy is worse than 30 m, or else the incoming point. Otherwise the last
     * GPS reading, then the last Wi-Fi one if its count is above zero.
     */
    private void assertLocation(FMLocationWrapped pLocationWrapped) {
        // These locals feed only the log line; the decisions read the counters and the stored
        // readings.
        float gpsAccuracy = 100.0F;
        int wifiMaxRssi = -100;

        if (pLocationWrapped.mType == FMLocationService.TYPE_GPS) {
            gpsAccuracy = ((FMGpsLocationWrapped) pLocationWrapped).mAccuracy;
        } else {
            wifiMaxRssi = ((FMWifiLocationWrapped) pLocationWrapped).mMaxRssi;
        }
        FMLog.i("assertLocation", "************start***************");
        FMLog.i("assertLocation", "GCount: " + mGPSLocateInsideCount + ", GA: " + gpsAccuracy + ", WCount: " + mWifiLocateInsideCount + ", WR: " + wifiMaxRssi);
        if (mGPSLocateInsideCount >= MAX_GPS_COMPLETE_COUNT) {
            if (null != mLastWifiLocation) {
                pLocationWrapped = mLastWifiLocation;
                FMLog.i("assertLocation", "1-1. use wifi: " + pLocationWrapped.mTotalMapCoord.toString());
            } else {
                pLocationWrapped = mLastGpsLocation;
                FMLog.i("assertLocation", "1-2. use gps: " + pLocationWrapped.mTotalMapCoord.toString());
            }
        } else {
            // For example GPS count 0, Wi-Fi count 5, no ignore zone matched and last GPS accuracy
            // 42 m selects the last Wi-Fi reading; at 20 m the incoming point passes through
            // unchanged.
            if (mWifiLocateInsideCount >= MAX_WIFI_COMPLETE_COUNT) {
                if (isWifiIgnore()) {
                    pLocationWrapped = mLastGpsLocation;
                    FMLog.i("assertLocation", "2-1. use gps: " + pLocationWrapped.mTotalMapCoord.toString());
                } else if (isGpsIgnore()) {
                    pLocationWrapped = mLastWifiLocation;
                    FMLog.i("assertLocation", "2-2. use wifi: " + pLocationWrapped.mTotalMapCoord.toString());
                } else if (null != mLastGpsLocation && mLastGpsLocation.mAccuracy > 30.0F) {
                    pLocationWrapped = mLastWifiLocation;
                    FMLog.i("assertLocation", "2-3. use wifi: " + pLocationWrapped.mTotalMapCoord.toString());
                }
            } else {
                if (null != mLastGpsLocation) {
                    pLocationWrapped = mLastGpsLocation;
                    FMLog.i("assertLocation", "3-1. use gps: " + pLocationWrapped.mTotalMapCoord.toString());
                } else if (mWifiLocateInsideCount > 0) {
                    pLocationWrapped = mLastWifiLocation;
                    FMLog.i("assertLocation", "3-2. use wifi: " + pLocationWrapped.mTotalMapCoord.toString());
                }
            }
        }

        // None of the chosen stored readings can be null here, since each branch tests for it or
        // relies on a counter that only rises after that reading was stored.
        mOutLocationWrapped = pLocationWrapped;
    }

    /**
     * Both are parsed lazily with the same Gson shape, from gps_ignore.json and from
     * wifi_ignore.json respectively.
     */
    private IndoorGpsRange mGpsRange;
    private IndoorGpsRange mWifiRange;

    /**
     * True when the last Wi-Fi reading lies inside a listed zone whose map id and group id match
     * it. The asset is read once; if it is missing or parses to null the method returns false and
     * tries reading again on the next call.
     */
    private boolean isGpsIgnore() {
        if (null == mLastWifiLocation) {
            return false;
        }

        if (null == mGpsRange) {
            byte[] data = FMMapSDK.getFMResourceManager().readAssetsFile("fmd/gps_ignore.json");
            String cache = null;
            if (null != data) {
                // new String(byte[]) uses the platform default charset, which on Android is UTF-8.
                cache = new String(data);
            }

            if (null != cache) {
                Gson gson = new Gson();
                mGpsRange = gson.fromJson(cache, IndoorGpsRange.class);
            }

            if (null == mGpsRange) {
                return false;
            }
        }

        for (GpsIndoor indoor : mGpsRange.gps_ignore_data) {
            if (indoor.mapid.equals(mLastWifiLocation.mTotalMapCoord.getMapId())) {
                for (GpsBorder border : indoor.border) {
                    // mapCoords is passed unchanged to FMMap.zoneContain with the reading's map
                    // coordinate; the first containing zone ends the search.
                    if (border.gid == mLastWifiLocation.mTotalMapCoord.getGroupId() && FMMap.zoneContain(border.mapCoords, mLastWifiLocation.mTotalMapCoord.getMapCoord())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Mirror of isGpsIgnore that tests the last GPS reading against zones from wifi_ignore.json,
     * with the same lazy loading and retry on a missing asset.
     */
    private boolean isWifiIgnore() {
        if (null == mLastGpsLocation) {
            return false;
        }

        if (null == mWifiRange) {
            byte[] data = FMMapSDK.getFMResourceManager().readAssetsFile("fmd/wifi_ignore.json");
            String cache = null;
            if (null != data) {
                cache = new String(data);
            }

            if (null != cache) {
                Gson gson = new Gson();
                mWifiRange = gson.fromJson(cache, IndoorGpsRange.class);
            }

            if (null == mWifiRange) {
                return false;
            }
        }

        for (GpsIndoor indoor : mWifiRange.gps_ignore_data) {
            if (indoor.mapid.equals(mLastGpsLocation.mTotalMapCoord.getMapId())) {
                for (GpsBorder border : indoor.border) {
                    if (border.gid == mLastGpsLocation.mTotalMapCoord.getGroupId() && FMMap.zoneContain(border.mapCoords, mLastGpsLocation.mTotalMapCoord.getMapCoord())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * One constraint object is reused for every road-constraint call from both sources.
     */
    private FMConstraintRoad mConstraintRoad = new FMConstraintRoad();

    /**
     * Starts from the outdoor map id and runs the road constraint from the previous GPS point to
     * this one. It then searches models at the coordinate, and the first result whose fid has an
     * external model relation supplies the indoor map id, which is also written into the
     * coordinate; with no such relation the outdoor id is returned. It needs mLastGpsLocation set,
     * which processFirstGpsLocation ensures.
     */
    private String getGPSLocateResult(FMGpsLocationWrapped pLocationWrapped) {
        String mapId = Tools.OUTSIDE_MAP_ID;

        FMTotalMapCoord coord = pLocationWrapped.mTotalMapCoord;

        FMNaviAnalyser naviAnalyser = Tools.getFMNaviAnalyserByMapId(mapId);

        naviAnalyser.pathConstraintWithRoad(coord.getGroupId(), mLastGpsLocation.mTotalMapCoord.getMapCoord(), coord.getMapCoord(), mConstraintRoad);

        FMSearchModelByMapCoordRequest request = new FMSearchModelByMapCoordRequest(coord.getGroupId(), coord.getMapCoord());
        for (FMSearchResult result : Tools.getFMSearchAnalyserByMapId(mapId).executeFMSearchRequest(request)) {
            String fid = (String) result.get("fid");
            FMExternalModelRelation relation = FMMapSDK.getExternalModelRelations().get(fid);
            if (null != relation) {
                mapId = relation.getMapId();
                coord.setMapId(mapId);
                break;
            }
        }

        return mapId;
    }

    /**
     * Keeps the map id from the transformer and applies the road constraint only when an analyser
     * exists for that map; it needs mLastWifiLocation set, which processFirstWifiLocation ensures.
     */
    private String getWIFILocateResult(FMWifiLocationWrapped pLocationWrapped) {
        String mapId = pLocationWrapped.mTotalMapCoord.getMapId();
        FMNaviAnalyser naviAnalyser = Tools.getFMNaviAnalyserByMapId(mapId);

        if (null != naviAnalyser) {
            naviAnalyser.pathConstraintWithRoad(pLocationWrapped.mTotalMapCoord.getGroupId(), mLastWifiLocation.mTotalMapCoord.getMapCoord(), pLocationWrapped.mTotalMapCoord.getMapCoord(), mConstraintRoad);
        }

        return pLocationWrapped.mTotalMapCoord.getMapId();
    }

    /**
     * The first GPS reading is only stored as a baseline, so GPS needs three readings to reach a
     * count of 2. A resolved id equal to the reference and inside a map raises the inside count,
     * the outdoor id raises the outside count, and anything else zeroes both and makes the new id
     * the reference; for example indoor A then A gives an inside count of 2, and a following B
     * zeroes it with B as the new reference.
     */
    private void processFirstGpsLocation(FMGpsLocationWrapped pLocationWrapped) {
        if (null == mLastGpsLocation) {
            mLastGpsLocation = pLocationWrapped;
            return;
        }

        String mapId = getGPSLocateResult(pLocationWrapped);
        if (null == mGpsInitValue) {
            mGpsInitValue = mapId;
        }
        //匹配一致,并且匹配成功
        if (mapId.equals(mGpsInitValue) && Tools.isInsideMap(mapId)) {
            mGPSLocateOutsideCount = 0;
            // Counts above 10000 fall back to the threshold of 2 before incrementing, so they stay
            // at or past the threshold without ever overflowing.
            if (mGPSLocateInsideCount > 10000) {
                mGPSLocateInsideCount = 2;
            }
            ++mGPSLocateInsideCount;
        }
        //进行了室外数据匹配
        else if (mapId.equals(Tools.OUTSIDE_MAP_ID)) {
            mGPSLocateInsideCount = 0;
            mGpsInitValue = mapId;
            if (mGPSLocateOutsideCount > 10000) {
                mGPSLocateOutsideCount = 2;
            }
            ++mGPSLocateOutsideCount;
        }
        //未匹配上
        else {
            mGPSLocateOutsideCount = 0;
            mGPSLocateInsideCount = 0;

            mGpsInitValue = mapId;
        }
        mLastGpsLocation = pLocationWrapped;
    }

    /**
     * Agreement here only needs equal map ids, with no indoor test; after the baseline reading,
     * four matching ones reach MAX_WIFI_COMPLETE_COUNT, and a mismatch zeroes the count and
     * switches the reference.
     */
    private void processFirstWifiLocation(FMWifiLocationWrapped pLocationWrapped) {
        if (null == mLastWifiLocation) {
            mLastWifiLocation = pLocationWrapped;
            return;
        }

        String mapId = getWIFILocateResult(pLocationWrapped);
        if (null == mWifiInitValue) {
            mWifiInitValue = mapId;
        }
        if (mapId.equals(mWifiInitValue)) {
            if (mWifiLocateInsideCount > 10000) {
                // Dropping back to 4, the threshold, keeps a long-running count past it without
                // ever overflowing.
                mWifiLocateInsideCount = 4;
            }
            ++mWifiLocateInsideCount;
        } else {
            mWifiLocateInsideCount = 0;
            mWifiInitValue = mapId;
        }
        mLastWifiLocation = pLocationWrapped;
    }

    /**
     * 是否需要准备第一次定位结果
     */
    private boolean needWaitFirstCompleted() {
        // Stops waiting at once when both sources have reached their counts, and after more than
        // 5000 ms when either has. For example GPS at 2 with Wi-Fi at 1 keeps waiting at 3000 ms
        // and stops at 5200 ms; if neither source reaches its count, the method keeps returning
        // true.
        long delta = System.currentTimeMillis() - mStartTime;
        boolean isGpsIsCompleted = mGPSLocateInsideCount >= MAX_GPS_COMPLETE_COUNT || mGPSLocateOutsideCount >= MAX_GPS_COMPLETE_COUNT;
        if (isGpsIsCompleted && mWifiLocateInsideCount >= MAX_WIFI_COMPLETE_COUNT) {
            return false;
        }

        if (delta > LOCATE_MIN_WAIT_TIME && (isGpsIsCompleted || mWifiLocateInsideCount >= MAX_WIFI_COMPLETE_COUNT)) {
            return false;
        }
        return true;
    }

    /**
     * 检测GPS和Wifi是否打开
     *
     * @param pContext 应用程序上下文
     * @return 是否打开
     */
    public boolean checkLocationValid(Context pContext) {
        // Both conditions are required: the GPS provider must be enabled and some network of type
        // Wi-Fi must be connected, so a device on mobile data alone fails the check.
        boolean isGpsOn = false;
        boolean isWifiOn = false;
        LocationManager locationManager = (LocationManager) pContext.getSystemService(Context.LOCATION_SERVICE);

        isGpsOn = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        ConnectivityManager connMgr = (ConnectivityManager) pContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] info = connMgr.getAllNetworkInfo();
        for (NetworkInfo networkInfo : info) {
            if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    isWifiOn = true;
                    break;
                }
            }
        }

        return isGpsOn && isWifiOn;
    }

    /**
     * Used by stop so the next start waits for a fresh first location with empty counters and
     * baselines.
     */
    private void clearState() {
        isFirstLocateCompleted = false;
        clearFirstMyLocatePosition();

        resetRecords();
    }

    /**
     * Called when the first location completes and on stop; with the baselines null, each source's
     * next reading becomes a new baseline and is not counted.
     */
    private void resetRecords() {
        mLastWifiLocation = null;
        mLastGpsLocation = null;

        mWifiLocateInsideCount = 0;
        mGPSLocateInsideCount = 0;
        mGPSLocateOutsideCount = 0;

        mGpsInitValue = null;
        mWifiInitValue = null;
    }

    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * builds the singleton, and timer-thread results reach dispatchLocation there. Map failures
     * stop the whole Wi-Fi module, while position failures only zero the Wi-Fi counter and polling
     * continues.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // arg1 carries the elapsed request time in milliseconds measured by
                // getPositionData.
                case WIFI_DELAY_TIME:
                    if (null != mOnFMWifiStatusListener) {
                        mOnFMWifiStatusListener.wifiDelayTime(msg.arg1);
                    }
                    break;
                case WIFI_LOCATE_SUCCESS:
                    if (null != mOnFMWifiStatusListener) {
                        mOnFMWifiStatusListener.wifiAvailable();
                    }

                    FMWifiLocationWrapped wifiLocationWrapped = (FMWifiLocationWrapped) msg.obj;
                    dispatchLocation(wifiLocationWrapped);
                    break;
                case WIFI_MAP_SUCCESS:
                    // 处理地图相关数据
                    //1.停止地图数据任务
                    stopMapTask();
                    //2.并开始执行位置任务
                    startExecutePositionTask();
                    break;
                // The module stays off until startWIFI runs again; since a failed parse may have
                // emptied mMapDetails, that restart retries the map request first.
                case ERROR_WIFI_REQUEST_MAP_DATA:
                    //1.关闭WIFI定位服务
                    stopWIFI();
                    //2.重置WIFI定位次数
                    mWifiLocateInsideCount = 0;
                    if (null != mOnFMWifiStatusListener) {
                        mOnFMWifiStatusListener.wifiMapServerError();
                    }
                    break;
                case ERROR_WIFI_REQUEST_PARSER_MAP_DATA:
                    FMLog.e(TAG, "地图数据解析错误");
                    //1.关闭WIFI定位服务
                    stopWIFI();
                    //2.重置WIFI定位次数
                    mWifiLocateInsideCount = 0;
                    if (null != mOnFMWifiStatusListener) {
                        mOnFMWifiStatusListener.wifiMapServerError();
                    }
                    break;
                case ERROR_WIFI_REQUEST_POSITION_DATA:
                    //1.重置WIFI定位次数
                    mWifiLocateInsideCount = 0;
                    if (null != mOnFMWifiStatusListener) {
                        mOnFMWifiStatusListener.wifiPositionServerError();
                    }
                    break;
                case ERROR_WIFI_REQUEST_PARSER_POSITION_DATA:
                    FMLog.e(TAG, "位置数据解析错误");
                    //1.重置WIFI定位次数
                    mWifiLocateInsideCount = 0;
                    if (null != mOnFMWifiStatusListener) {
                        mOnFMWifiStatusListener.wifiPositionServerError();
                    }
                    break;
            }
        }
    };

    /**
     * 地图参数值对象
     */
    private static class LocMapDetail {
        /**
         * Per-map parameters from the map service, kept in mMapDetails under mapId; scaleX and
         * scaleY multiply the raw service coordinates before the transform.
         */
        public int mapId;
        public int width;
        public int height;
        public double scaleX;
        public double scaleY;

        public LocMapDetail() {
        }
    }

    /**
     * 位置坐标对象
     */
    private static class LocPositionDetail {
        /**
         * One parsed position answer; maxRssi is copied into the Wi-Fi wrapper's mMaxRssi, which
         * assertLocation only logs.
         */
        public int mapId;
        public double x;
        public double y;
        public int maxRssi;

        public LocPositionDetail() {
        }
    }

    /**
     * Gson fills these classes by field name without annotations, so gps_ignore_data, mapid,
     * border, gid and mapCoords must match the asset's JSON keys exactly.
     */
    private static class IndoorGpsRange {
        GpsIndoor[] gps_ignore_data;
    }

    private static class GpsIndoor {
        /**
         * Compared with equals against a reading's map id, so the asset must give it in the same
         * string form.
         */
        String mapid;
        GpsBorder[] border;
    }

    private static class GpsBorder {
        /**
         * Compared with == against the reading's integer group id.
         */
        int gid;
        double[] mapCoords;
    }
}
