/*
 * Wraps one MapView: the constructor builds a texture-backed or surface-backed GL view inside it,
 * and the object holds the native view, scene and theme-adapter handles plus camera, floor-group,
 * theme, background, compass and saved-status operations. Loading is a hand-off. openMap* and
 * loadTheme* locate or download files, set mapReady or themeReady and request a frame. The
 * package-private loadMap and loadTheme do the native work and report through messageHandler,
 * which calls the registered listeners on the thread that built this object. Many native
 * operations are queued with batchExecuteInGLThread, which drops work while viewHandle is 0, so
 * they only take effect between a successful load and onDestroy. The floor display state is shared
 * by the setMultiDisplay overloads, both focus-switch methods and setFitView; that state is
 * displayGroupIds, focusIndex, focusGroupId, groupsSpace and groupAlphas.
 */
package com.norbetor.android.map;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.norbetor.android.FMDevice;
import com.norbetor.android.FMErrorMsg;
import com.norbetor.android.FMMapSDK;
import com.norbetor.android.analysis.navi.FMNaviAnalyserCache;
import com.norbetor.android.analysis.search.FMSearchAnalyser;
import com.norbetor.android.analysis.search.FMSearchAnalyserCache;
import com.norbetor.android.data.FMCollectManager;
import com.norbetor.android.data.FMMapHttpDataManager;
import com.norbetor.android.data.FMThemeHttpDataManager;
import com.norbetor.android.data.OnFMDownloadProgressListener;
import com.norbetor.android.exception.FMObjectException;
import com.norbetor.android.map.animator.FMAnimation;
import com.norbetor.android.map.animator.FMAnimationFactory;
import com.norbetor.android.map.animator.FMDecelerateInterpolator;
import com.norbetor.android.map.animator.FMInterpolator;
import com.norbetor.android.map.animator.FMLinearInterpolator;
import com.norbetor.android.map.animator.FMValueAnimation;
import com.norbetor.android.map.event.FMGesture;
import com.norbetor.android.map.event.OnFMAnimationEvent;
import com.norbetor.android.map.event.OnFMCameraChangedListener;
import com.norbetor.android.map.event.OnFMCompassListener;
import com.norbetor.android.map.event.OnFMMapChangeListener;
import com.norbetor.android.map.event.OnFMMapClickListener;
import com.norbetor.android.map.event.OnFMMapInitListener;
import com.norbetor.android.map.event.OnFMMapLongPressListener;
import com.norbetor.android.map.event.OnFMMapThemeListener;
import com.norbetor.android.map.event.OnFMMapUpdateEvent;
import com.norbetor.android.map.event.OnFMSwitchGroupListener;
import com.norbetor.android.map.geometry.FMGeoCoord;
import com.norbetor.android.map.geometry.FMMapCoord;
import com.norbetor.android.map.geometry.FMScreenCoord;
import com.norbetor.android.map.layer.FMGroup;
import com.norbetor.android.map.layer.FMGroupProxy;
import com.norbetor.android.map.layer.FMLabelLayer;
import com.norbetor.android.map.layer.FMLayer;
import com.norbetor.android.map.layer.FMLayerProxy;
import com.norbetor.android.map.layer.FMLineLayer;
import com.norbetor.android.map.marker.FMDynamicMarker;
import com.norbetor.android.map.marker.FMExternalModel;
import com.norbetor.android.map.marker.FMFacility;
import com.norbetor.android.map.marker.FMImageMarker;
import com.norbetor.android.map.marker.FMLocationMarker;
import com.norbetor.android.map.marker.FMModel;
import com.norbetor.android.map.marker.FMNode;
import com.norbetor.android.map.marker.FMNodeType;
import com.norbetor.android.map.marker.FMPolygonMarker;
import com.norbetor.android.map.marker.FMTextMarker;
import com.norbetor.android.map.marker.JniMarker;
import com.norbetor.android.utils.FMFileUtils;
import com.norbetor.android.utils.FMLog;
import com.norbetor.android.utils.FMMath;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * FMMap {@link FMMap} is the central class in 
 * FMMap SDK. It allows you to control the  content 
 * and behaviour of  {@link MapView}. Each map has its own 
 * {@link FMLayerProxy}, which can be used to manage all the layers
 *  in the map, while all the content in the map is a collection of
 *  {@link FMNode} in layers. 
 */
public class FMMap 
{
	//MapView、GLView与TextureView
	private MapView mapView;
	/**
	 * The constructor sets exactly one of glView and textureView; batchExecuteInGLThread,
	 * updateMap and getRender test glView for null and otherwise use textureView.
	 */
	private FMGLView glView;
	private FMGLTextureView textureView;
	
	//视图模式
	private FMViewMode viewMode = FMViewMode.FMVIEW_MODE_3D;
	
	//语言
	private FMLableField labelField = FMLableField.NAME;
	
	//渲染模式
	private FMRenderMode renderMode = FMRenderMode.RENDER_MODE_NORMAL;
	
	//视图句柄
	protected AtomicLong viewHandle = new AtomicLong(0);
	//场景句柄
	protected AtomicLong sceneHandle = new AtomicLong(0);
	//主题适配器句柄
	protected AtomicLong themeAdapter = new AtomicLong(0);
	
	//背景色
	private AtomicInteger backgroundColor = new AtomicInteger(0xfff1f2f7);
	//背景图片
	private Bitmap backgroundBitmap;
	
	//罗盘
	protected FMCompass mCompass;
	//罗盘是否显示标志
	private boolean compassShown = false;
	//罗盘图片资源地址
	private String compassActivePath;
	/**
	 * Both compass asset paths stay null until showCompass fills in defaults or
	 * showCompassFromAssets sets them; they are read on the GL thread when the native compass is
	 * first created.
	 */
	private String compassStaticPath;
	
	//显示层GroupId集合
	private int[] displayGroupIds = null;
	//焦点层索引
	private int focusIndex = -1;
	//焦点层Id
	private int focusGroupId = -1;
	//已结束动画的层个数
	private int animatedGroupCount = 0;
	//层间距
	private float groupsSpace = -1;
	//层alpha值
	private float[] groupAlphas = null;
	
	//主题文件路径
	private String currentThemePath;
	//主题文件名称
	private String currentThemeId;
	
	//地图文件路径
	private String currentMapPath = null;
	//地图文件
	private String currentMapId = null;
	/**
	 * Animations are fetched from this factory by name; the methods below stop and destroy an
	 * existing one before creating a new one under the same name, except the per-floor animations,
	 * which are reused while they still exist.
	 */
	private FMAnimationFactory animationFactory;
	
	/**
	 * Guard for a floor change in flight: setFocusByGroupIdAnimated returns early while it is
	 * true, and it is cleared by the SWITCH_FLOOR handler case or when every floor animation has
	 * finished.
	 */
	private boolean switchingGroup = false;
	//图层代理，用来管理地图图层
	private FMLayerProxy layerProxy = null;
	//层代理，用来管理地图层
	private FMGroupProxy groupProxy = null;
	
	//组件观察者（通过反射创建的FMComponentObservable）
	private Object componentObserver = createComponentObservable();
	/**
	 * Each listener field holds one listener, so a setter replaces the previous one; onDestroy
	 * nulls them all and the handler checks each for null before calling it.
	 */
	private OnFMMapClickListener clickListener = null;
	private OnFMMapLongPressListener longPressListener = null;
	private OnFMMapUpdateEvent mapUpdateListener = null;
	private OnFMMapInitListener mapInitListener = null;
	private OnFMMapThemeListener themeListener = null;
	private OnFMCompassListener compassListener = null;
	private OnFMCameraChangedListener cameraListener = null;
	private OnFMMapChangeListener mapChangeListener;
	
	/**
	 * Multi-subscriber list kept beside the single mapUpdateListener; registerMapUpdateEvent
	 * rejects duplicates and the UPDATE_EVENT case iterates over a copy.
	 */
	ArrayList<OnFMMapUpdateEvent> updateEvents = new ArrayList<OnFMMapUpdateEvent>();
	
	/**
	 * themeLoaded becomes true only when the native theme load succeeds and it gates
	 * setBackgroundColor; loadThemeById and loadThemeByPath set it back to false at the start of
	 * each new theme request.
	 */
	AtomicBoolean themeLoaded = new AtomicBoolean(false);
	/**
	 * Set once loadMap receives two non-zero handles and read by getMapFirstRenderCompleted; no
	 * method in this class resets it.
	 */
	AtomicBoolean renderCompleted = new AtomicBoolean(false);
	
	/**
	 * Readiness flags set when the map or theme file is available locally; this class only sets
	 * them, each time together with a render request, and never reads them.
	 */
	AtomicBoolean mapReady = new AtomicBoolean(false);
	AtomicBoolean themeReady = new AtomicBoolean(false);
	
	/**
	 * Created lazily by addFlashModel and keyed by model FID; each stored model carries a Bundle
	 * with oldColor and newColor so removeFlashModel can restore the original colour.
	 */
	private ConcurrentHashMap<String, FMModel> flashModels;
	
	/**
	 * screenShot sets this flag together with screenPath, and while it is true later screenShot
	 * calls return null; this class only ever sets it to true.
	 */
	protected boolean printOptionEnable;
	protected String screenPath = null;
	
	/**
	 * Values for setAvoidancePriority, which hands them to the native scene unchanged.
	 */
	public static final int AVOIDANCE_FACILITY = 1;
	public static final int AVOIDANCE_LABEL = 0;
	
	/**
	 * Registers the context's toString() key; onDestroy unregisters it and clears the shared
	 * navigation and search analyser caches only when no key remains, so several maps can share
	 * those caches.
	 */
	public FMMap(MapView mapView) {
		MapContextRegistry.getInstance().register(mapView.getContext().toString());
		// Both proxies are built through their declared FMMap constructor, made accessible first;
		// a reflection failure is only logged, leaving layerProxy or groupProxy null so later
		// calls that use them throw NullPointerException.
		try {
			Class<?> clazz = Class.forName("com.norbetor.android.map.layer.FMLayerProxy");
			Constructor<?> constructor = clazz.getDeclaredConstructor(new Class[]{FMMap.class});
			constructor.setAccessible(true);
			layerProxy = (FMLayerProxy) constructor.newInstance(new Object[]{this});
			
			clazz = Class.forName("com.norbetor.android.map.layer.FMGroupProxy");
			constructor = clazz.getDeclaredConstructor(new Class[]{FMMap.class});
			constructor.setAccessible(true);
			groupProxy = (FMGroupProxy) constructor.newInstance(new Object[]{this});
		} catch(Exception e) {
			FMLog.le("FMMap#Construct", e.getMessage());
		}
		this.mapView = mapView;
		// An FMTextureView host gets a texture-backed GL view, any other MapView a surface-backed
		// one; either view is added to fill the parent RelativeLayout.
		if(mapView instanceof FMTextureView) {
			this.textureView = new FMGLTextureView(mapView.getContext(), this);
			RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 
					RelativeLayout.LayoutParams.MATCH_PARENT);
			mapView.addView(textureView, param);
		} else {
			this.glView = new FMGLView(mapView.getContext(), this);
			RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 
					RelativeLayout.LayoutParams.MATCH_PARENT);
			mapView.addView(glView, param);
		}
		
		JniView.setAllLoadFuc();
		this.animationFactory = FMAnimationFactory.getFactory();
	}

	public MapView getFMMapView() {
		return mapView;
	}

	public FMGLView getGLView() {
		return glView;
	}
	
	public FMGLTextureView getTextureView() {
		return textureView;
	}
	
	public FMAnimationFactory getAnimationFactory() {
		return animationFactory;
	}
	
	/**
	 * Uses the DB handle of the current map's search analyser; getDBHandle yields 0 when that
	 * analyser cannot be opened, and that 0 is passed on to JniScene unchanged.
	 */
	public FMMapInfo getFMMapInfo() {
		return JniScene.getFMMapInfo(getDBHandle());
	}

	public boolean getMapFirstRenderCompleted() {
		return this.renderCompleted.get();
	}
	
	/**
	 * Hands currentThemePath back to the native theme adapter; before any theme is chosen the path
	 * can be null and the adapter 0, and both are passed through as they are.
	 */
	public void onResume(){
		setThemeDirectory(currentThemePath);
	}
	
	/**
	 * Listeners and the background bitmap go first, then pending downloads, animations, update
	 * events and both proxies, so no callback reaches a half-cleared map.
	 */
	public void onDestroy() {
		FMLog.li("FMMap-onDestroy-0");
		if(flashModels != null) {
			flashModels.clear();
		}
		clickListener = null;
		longPressListener = null;
		mapUpdateListener = null;
		mapInitListener = null;
		themeListener = null;
		compassListener = null;
		cameraListener = null;
		mapChangeListener = null;
		
		//释放背景图片资源
		if(backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
			backgroundBitmap.recycle();
			backgroundBitmap = null;
		}
		
		FMMapHttpDataManager.getDataManager().cancelAllDownloadTask();
		FMThemeHttpDataManager.getDataManager().cancelAllDownloadTask();
		
		animationFactory.clear();
		this.updateEvents.clear();
		groupProxy.clear();
		layerProxy.clearAll();
		MapContextRegistry.getInstance().unregister(mapView.getContext().toString());
		// The analyser caches are process-wide; they are cleared only when this map was the last
		// registered context.
		if(MapContextRegistry.getInstance().getContextKeys().isEmpty()) {
			FMNaviAnalyserCache.getFMNaviAnalyserCache().clear();
			FMSearchAnalyserCache.getFMSearchAnalyserCache().clear();
		}
		
		// Drops every queued message and callback, so results still in flight, such as
		// LOAD_MAP_SUCCESS or SWITCH_FLOOR, are never delivered after destroy.
		messageHandler.removeCallbacksAndMessages(null);
		unregisterComponentObserver();
		componentObserver = null;
		System.gc();
		// The handle values are captured before the fields are zeroed below, because the queued
		// release runs later on the GL thread and must still see the live view and scene
		// handles. Zeroing happens after the queueing, since batchExecuteInGLThread drops any
		// runnable once viewHandle is 0.
		final long viewHandleValue = viewHandle.get();
		final long sceneHandleValue = sceneHandle.get();
		batchExecuteInGLThread(new Runnable() {
			@Override
			public void run() {
				FMLog.li("FMMap-clearMapView-0");
				JniView.clearMap(viewHandleValue);
				FMLog.li("FMMap-clearMapView-1");
				
				FMLog.li("FMMap-release-0");
				JniView.release(sceneHandleValue, viewHandleValue);
				FMLog.li("FMMap-release-1");
			}
		});
		viewHandle.set(0);
		themeAdapter.set(0);
		sceneHandle.set(0);
		FMLog.li("FMMap-onDestroy-1");
	}
	
	/**
	 * 获取图层代理
	 * 
	 * @return FMLayerProxy {@link FMLayerProxy}
	 */
	public FMLayerProxy getFMLayerProxy() {
		return layerProxy;
	}
	
	/**
	 * 获取层代理
	 * 
	 * @return FMGroupProxy {@link FMGroupProxy}
	 */
	public FMGroupProxy getFMGroupProxy() {
		return groupProxy;
	}
	
	/**
	 * Path and id are recorded first because loadMap, getDBHandle and readMapStatus read
	 * currentMapPath later. Online, the local file's version (0 when absent) goes to the download
	 * manager together with messageHandler for the reply. Offline, the local file is opened at
	 * once and a missing file becomes MAP_FAILURE.
	 */
	public void openMapById(String mapId, boolean autoUpgrade) {
		FMLog.li("FMMap-openMapById-0");
		String fullPath = FMMapHttpDataManager.getFMMapFilePath(mapId);
		this.currentMapPath = fullPath;
		this.currentMapId = mapId;
		
		FMMapHttpDataManager dataManager = FMMapHttpDataManager.getDataManager();
		Context context = mapView.getContext();
		boolean networkAvailable = dataManager.isNetworkAvailable(context);
		if(networkAvailable) {
			int version = getVersion(fullPath);
			dataManager.beginDownload(context, mapId, version, autoUpgrade, messageHandler);
		} else {
			FMLog.li("handler_isNetworkAvailable");
			openMapFile(fullPath);
		}
		FMLog.li("FMMap-openMapById-1");
	}
	
	/**
	 * Same bookkeeping as openMapById, but the network is never checked or used.
	 */
	public void openMapByOffline(String mapId) {
		FMLog.li("FMMap-openMapByOffline-0");
		String fullPath = FMMapHttpDataManager.getFMMapFilePath(mapId);
		this.currentMapPath = fullPath;
		this.currentMapId = mapId;
		openMapFile(fullPath);
		FMLog.li("FMMap-openMapByOffline-1");
	}
	
	/**
	 * The id is derived from the path with the same helper readMapStatus uses to build its
	 * preferences key.
	 */
	public void openMapByPath(String mapPath) {
		FMLog.li("FMMap_openMapByPath-0");
		this.currentMapPath = mapPath;
		this.currentMapId = FMMapHttpDataManager.getMapIdFromPath(mapPath);
		openMapFile(mapPath);
		FMLog.li("FMMap_openMapByPath-1");
	}
	
	
	/**
	 * 异步调用加载主题，主题加载成功后会回调{@link OnFMMapThemeListener#onSuccess(String)}
	 * 
	 * @param themeId
	 */
	public void loadThemeById(String themeId) {
		FMLog.li("FMMap_loadThemeById-0");
		themeLoaded.set(false);
		this.currentThemePath = FMThemeHttpDataManager.getFMThemeFilePath(themeId);
		this.currentThemeId = themeId;
		
		//查看本地是否存在主题包，存在则直接加载，否则先下载再加载
		File file = new File(currentThemePath);
		if(file.exists()) {
			themeReady.set(true);
			updateMap();
			return;
		} else {
			FMThemeHttpDataManager.getDataManager().download(mapView.getContext(), themeId, messageHandler);
		}
		FMLog.li("FMMap_loadThemeById-1");
	}
	
	/**
	 * 加载主题，成功后回调{@link OnFMMapThemeListener#onSuccess(String)}
	 * 
	 * @param path
	 */
	public void loadThemeByPath(String path) {
		FMLog.li("FMMap-loadThemeByPath-0");
		themeLoaded.set(false);
		
		// A missing file is reported asynchronously as THEME_FAILURE with arg1 21. An existing
		// file is only flagged ready; it loads on the GL thread after the map, as in loadThemeById.
		File file = new File(path);
		if(!file.exists()) {
			Message msg = messageHandler.obtainMessage(THEME_FAILURE);
			msg.arg1 = FMErrorMsg.ERR_THEME_NOT_EXIST;
			msg.obj = path;
			messageHandler.sendMessage(msg);
			return;
		} else {
			this.currentThemePath = path;
			this.currentThemeId = themeIdFromPath(path);
			themeReady.set(true);
			updateMap();
		}
		FMLog.li("FMMap-loadThemeByPath-1");
	}
	
	/**
	 * 地图升级下载，仅在网络可用时执行
	 * 
	 * @param pInfo
	 * @param pProgressListener
	 */
	public void upgrade(FMMapUpgradeInfo pInfo,
			OnFMDownloadProgressListener pProgressListener) {
		
		// Offline, the request is dropped with no download and no callback to the progress
		// listener.
		FMMapHttpDataManager dataManager = FMMapHttpDataManager.getDataManager();
		Context context = mapView.getContext();
		boolean networkAvailable = dataManager.isNetworkAvailable(context);
		if(networkAvailable) {
			dataManager.upgrade(context, pInfo, pProgressListener, messageHandler);
		}
	}
	
	/**
	 * Yields 0 when the file is missing or reading the version throws, so openMapById then reports
	 * version 0 to the download manager. The analyser is opened by path only to obtain the DB
	 * handle that JniScene reads the version from.
	 */
	public static int getVersion(String localPath) {
		int version = 0;
		
		File localFMapFile = new File(localPath);
		if(localFMapFile.exists()){
			try {
				FMSearchAnalyser analyser = FMSearchAnalyser.getFMSearchAnalyserByPath(localPath);
				version = JniScene.getMapDataVersion(analyser.getDBHandle(), localPath);				
			} catch (Exception e) {
				FMLog.le("FMMap getVersion Error", e.toString());
			}
		} 
		
		FMLog.li("map local version :" + version);
		return version;
	}
	
	/**
	 * Checks only that the file exists. A missing file is reported asynchronously as MAP_FAILURE
	 * with ERR_MAP_NOT_EXIST and the path as obj, so onMapInitFailure arrives later on the
	 * handler's thread.
	 */
	private void openMapFile(final String mapPath) {
		File file = new File(mapPath);
		if(!file.exists()) {
			Message msg = messageHandler.obtainMessage(MAP_FAILURE);
			msg.arg1 = FMErrorMsg.ERR_MAP_NOT_EXIST;
			msg.obj = mapPath;
			messageHandler.sendMessage(msg);
			return;
		}
		
		//地图资源文件准备完毕
		mapReady.set(true);
		updateMap();
	}
	
	
	/**
	 * 加载地图数据，内部方法
	 * 
	 */
	void loadMap() {
		// One message is built up front with the map path as obj and sent once at the end.
		// Whichever branch runs sets its what and arg1: LOAD_MAP_SUCCESS, or MAP_FAILURE with arg1
		// 2062, 10 or 11.
		Message msg = messageHandler.obtainMessage();
		msg.obj = currentMapPath;
		try {
			FMLog.li("loadMap--0");
			int renderFlag = 1;
			// initView receives the current view handle, the map's DB handle, the current theme
			// adapter, the map path and the SDK key, with the SHA1 value joined to the package
			// name; it returns the new scene handle in slot 0 and theme adapter in slot 1.
			long[] handles = JniView.initView(viewHandle.get(), 
					FMSearchAnalyser.getFMSearchAnalyserByPath(currentMapPath).getDBHandle(), 
					themeAdapter.get(), currentMapPath, 
					FMMapSDK.getSDKKey(), FMMapSDK.getSha1Value()  + FMMapSDK.getPackageName(),
					renderFlag);
			FMLog.li("loadMap--1");
			// Both returned handles must be non-zero. A null array or a zero in either slot fails
			// with arg1 2062, one of the codes the handler's MAP_FAILURE case answers with
			// showAuthenticationError.
			if(handles != null && handles[0] != 0 && handles[1] != 0) {
				renderCompleted.set(true);
				sceneHandle.set(handles[0]);
				themeAdapter.set(handles[1]);
				
				//先隐藏场景，主题加载成功后再显示
				JniView.setVisible(sceneHandle.get(), 0);
				//添加水印
				if(JniView.addWaterMarker(viewHandle.get(), "pic/watermarker.png")) {
					// The watermark is positioned only when the native call reports that it was
					// added.
					setWaterMarkerPosition();
				}
				//重置地图状态
				resetMapState();
				
				//复制主题内容到本地文件系统
				String themeDir = FMMapHttpDataManager.getFMThemeResourceDirectory();
				// resetMapState, just before, clears every layer, group and floor display setting,
				// so reopening a map drops overlays added for the previous one; the bundled theme
				// resources are then copied into the theme resource directory.
				FMFileUtils.copyTheme(mapView.getContext(), themeDir, "2001");
				
				//注册监听相机变化
				JniView.registerCameraChangedCallback(viewHandle.get(), this);
				// The success message is only handled later on the handler thread, where the
				// compass is shown, onMapInitSuccess is called and a default theme is chosen if
				// none was requested.
				msg.what = LOAD_MAP_SUCCESS;
				updateMap();
			} else {
				msg.what = MAP_FAILURE;
				msg.arg1 = 2062;
			}
		} catch (FileNotFoundException e) {
			msg.what = MAP_FAILURE;
			msg.arg1 = 10;
			FMLog.le("FMMapRender#loadMap", e.getMessage());
		}  catch (FMObjectException e) {
			msg.arg1 = 11;
			msg.what = MAP_FAILURE;
			FMLog.le("FMMap#openMapById", e.getMessage());
		}
		messageHandler.sendMessage(msg);
	}
	
	/**
	 * 获取显示层分组Ids
	 * 
	 * @return
	 */
	public int[] getDisplayGroupIds() {
		// With no explicit multi-display, the display is taken to be the focus group alone: focus
		// 2 gives {2}, and before load the 0 focus gives {0}.
		if(displayGroupIds == null) {
			return new int[] {getFocusGroupId()};
		}
		return displayGroupIds;
	}
	
	/**
	 * 获取层间距
	 * 
	 * @return
	 */
	protected float getGroupsSpace() {
		return groupsSpace;
	}
	
	/**
	 * 获取层透明度
	 * 
	 * @return
	 */
	public float[] getGroupAlphas() {
		return groupAlphas;
	}
	
	/**
	 * 获取地图Ids
	 * 
	 * @return
	 */
	public int[] getMapGroupIds() {
		// Ids come in the order getGroups returns them; each call goes through getFMMapInfo and so
		// needs a loaded map's DB handle.
		int[] groupIds;
		ArrayList<FMGroupInfo> groupInfos = getFMMapInfo().getGroups();
		int size = groupInfos.size();
		groupIds = new int[size];
		for(int i = 0; i < size; i++) {
			groupIds[i] = groupInfos.get(i).getGroupId();
		}
		return groupIds;
	}
	
	/**
	 * 获取焦点GroupId
	 * 
	 * @return
	 */
	public int getFocusGroupId() {
		// -1 means no focus has been chosen through this class, so the engine is asked; an engine
		// answer of 0 is taken to mean no loaded map, logged and returned as 0.
		if(focusGroupId == -1) {
			int index = JniView.getFocusGroupID(getViewHandle());
			if(index == 0) {
				FMLog.le("getFocusGroupId ERROR", "确保该方法在地图加载成功后调用");
				return 0;
			}
			return index;
		}
		return focusGroupId;
	}
	
	/**
	 * 获取焦点Index
	 * 
	 * @return
	 */
	public int getFocus() {
		// Subtracts one from the focus group id: id 3 gives 2, and before load the 0 id gives -1.
		return getFocusGroupId() - 1;
	}
	
	/**
	 * 设置多层显示 group ids
	 * 
	 * @param groupIds
	 * @param focus
	 * @param pListener
	 */
	public void setMultiDisplay(int[] groupIds, final int focus, 
			final OnFMSwitchGroupListener pListener) {
		// Plain multi-floor display: spacing goes back to -1 and alphas to null, so
		// applyDisplayGroups routes later refocuses to this overload. focus indexes groupIds, and
		// switchingGroup stays true until the queued SWITCH_FLOOR message is handled.
		FMLog.li("FMMap-setMultDisplay");
		//判断传入的groupIds是否合理,即groupIds在地图Ids范围内
		final int[] validGroupIds = groupIds;
		int[] mapGroupIds = getMapGroupIds();
		for(int id : validGroupIds) {
			// Each id must be at least the first map group id and at most the number of map
			// groups: with groups {1,2,3}, {2,4} is rejected at 4 and no state changes.
			if(id < mapGroupIds[0] || id > mapGroupIds.length) {
				FMLog.le("FMMap setMultiDisplay ERROR", "该地图不存在" + id +"层");
				return;
			}
		}
		this.displayGroupIds = groupIds;
		this.groupsSpace = -1;
		this.groupAlphas = null;
		
		//禁止楼层切换
		switchingGroup = true;
		// focus must be a valid index into groupIds; an out-of-range value throws
		// ArrayIndexOutOfBoundsException after displayGroupIds, spacing and alphas have already
		// been overwritten.
		focusGroupId = groupIds[focus];
		focusIndex = focus;
		if(pListener != null) {
			// beforeGroupChanged runs on the caller's thread before any native change;
			// afterGroupChanged comes later from the SWITCH_FLOOR handler case.
			pListener.beforeGroupChanged();
		}
		
		batchExecuteInGLThread(new Runnable() {
			
			@Override
			public void run() {
				// Line removal, the native display change and the line redraw all run in this one
				// GL-thread runnable, so the redraw follows the new display.
				FMLineLayer lineLayer = layerProxy.getFMLineLayer();
				lineLayer.reDelete();
				JniView.setMultiDisplay(getViewHandle(), validGroupIds, focus);
				lineLayer.reDraw();
				//切换多层后的回调
				Message msg = messageHandler.obtainMessage(SWITCH_FLOOR);
				msg.obj = pListener;
				messageHandler.sendMessage(msg);
				
				updateMap();
			}
		});
	}
	
	/**
	 * 设置多层显示 group ids
	 * 
	 * @param groupIds
	 * @param groupsSpace
	 * @param focus
	 * @param pListener
	 */
	public void setMultiDisplay(int[] groupIds, final float groupsSpace, final int focus, 
			final OnFMSwitchGroupListener pListener) {
		
		//判断传入的groupIds是否合理,即groupIds在地图Ids范围内
		final int[] validGroupIds = groupIds;
		int[] mapGroupIds = getMapGroupIds();
		for(int id : validGroupIds) {
			if(id < mapGroupIds[0] || id > mapGroupIds.length) {
				FMLog.le("FMMap setMultiDisplay ERROR", "该地图不存在" + id +"层");
				return;
			}
		}
		this.displayGroupIds = groupIds;
		this.groupsSpace = groupsSpace;
		this.groupAlphas = null;
		
		// The spacing is stored so applyDisplayGroups routes later refocuses back here; a negative
		// value would send them to the overloads without spacing instead.
		focusGroupId = groupIds[focus];
		focusIndex = focus;
		if(pListener != null) {
			pListener.beforeGroupChanged();
		}
		
		// Here the line layer is removed and redrawn on the calling thread, around the queued
		// native call rather than inside it.
		FMLineLayer lineLayer = layerProxy.getFMLineLayer();
		lineLayer.reDelete();
		batchExecuteInGLThread(new Runnable() {
			
			@Override
			public void run() {
				JniView.setMultiDisplayWithSpace(getViewHandle(), validGroupIds, groupsSpace, focus);
				
				Message msg = messageHandler.obtainMessage(SWITCH_FLOOR);
				msg.obj = pListener;
				messageHandler.sendMessage(msg);
				
				updateMap();
			}
		});
		lineLayer.reDraw();
	}
	
	/**
	 * 设置多层显示 group ids
	 * 
	 * @param groupIds
	 * @param alphas
	 * @param pListener
	 */
	public void setMultiDisplay(int[] groupIds, final float[] alphas, 
			final OnFMSwitchGroupListener pListener) {
		
		//判断传入的groupIds是否合理,即groupIds在地图Ids范围内
		final int[] validGroupIds = groupIds;
		int[] mapGroupIds = getMapGroupIds();
		for(int id : validGroupIds) {
			if(id < mapGroupIds[0] || id > mapGroupIds.length) {
				FMLog.le("FMMap setMultiDisplay ERROR", "该地图不存在" + id +"层");
				return;
			}
		}
		
		this.displayGroupIds = groupIds;
		this.groupsSpace = -1;
		this.groupAlphas = alphas;
		
		// No focus argument: the first listed group becomes the focus and index 0 is sent to the
		// engine.
		focusGroupId = groupIds[0];
		focusIndex = 0;
		if(pListener != null) {
			pListener.beforeGroupChanged();
		}
		
		FMLineLayer lineLayer = layerProxy.getFMLineLayer();
		lineLayer.reDelete();
		batchExecuteInGLThread(new Runnable() {
			
			@Override
			public void run() {
				JniView.setMultiDisplayWithAlpha(getViewHandle(), validGroupIds, alphas, 0);

				Message msg = messageHandler.obtainMessage(SWITCH_FLOOR);
				msg.obj = pListener;
				messageHandler.sendMessage(msg);
				
				updateMap();
			}
		});
		lineLayer.reDraw();
	}
	
	/**
	 * 设置多层显示 group ids 显示和隐藏焦点group
	 * 
	 * @param groupIds
	 * @param alphas
	 * @param focus
	 * @param pListener
	 */
	public void setMultiDisplay(int[] groupIds, final float[] alphas, 
			final int focus, final OnFMSwitchGroupListener pListener) {
		
		//判断传入的groupIds是否合理,即groupIds在地图Ids范围内
		final int[] validGroupIds = groupIds;
		int[] mapGroupIds = getMapGroupIds();
		for(int id : validGroupIds) {
			if(id < mapGroupIds[0] || id > mapGroupIds.length) {
				FMLog.le("FMMap setMultiDisplay ERROR", "该地图不存在" + id +"层");
				return;
			}
		}
		
		this.displayGroupIds = groupIds;
		this.groupsSpace = -1;
		this.groupAlphas = alphas;
		// Alphas and focus are both kept; with spacing at -1, applyDisplayGroups routes later
		// refocuses to this overload.
		focusGroupId = groupIds[focus];
		focusIndex = focus;
		
		if(pListener != null) {
			pListener.beforeGroupChanged();
		}
		
		FMLineLayer lineLayer = layerProxy.getFMLineLayer();
		lineLayer.reDelete();
		batchExecuteInGLThread(new Runnable() {
			
			@Override
			public void run() {
				JniView.setMultiDisplayWithAlpha(getViewHandle(), validGroupIds, alphas, focus);
				Message msg = messageHandler.obtainMessage(SWITCH_FLOOR);
				msg.obj = pListener;
				messageHandler.sendMessage(msg);
				updateMap();
			}
		});
		lineLayer.reDraw();
	}
	
	public void setMultiDisplay(int[] groupIds, final float[] alphas, final int focus,
			final float groupsSpace, final OnFMSwitchGroupListener pListener) {
		
		//判断传入的groupIds是否合理,即groupIds在地图Ids范围内
		final int[] validGroupIds = groupIds;
		int[] mapGroupIds = getMapGroupIds();
		for(int id : validGroupIds) {
			if(id < mapGroupIds[0] || id > mapGroupIds.length) {
				FMLog.le("FMMap setMultiDisplay ERROR", "该地图不存在" + id +"层");
				return;
			}
		}
		
		this.displayGroupIds = groupIds;
		this.groupsSpace = groupsSpace;
		this.groupAlphas = alphas;
		focusGroupId = groupIds[focus];
		focusIndex = focus;
		
		if(pListener != null) {
			pListener.beforeGroupChanged();
		}
		
		FMLineLayer lineLayer = layerProxy.getFMLineLayer();
		lineLayer.reDelete();
		batchExecuteInGLThread(new Runnable() {
			
			@Override
			public void run() {
				// Spacing and alphas together; applyDisplayGroups routes here whenever both are
				// set.
				JniView.setMultiDisplayWithAlphaWithSpace(getViewHandle(), validGroupIds, groupsSpace, alphas, focus);
				Message msg = messageHandler.obtainMessage(SWITCH_FLOOR);
				msg.obj = pListener;
				messageHandler.sendMessage(msg);
				updateMap();
			}
		});
		lineLayer.reDraw();
	}

	/**
	 * 根据GroupId设置焦点层
	 *
	 * @param pGroupId
	 * @param pListener
	 */
	public void setFocusByGroupId(final int pGroupId, final OnFMSwitchGroupListener pListener) {
		// focusGroupId stays -1 until a multi-display call stores a focus, so the first call
		// proceeds even when the engine already shows that group.
		if(focusGroupId == pGroupId) {
			return;
		}
		int[] mapGroupIds = getMapGroupIds();
		//判断传入的groupId是否合理,即groupId在地图Ids范围内
		if(pGroupId >= mapGroupIds[0] && pGroupId <= mapGroupIds.length) {
			// Any running fling or gesture animation is stopped before the display changes.
			mapView.stopGestureAnimation();
			int displayGroupCount = getDisplayGroupIds().length;
			// With two or more floors shown, the id only has to lie between the first and last
			// displayed ids. The index search falls back to 0 when the id is inside that range but
			// not listed: displayed {1,3} and id 2 focus index 0, group 1.
			if(displayGroupCount >= 2) {
				//当前显示层包含该groupId
				if(pGroupId >= getDisplayGroupIds()[0] &&
						pGroupId <= getDisplayGroupIds()[getDisplayGroupIds().length - 1]) {
					//调整焦点index后通过setMultiDisplay设置即可
					int focusIndex = 0;
					for(int i = 0; i < displayGroupCount; i++) {
						if(getDisplayGroupIds()[i] == pGroupId) {
							focusIndex = i;
							break;
						}
					}
					// applyDisplayGroups keeps the current spacing and alpha mode and changes only
					// the focus.
					applyDisplayGroups(getDisplayGroupIds(), focusIndex, pListener);
				} else {
					FMLog.le("FMMap setFocusByGroupId ERROR", "当前地图没有显示着这一层" + pGroupId +"层");
				}
			} else {
				//只显示单层时直接切换到该层
				applyDisplayGroups(new int[]{pGroupId}, 0, pListener);
			}
		} else {
			FMLog.le("FMMap setFocusByGroupId ERROR", "该地图不存在" + pGroupId +"层");
		}
	}
	
	/**
	 * 根据GroupId设置焦点层（带动画）
	 * 
	 * @param groupId
	 * @param pInterpolator
	 * @param pListener
	 */
	public void setFocusByGroupIdAnimated(final int groupId, final FMInterpolator pInterpolator,
			final OnFMSwitchGroupListener pListener) {
		
		// The upper bound here is the last map group id, whereas setFocusByGroupId compares
		// against the number of groups.
		int[] mapGroupIds = getMapGroupIds();
		//判断传入的groupId是否合理,即groupId在地图Ids范围内
		if(groupId >= mapGroupIds[0] && groupId <= mapGroupIds[mapGroupIds.length - 1]) {
			mapView.stopGestureAnimation();
			// A request arriving while a switch is in flight is dropped silently, with no listener
			// callbacks.
			if(switchingGroup) {//正在切换层，忽略本次调用
				return;
			}
			
			final int[] dGroupIds = getDisplayGroupIds();//当前显示层
			final int curShowGroupCount = dGroupIds.length;//当前显示层个数
			
			//寻找用户选择GroupId下标
			int focus = 0;
			for(int i = 0; i < curShowGroupCount; i++) {
				if(dGroupIds[i] == groupId) {
					focus = i;
					break;
				}
			}
			// With fewer than two floors shown there is nothing to animate: the switch goes
			// through applyDisplayGroups and switchingGroup is cleared here instead of by the
			// handler.
			if(curShowGroupCount < 2) {//显示层数小于2
				focusIndex = groupId - 1;//调整焦点GroupIndex
				applyDisplayGroups(new int[]{groupId}, 0, pListener);
				
				switchingGroup = false;
				return;
			}
			//判断当前显示层中是否有GroupId
			if(groupId >= dGroupIds[0] && groupId <= dGroupIds[dGroupIds.length - 1]) {
				switchingGroup = true;//正在切换层
			} else {
				FMLog.le("FMMap setFocusByGroupIdAnimated ERROR", "当前地图没有显示着这一层" + groupId +"层");
				return;
			}
			
			focusGroupId = groupId;
			// Floor states are fetched twice for the same displayed groups and spacing, once for
			// the old focusIndex and once for the new focus; entry i of both lists belongs to
			// dGroupIds[i].
			ArrayList<FMGroupStatus> statusesBefore = JniScene.getStatuesForGroups(getViewHandle(), dGroupIds, groupsSpace, focusIndex);
			ArrayList<FMGroupStatus> statusesAfter = JniScene.getStatuesForGroups(getViewHandle(), dGroupIds, groupsSpace, focus);
			// Reset before any animation starts; each floor's afterAnimation increments it until
			// it reaches curShowGroupCount.
			animatedGroupCount = 0;//已经执行完动画的层数
			
			if(pListener != null) {
				pListener.beforeGroupChanged();
			}
			
			for(int i = 0; i < curShowGroupCount; i++) { //设置每一层位移动画
				final FMGroup group = getFMGroupProxy().getFMGroup(dGroupIds[i]);
				// An animation still registered under the floor's name is reused with its existing
				// interpolator and listener; only its duration and endpoints are set again below.
				FMValueAnimation animation = animationFactory.getFMValueAnimation("anim_fm_floor_" + group.getGroupId());
				//查找是否存在此动画，不存在则创建
				if(animation == null) {
					animation = animationFactory.createFMValueAnimation("anim_fm_floor_" + group.getGroupId());
					animation.setInterpolator(pInterpolator);
					animation.setOnFMAnimationListener(new FMAnimation.OnFMAnimationListener() {
						@Override
						public void updateAnimationFrame(String pName, final Object pLastValue, Object pCurrentValue) {
							// Each frame value packs two channels into one FMMapCoord: x carries
							// the group's alpha and z its vertical offset, while y stays 0.
							final FMMapCoord curMapCoord = (FMMapCoord) pCurrentValue;
							batchExecuteInGLThread(new Runnable() {
								@Override
								public void run() {
									JniScene.groupTranslate(group.getHandle(), 0, 0, (float) curMapCoord.z);//平移的z
									JniScene.alpha(group.getHandle(), (float) curMapCoord.x);//x保存alpha
									updateMap();
								}
							});
						}
						
						@Override
						public void beforeAnimation(String pName) {
							//动画期间删除line
							FMMap.this.layerProxy.getFMLineLayer().reDelete();
						}
						
						@Override
						public void afterAnimation(String pName) {
							// Each group's animation counts itself here. Only when all displayed
							// groups have finished are the displayed groups and the new focus given
							// to the engine, the line layer redrawn, the listener told, and
							// switchingGroup cleared.
							animatedGroupCount ++;
							//所有层的动画都结束后恢复状态
							if(animatedGroupCount >= curShowGroupCount) {
								applyDisplayGroups(getDisplayGroupIds(), focusIndex, null);
								FMMap.this.layerProxy.getFMLineLayer().reDraw();
								if(pListener != null) {
									pListener.afterGroupChanged();
								}
								switchingGroup = false;
								notifyFloorSwitched();
								
								JniView.updateCameraInfo(getViewHandle());
							}
							// Each floor's animation destroys itself when it ends, so a later
							// switch creates fresh ones with the new interpolator and listener.
							animationFactory.destroyFMValueAnimation(pName); //动画结束后删除动画
						}
					});
				} 
				// Duration grows 50 ms per step from the old focus: old focusIndex 0 with three
				// floors gives 800, 850 and 900 ms. focusIndex still holds the old value here
				// because it is updated only after this loop.
				animation.setDuration(800 + Math.abs(i - focusIndex) * 50);//离原焦点层越远动画时间越长
				//x为alpha值，z为层高度
				animation.ofPosition(new FMMapCoord(statusesBefore.get(i).alpha, 0, statusesBefore.get(i).position.z), 
						new FMMapCoord(statusesAfter.get(i).alpha, 0, statusesAfter.get(i).position.z));
				
				animation.start(); //开始动画
			}
			statusesBefore.clear();
			statusesAfter.clear();
			// Observers hear of the switch here and again once every floor animation has ended.
			notifyFloorSwitched();
			//调整焦点index
			focusIndex = focus;
		} else {
			FMLog.le("FMMap setFocusByGroupIdAnimated ERROR", "该地图不存在" + groupId +"层");
		}
	}

	/**
	 * Picks the setMultiDisplay overload that matches the stored mode, where spacing below 0 means
	 * none and null alphas mean none. Spacing 5 with alphas set goes to the five-argument
	 * overload. Each overload validates again and stores the spacing and alphas it receives, so
	 * the mode survives the call.
	 */
	private void applyDisplayGroups(final int[] groupIds,
			final int focus,
			final OnFMSwitchGroupListener pListener) {
		if (groupsSpace < 0) {
			if (groupAlphas == null) {
				setMultiDisplay(groupIds, focus, pListener);
			} else {
				setMultiDisplay(groupIds, groupAlphas, focus, pListener);
			}
		} else {
			if (groupAlphas == null) {
				setMultiDisplay(groupIds, groupsSpace, focus, pListener);
			} else {
				setMultiDisplay(groupIds, groupAlphas, focus, groupsSpace, pListener);
			}
		}
	}

	/**
	 * 平移地图
	 * 
	 * @param fromPoint
	 * @param toPoint
	 */
	public void move(final FMScreenCoord fromPoint, final FMScreenCoord toPoint) {
		// The native translate runs on the calling thread rather than being queued, then
		// MAP_CHANGE is posted; setFitView calls this from inside a GL-thread runnable.
		JniView.translate(getViewHandle(), fromPoint, toPoint);//起始屏幕坐标、结束屏幕坐标
		messageHandler.sendEmptyMessage(MAP_CHANGE);
	}
	
	/**
	 * 根据地图坐标移动地图
	 * 
	 * @param startPoint
	 * @param endPoint
	 * @param isAnimated
	 */
	public void move(final FMMapCoord startPoint, final FMMapCoord endPoint,
			boolean isAnimated) {
		moveWithOptionalAnimation(startPoint, endPoint, isAnimated, null);
	}

	public void move(final FMMapCoord startPoint, final FMMapCoord endPoint, OnFMAnimationEvent pEvent) {
		moveWithOptionalAnimation(startPoint, endPoint, true, pEvent);
	}
	
	/**
	 * A running move animation is stopped and destroyed before the new one is created, so the
	 * newest request wins and only its listener fires.
	 */
	private void moveWithOptionalAnimation(final FMMapCoord startPoint, final FMMapCoord endPoint,
			boolean isAnimated, final OnFMAnimationEvent pEvent) {
		//暂停正在运行的手势动画效果
		mapView.stopGestureAnimation();
		
		if(isAnimated) {
			FMValueAnimation animation = animationFactory.getFMValueAnimation("anim_fm_move");
			if(animation != null) {
				animation.stop();
				animationFactory.destroyFMValueAnimation(animation.getName());
			}
			animation = animationFactory.createFMValueAnimation("anim_fm_move");
			animation.setInterpolator(new FMDecelerateInterpolator());
			animation.setOnFMAnimationListener(new FMAnimation.OnFMAnimationListener() {
				@Override
				public void updateAnimationFrame(String pName, Object pLastValue,
						Object pCurrentValue) {
					final FMMapCoord lastMapCoord = (FMMapCoord) pLastValue;
					final FMMapCoord curMapCoord = (FMMapCoord) pCurrentValue;
					batchExecuteInGLThread(new Runnable() {
						@Override
						public void run() {
							// Each frame translates by the step since the previous frame, not to
							// an absolute position: from (0,0) to (100,0) with frames at 30 and 60
							// applies 30, then 30, adding up to the full offset by the last frame.
							JniView.translateWithChangedMapCoord(getViewHandle(), FMMapCoord.subtract(curMapCoord, lastMapCoord));
							updateMap();
							messageHandler.sendEmptyMessage(MAP_CHANGE);
						}
					});
				}
				
				@Override
				public void beforeAnimation(String pName) {
					if(pEvent != null) {
						pEvent.onAnimationStart();
					}
				}
				
				@Override
				public void afterAnimation(String pName) {
					if(pEvent != null) {
						pEvent.onAnimationEnd();
					}
				}
			});
			animation.ofPosition(startPoint, endPoint).setDuration(800).start();
		} else {
			// Without animation the whole offset, endPoint minus startPoint, is applied in one
			// native call on the calling thread.
			JniView.translateWithChangedMapCoord(viewHandle.get(), FMMapCoord.subtract(endPoint, startPoint));
			updateMap();
			messageHandler.sendEmptyMessage(MAP_CHANGE);
		}
	}
	
	/**
	 * 以地图坐标为中心点移动地图
	 * 
	 * @param startPoint
	 * @param isAnimated
	 */
	public void moveToCenter(final FMMapCoord startPoint, boolean isAnimated) {
		// Animated, this runs move(startPoint, centre) and so translates by the current centre
		// minus startPoint; otherwise translateTo(startPoint) is queued on the GL thread.
		if(isAnimated) {
			move(startPoint, JniView.getMapCenter(getViewHandle()), true);
		} else {
			batchExecuteInGLThread(new Runnable() {
				
				@Override
				public void run() {
					JniView.translateTo(getViewHandle(), startPoint);
					updateMap();
					messageHandler.sendEmptyMessage(MAP_CHANGE);
				}
			});
		}
	}
	
	public void animateMoveToCenter(final FMMapCoord startPoint, OnFMAnimationEvent pEvent) {
		// Same path as the animated branch of moveToCenter, with start and end events reported to
		// pEvent.
		moveWithOptionalAnimation(startPoint, JniView.getMapCenter(getViewHandle()), true, pEvent);
	}
	
	/**
	 * 仅支持地图坐标，无动画
	 * 
	 * @param pMapCenter
	 */
	public void setMapCenter(FMMapCoord pMapCenter) {
		// Always the non-animated branch, so the change lands on the GL thread and MAP_CHANGE is
		// posted from there.
		moveToCenter(pMapCenter, false);
	}

	/**
	 * 获取地图中心点
	 * 
	 * @return 地图中心点坐标
	 */
	public FMMapCoord getMapCenter() {
		return JniView.getMapCenter(getViewHandle());
	}
	
	/**
	 * 旋转
	 * 
	 * @param angle
	 */
	public void rotate(float angle) {
		// rotate, incline and zoom call native code on the calling thread and post MAP_CHANGE, but
		// do not request a render themselves.
		JniView.rotate(getViewHandle(), angle);
		messageHandler.sendEmptyMessage(MAP_CHANGE);
	}
	
	/**
	 * 倾斜
	 * 
	 * @param angle
	 */
	public void incline(float angle) {
		JniView.incline(getViewHandle(), angle);
		messageHandler.sendEmptyMessage(MAP_CHANGE);
	}
	
	/**
	 * 根据比例缩放地图
	 * 
	 * @param scale
	 */
	public void zoom(float scale) {
		JniView.zoom(getViewHandle(), scale);
		messageHandler.sendEmptyMessage(MAP_CHANGE);
	}
	
	/**
	 * 地图缩小，有动画
	 */
	public void zoomOut() {
		// zoomOut and zoomIn scale the current view by the factors 0.5 and 1.5 through
		// animateZoomScale; these are relative factors, not zoom levels.
		animateZoomScale(1.0d, 0.5d, null);
	}
	
	/**
	 * 地图放大，有动画
	 */
	public void zoomIn() {
		animateZoomScale(1.0d, 1.5d, null);
	}
	
	/**
	 * 按比例缩放地图，带动画效果
	 * 
	 * @param from
	 * @param to
	 * @param pEvent
	 */
	private void animateZoomScale(double from, double to, final OnFMAnimationEvent pEvent) {
		//暂停正在运行的手势动画效果
		mapView.stopGestureAnimation();
		
		// animateZoomScale and animateZoomToLevel share the name anim_fm_zoom, so starting either
		// cancels a running one of the other.
		FMValueAnimation animation = animationFactory.getFMValueAnimation("anim_fm_zoom");
		if(animation != null) {
			animation.stop();
			animationFactory.destroyFMValueAnimation(animation.getName());
		}
		animation = animationFactory.createFMValueAnimation("anim_fm_zoom");
		animation.setInterpolator(new FMDecelerateInterpolator());
		animation.setOnFMAnimationListener(new FMAnimation.OnFMAnimationListener() {
			@Override
			public void updateAnimationFrame(String pName, Object pLastValue,
					Object pCurrentValue) {
				float lastValue = ((Double) pLastValue).floatValue();
				float curValue = ((Double) pCurrentValue).floatValue();
				// Frames become relative factors: 1.0 to 1.5 through 1.2 gives zoom(1.2) then
				// zoom(1.25), a product of 1.5. zoom runs on the animation callback's thread and
				// posts MAP_CHANGE every frame.
				zoom(curValue / lastValue);
				updateMap();
			}
			
			@Override
			public void beforeAnimation(String pName) {
				if(pEvent != null) {
					pEvent.onAnimationStart();
				}
			}
			
			@Override
			public void afterAnimation(String pName) {
				if(pEvent != null) {
					pEvent.onAnimationEnd();
				}
			}
		});
		animation.ofDouble(from, to).setDuration(500).start();
	}
	
	/**
	 * 动画过渡到指定的地图级别
	 * 
	 * @param from
	 * @param to
	 * @param pEvent
	 */
	private void animateZoomToLevel(double from, double to, final OnFMAnimationEvent pEvent) {
		//暂停正在运行的手势动画效果
		mapView.stopGestureAnimation();
		
		FMValueAnimation animation = animationFactory.getFMValueAnimation("anim_fm_zoom");
		if(animation != null) {
			animation.stop();
			animationFactory.destroyFMValueAnimation(animation.getName());
		}
		animation = animationFactory.createFMValueAnimation("anim_fm_zoom");
		animation.setInterpolator(new FMDecelerateInterpolator());
		animation.setOnFMAnimationListener(new FMAnimation.OnFMAnimationListener() {
			@Override
			public void updateAnimationFrame(String pName, Object pLastValue,
					Object pCurrentValue) {
				final float curValue = ((Double) pCurrentValue).floatValue();
				batchExecuteInGLThread(new Runnable() {
					@Override
					public void run() {
						// Each frame sets the absolute level on the GL thread; unlike the scale
						// animation, no MAP_CHANGE is posted per frame.
						JniView.setZoomLevel(getViewHandle(), curValue);
						updateMap();
					}
				});
			}
			
			@Override
			public void beforeAnimation(String pName) {
				if(pEvent != null) {
					pEvent.onAnimationStart();
				}
			}
			
			@Override
			public void afterAnimation(String pName) {
				if(pEvent != null) {
					pEvent.onAnimationEnd();
				}
			}
		});
		animation.ofDouble(from, to).setDuration(500).start();
	}
	
	/**
	 * 设置地图级别
	 * 
	 * @param pLevel
	 * @param animated
	 */
	public void setZoomLevel(float pLevel, boolean animated) {
		// A request equal to the current level returns before clamping. Otherwise the level is
		// clamped to the engine's range, so a range of [16, 22] turns 25 into 22.
		float curZoomLevel = JniView.getZoomLevel(getViewHandle());
		//比对设置的级别是否与当前级别相同
		if(curZoomLevel == pLevel) {
			return;
		}
		float[] level = JniView.getZoomLevelRange(getViewHandle(), zoomRangeBuffer);
		final float finalLevel = (float) FMMath.clamp(pLevel, level[0], level[1]);
		if(animated) {
			animateZoomToLevel(curZoomLevel, finalLevel, null);
		} else {
			batchExecuteInGLThread(new Runnable() {
				
				@Override
				public void run() {
					JniView.setZoomLevel(getViewHandle(), finalLevel);
					updateMap();
					messageHandler.sendEmptyMessage(MAP_CHANGE);
				}
			});
		}
	}

	/**
	 * 使用动画设置地图级别
	 * 
	 * @param pLevel
	 * @param pEvent
	 */
	public void animateZoomLevel(float pLevel, OnFMAnimationEvent pEvent) {
		// When the map is already at the level, only onAnimationEnd is called, with no matching
		// onAnimationStart.
		float curZoomLevel = JniView.getZoomLevel(getViewHandle());
		//比对设置的级别是否与当前级别相同
		if(curZoomLevel == pLevel) {
			if(pEvent != null) {
				pEvent.onAnimationEnd();
			}
			return;
		}
		float[] level = JniView.getZoomLevelRange(getViewHandle(), zoomRangeBuffer);
		final float finalLevel = (float) FMMath.clamp(pLevel, level[0], level[1]);
		animateZoomToLevel(curZoomLevel, finalLevel, pEvent);
	}
	
	/**
	 * 使用动画设置地图级别，同时移动中心点
	 * 
	 * @param zoomLevel
	 * @param startMapCoord
	 * @param endMapCoord
	 * @param pEvent
	 */
	public void animateZoomAndMove(float zoomLevel
			, final FMMapCoord startMapCoord, final FMMapCoord endMapCoord, final OnFMAnimationEvent pEvent) {
		//暂停正在运行的手势动画效果
		mapView.stopGestureAnimation();
		
		// The zoom level rides in the z of both endpoints, so one position animation drives zoom
		// and pan together under its own name, anim_fm_zoom_move.
		float curZoomLevel = JniView.getZoomLevel(getViewHandle());
		float[] level = JniView.getZoomLevelRange(getViewHandle(), zoomRangeBuffer);
		final float finalLevel = (float) FMMath.clamp(zoomLevel, level[0], level[1]);
		
		final FMMapCoord start = new FMMapCoord(startMapCoord.x, startMapCoord.y, curZoomLevel);
		final FMMapCoord end = new FMMapCoord(endMapCoord.x, endMapCoord.y, finalLevel);
		
		FMValueAnimation animation = animationFactory.getFMValueAnimation("anim_fm_zoom_move");
		if(animation != null) {
			animation.stop();
			animationFactory.destroyFMValueAnimation(animation.getName());
		}
		animation = animationFactory.createFMValueAnimation("anim_fm_zoom_move");
		animation.setInterpolator(new FMDecelerateInterpolator());
		animation.setOnFMAnimationListener(new FMAnimation.OnFMAnimationListener() {
			@Override
			public void updateAnimationFrame(String pName, Object pLastValue,
					Object pCurrentValue) {
				final FMMapCoord lastMapCoord = (FMMapCoord) pLastValue;
				final FMMapCoord curMapCoord = (FMMapCoord) pCurrentValue;
				// z is read out first and then zeroed in both frame values, so the subtraction
				// yields a planar delta: zoom is applied absolutely and the pan relatively.
				final double zValue = curMapCoord.z;
				lastMapCoord.z = 0;
				curMapCoord.z = 0;
				batchExecuteInGLThread(new Runnable() {
					@Override
					public void run() {
						JniView.setZoomLevel(getViewHandle(), (float) zValue);
						JniView.translateWithChangedMapCoord(getViewHandle(), FMMapCoord.subtract(curMapCoord, lastMapCoord));
						updateMap();
						messageHandler.sendEmptyMessage(MAP_CHANGE);
					}
				});
			}
			
			@Override
			public void beforeAnimation(String pName) {
				if(pEvent != null) {
					pEvent.onAnimationStart();
				}
			}
			
			@Override
			public void afterAnimation(String pName) {
				if(pEvent != null) {
					pEvent.onAnimationEnd();
				}
			}
		});
		animation.ofPosition(start, end).setDuration(800).start();
	}
	
	/**
	 * 设置地图与实际的比例关系
	 * 
	 * @param pRulerRatio
	 */
	public void setRulerRatio(float pRulerRatio) {
		// Applied on the calling thread, followed by a render request and MAP_CHANGE.
		JniView.setRulerRatio(getViewHandle(), pRulerRatio);
		updateMap();
		messageHandler.sendEmptyMessage(MAP_CHANGE);
	}

	/**
	 * 获取地图的级别
	 * 
	 * @return
	 */
	public float getZoomLevel() {
		// Guarded on viewHandle, so calling before load logs and returns 0 without touching native
		// code.
		if(getViewHandle() == 0) {
			FMLog.le("getZoomLevel ERROR", "检查getZoomLevel()是不是在地图加载成功后调用");
			return 0;
		}
		return JniView.getZoomLevel(getViewHandle());
	}

	/**
	 * 获取地图与实际比例尺
	 * 
	 * @return
	 */
	public float getRulerRatio() {
		// A native 0 is taken to mean no loaded map; it is logged and returned as 0.
		float ratio = JniView.getRulerRatio(getViewHandle());
		if(ratio == 0) {
			FMLog.le("getRulerRatio ERROR", "请检查getRulerRatio()是不是在地图加载成功后调用");
			return 0;
		}
		return ratio;
	}
	
	/**
	 * 设置地图缩放级别范围
	 * 
	 * @param pMinZoomLevel
	 * @param pMaxZoomLevel
	 */
	public void setZoomLevelRange(float pMinZoomLevel, float pMaxZoomLevel) {
		JniView.setZoomLevelRange(getViewHandle(), pMinZoomLevel, pMaxZoomLevel);
	}

	/**
	 * 设置地图缩放比例尺范围
	 * 
	 * @param pMinRulerRatio
	 * @param pMaxRulerRatio
	 */
	public void setRulerRatioRange(float pMinRulerRatio, float pMaxRulerRatio) {
		JniView.setRulerRatioRange(getViewHandle(), pMinRulerRatio, pMaxRulerRatio);
	}

	/**
	 * 获取缩放级别范围
	 * 
	 * @return float[]{minZoomLevel, maxZoomLevel}
	 */
	public float[] getZoomLevelRange() {
		// Both range getters pass a two-element buffer owned by this object and reused on each
		// call.
		return JniView.getZoomLevelRange(getViewHandle(), zoomRangeBuffer);
	}

	/**
	 * 获取比例尺范围
	 * 
	 * @return float[]{minRulerRatio, maxRulerRatio}
	 */
	public float[] getRulerRatioRange() {
		return JniView.getRulerRatioRange(getViewHandle(), rulerRatioRangeBuffer);
	}
	
	/**
	 * 获取地图倾斜角度
	 * 
	 * @return
	 */
	public final float getTiltAngle() {
		// Returns 0 with a log while viewHandle is 0.
		if(getViewHandle() == 0) {
			FMLog.le("getTiltAngle ERROR", "保证地图加载之前调用");
			return 0;
		}
		return JniView.getTiltAngle(getViewHandle());
	}
	
	/**
	 * 设置地图倾斜角度，二维模式下无效
	 * 
	 * @param degree
	 */
	public void setTiltAngle(final float degree) {
		// Ignored in 2D mode; the degree value is converted to radians before being queued, so 45
		// becomes about 0.785.
		if(viewMode == FMViewMode.FMVIEW_MODE_2D) {
			return;
		}
		batchExecuteInGLThread(new Runnable() {
			@Override
			public void run() {
				JniView.setInclineAngle(getViewHandle(), (float) FMMath.degreeToRad(degree));
				updateMap();
				messageHandler.sendEmptyMessage(MAP_CHANGE);
			}
		});
	}
	
	/**
	 * 获取地图旋转角度
	 * 
	 * @return
	 */
	public final float getRotateAngle() {
		if(getViewHandle() == 0) {
			FMLog.le("getRotateAngle ERROR", "保证地图加载之前调用");
			return 0;
		}
		return JniView.getRotateAngle(getViewHandle());
	}
	
	/**
	 * 设置地图旋转角度
	 * 
	 * @param degree
	 */
	public void setRotateAngle(final float degree) {
		batchExecuteInGLThread(new Runnable() {
			@Override
			public void run() {
				// Degrees are converted to radians on the GL thread; resetCompassToNorth calls
				// this once per animation frame.
				JniView.setRotateAngle(getViewHandle(), (float) FMMath.degreeToRad(degree));
				updateMap();
				messageHandler.sendEmptyMessage(MAP_CHANGE);
			}
		});
	}
	
	/**
	 * 设置视图模式，在二维和三维切换
	 * 
	 * @param mode
	 */
	public final void setFMViewMode(final FMViewMode mode) {
		// 2D disables the tilt gesture and projects at 90 degrees; 3D re-enables it and uses 30
		// degrees. viewMode is stored even when viewHandle is 0 and the queued change is dropped,
		// and observers are notified before the queued projection runs.
		viewMode = mode;
		final float angle;
		if(viewMode == FMViewMode.FMVIEW_MODE_2D) {
			//禁止地图倾斜
			mapView.getFMMapGestureEnableController().setEnableMapTilt(false);
			angle = (float) FMMath.degreeToRad(90);
		} else {
			mapView.getFMMapGestureEnableController().setEnableMapTilt(true);
			angle = (float) FMMath.degreeToRad(30);
		}
		batchExecuteInGLThread(new Runnable() {
			
			@Override
			public void run() {
				JniView.setProjection(getViewHandle(), mode.getMode(), angle);
				updateMap();
			}
		});
		notifyViewModeChanged();
	}
	
	/**
	 * 获取当前地图视图
	 * @return 地图视图的类型 {@link FMViewMode}
	 */
	public final FMViewMode getCurrentFMViewMode() {
		return viewMode;
	}
	
	/**
	 * 设置Marker标注避让的优先级
	 * 
	 * @param avoidancePriority {@link #AVOIDANCE_LABEL} 或 {@link #AVOIDANCE_FACILITY}
	 */
	public void setAvoidancePriority(int avoidancePriority) {
		// Applied directly on the calling thread with no render request.
		JniScene.setMarkerAvoidancePriority(getViewHandle(), avoidancePriority);
	}
	
	/**
	 * 获取当前主题文件的路径
	 * 
	 * @return
	 */
	public final String getCurrentThemePath() {
		return currentThemePath;
	}
	
	/**
	 * 获取当前主题文件名称
	 * 
	 * @return
	 */
	public final String getCurrentThemeId() {
		return currentThemeId;
	}
	
	/**
	 * 获取当前地图的路径
	 * 
	 * @return
	 */
	public final String getCurrentMapPath() {
		return currentMapPath;
	}
	
	/**
	 * 获取当前地图的文件名称
	 * 
	 * @return
	 */
	public String getCurrentMapId() {
		return currentMapId;
	}

	/**
	 * 设置一组节点（句柄）是否高亮
	 *
	 * @param pNodes     节点句柄集合
	 * @param pHighlight 1高亮，0取消高亮
	 */
	public void setHighlight(ArrayList<Long> pNodes, int pHighlight) {
		// Each handle goes to JniMarker on the calling thread and one render request follows the
		// whole batch; an empty list only requests a render.
		for (Long node : pNodes) {
			JniMarker.setHighlight(node, pHighlight);
		}
		updateMap();
	}

	/**
	 * 设置一组节点（句柄）是否被遮蔽
	 *
	 * @param pNodes  节点句柄集合
	 * @param pMasked 1遮蔽，0取消遮蔽
	 */
	public void setMasked(ArrayList<Long> pNodes, int pMasked) {
		for (Long node : pNodes) {
			JniMarker.setMasked(node, pMasked);
		}
		updateMap();
	}

	/**
	 * 判断坐标是否在区域内
	 *
	 * @param pZoneCoords 区域顶点，按x,y依次排列
	 * @param pCoord      坐标
	 * @return 在区域内返回true
	 */
	public static boolean zoneContain(double[] pZoneCoords, FMMapCoord pCoord) {
		// Even-odd ray cast over vertices stored as x,y pairs; an odd trailing value is ignored
		// and an empty array gives false. For the square (0,0),(10,0),(10,10),(0,10) and point
		// (5,5), only the edge from (10,0) to (10,10) crosses to the right of x 5, so one toggle
		// gives true.
		boolean inside = false;
		int n = pZoneCoords.length / 2;
		for (int i = 0, j = n - 1; i < n; j = i++) {
			double xi = pZoneCoords[2 * i], yi = pZoneCoords[2 * i + 1];
			double xj = pZoneCoords[2 * j], yj = pZoneCoords[2 * j + 1];
			// The first test skips edges that do not straddle pCoord.y, which also keeps
			// horizontal edges, where yj equals yi, away from the division.
			if ((yi > pCoord.y) != (yj > pCoord.y) && pCoord.x < (xj - xi) * (pCoord.y - yi) / (yj - yi) + xi) {
				inside = !inside;
			}
		}
		return inside;
	}

	/**
	 * 设置模型和图片进行视口裁剪优化加载
	 *
	 * @param enable 是否开启视口裁剪
	 */
	public void enableLazyCreateMode(boolean enable) {
		JniView.enabledFrustumCull(getViewHandle(), enable);
	}
	
	/**
	 * 设置自适应矩形框展示
	 * 
	 * @param coords 框的坐标
	 */
	public void setFitView(final ArrayList<FMMapCoord> coords) {
		// A null list or fewer than two coordinates is only logged.
		if(coords == null || coords.size() < 2) {
			FMLog.le("FMMap setAdaptiveView Error", "setFitView at least two point!");
			return;
		}
		batchExecuteInGLThread(new Runnable() {
			
			@Override
			public void run() {
				// The engine returns a point in density-independent units plus a scale; the point
				// is scaled by device density to pixels and moved to the middle of mapView, then
				// the scale is applied.
				final float[] result = JniView.setAdaptiveView(getViewHandle(), coords);
				final float x = result[0];
				final float y = result[1];
				final float scale = result[2]; //缩放比例
				//设置框的中心为屏幕中心
				FMLog.le("scale", scale + "");
				float screenCenterX = mapView.getWidth() / 2f;
				float screenCenterY = mapView.getHeight() / 2f;
				move(new FMScreenCoord(x * FMDevice.getDeviceDensity(), 
						y * FMDevice.getDeviceDensity(), 0), new FMScreenCoord(screenCenterX, screenCenterY, 0));
				zoom(scale);
				updateMap();
			}
		});
	}
	
	/**
	 * 调整将点集合适配到屏幕中心展示。
	 * 
	 * @param option
	 */
	public void setFitView(FMFitViewOption option) {
		final ArrayList<FMGeoCoord> coordList = option.getCoordList();
		final double angle = option.getRotateAngle();
		final float tiltAngle = option.getTiltAngle();
		final int pointSize = option.getPointSize();
		
		final boolean allFloorShow = option.isAllFloorShow();
		final int focusGid = option.getFocusGid();
		
		// Fewer than two coordinates is only logged and changes nothing.
		if(coordList.size() <= 1) {
			FMLog.le("FMMap_setFitView ERROR", "option.getCoordList() size must >=2");
			return;
		}
		FMLineLayer layer = layerProxy.getFMLineLayer();
		layer.reDelete();
		batchExecuteInGLThread(new Runnable() {
			
			@Override
			public void run() {
				ArrayList<Integer> groupIdList = new ArrayList<Integer>();
				// The focus group is the option's focus id, or the first coordinate's group when
				// that is -1. Group ids are collected once each in order of first appearance:
				// coordinates on groups 2, 2 and 3 give {2, 3} with focus index 0.
				int needFocusGroup = focusGid != -1 ? focusGid : coordList.get(0).getGroupId();
				
				for(int i = 0; i < coordList.size(); i++) {
					int gId = coordList.get(i).getGroupId();
					if(!groupIdList.contains(gId)) {
						groupIdList.add(gId);
					}
				}
				int[] groups = new int[groupIdList.size()];
				float[] alphas = new float[groupIdList.size()];
				int focus = 0;
				for(int i = 0; i< groupIdList.size(); i++) {
					alphas[i] = 1;
					groups[i] = groupIdList.get(i);
					if(needFocusGroup == groupIdList.get(i)) {
						focus = i;
					}
				}
				// Display state is overwritten on the GL thread, with spacing and alphas cleared
				// even though alphas go to the engine, so later refocuses use the plain overload.
				displayGroupIds = groups;
				groupsSpace = -1;
				groupAlphas = null;
				focusIndex = focus;
				
				if(allFloorShow) {
					//全部楼层显示、需要设置显示信息
					focusGroupId = needFocusGroup;
					JniView.setMultiDisplayWithAlpha(getViewHandle(), groups, alphas, focusIndex);
				} else {
					// Without allFloorShow the engine's display changes only when the focus group
					// differs from the stored one.
					if(focusGroupId != needFocusGroup) {
						focusGroupId = needFocusGroup;
						JniView.setMultiDisplay(getViewHandle(), groups, focusIndex);
					}
				}
				double rotateRad = (float) FMMath.degreeToRad(angle);
				float tiltRad = (float) FMMath.degreeToRad(tiltAngle);
				// Sentinels: a rotate angle equal to Math.PI keeps the current rotation and a tilt
				// of -1 keeps the current tilt, both read back and converted to radians.
				if(angle == Math.PI) {
					rotateRad = (float) FMMath.degreeToRad(getRotateAngle());
				}
				if(tiltAngle == -1) {
					tiltRad = (float) FMMath.degreeToRad(getTiltAngle());
				}
				
				JniView.setFitView(getViewHandle(), coordList, rotateRad, tiltRad, pointSize);
				// A SWITCH_FLOOR message with no listener still notifies observers, refreshes
				// camera info and clears switchingGroup.
				Message msg = messageHandler.obtainMessage(SWITCH_FLOOR);
				messageHandler.sendMessage(msg);
				updateMap();
			}
		});
		layer.reDraw();
	} 
	
	/**
	 * 设置地图的语言
	 * 
	 * @param mode
	 */
	public void setMapLanguage(FMLableField mode) {
		// Each group's label layer gets setLabelFiled through reflection; a layer that fails is
		// printed and skipped, and labelField is stored either way.
		int[] gids = getMapGroupIds();
		for(int gid : gids) {
			FMLabelLayer label = getFMLayerProxy().getFMLabelLayer(gid);
			try {
				Method m = label.getClass().getDeclaredMethod("setLabelFiled", new Class[]{FMLableField.class});
				m.setAccessible(true);
				m.invoke(label, mode);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		labelField = mode;
		updateMap();
	}
	
	/**
	 * 获取地图语言
	 * 
	 * @return
	 */
	public FMLableField getMapLanguage() {
		return labelField;
	}
	
    //主题文件名去掉6个字符的后缀(".theme")即为主题Id
    final String themeIdFromPath(String pThemePath) {
        // Takes the last path segment and drops its last six characters, so /themes/city.theme
        // gives city; a name shorter than six characters throws StringIndexOutOfBoundsException.
        String[] tokens = pThemePath.split(File.separator);
        String themeName = tokens[tokens.length - 1];
        return themeName.substring(0, themeName.length() - 6);
    }
	
	/**
	 * 加载主题
	 * 
	 */
	void loadTheme() {
		// A missing path or a directory is reported as THEME_FAILURE before any native call.
		File themeFile = new File(currentThemePath);
		if(!themeFile.exists() || themeFile.isDirectory()) {
			//主题文件不存在
			FMLog.le("realLoadTheme", "can't find the theme file(*.theme): " + currentThemePath );
			Message msg = messageHandler.obtainMessage(THEME_FAILURE);
			msg.arg1 = FMErrorMsg.ERR_THEME_NOT_EXIST;
			msg.obj = currentThemePath;
			messageHandler.sendMessage(msg);
			return;
		}

		FMLog.li("FMMap-loadTheme-0");
		// themeLoaded mirrors the native result. Only on success is the scene hidden by loadMap
		// made visible and LOAD_THEME_SUCCESS posted. A native failure reports the same
		// ERR_THEME_NOT_EXIST code as a missing file.
		boolean isSuccess = JniView.loadTheme(getViewHandle(), themeAdapter.get(), currentThemePath);
		FMLog.li("FMMap-loadTheme-1");
		themeLoaded.set(isSuccess);
		if(isSuccess) {
			JniView.setVisible(sceneHandle.get(), 1);
			updateMap();
			
			Message msg = messageHandler.obtainMessage(LOAD_THEME_SUCCESS);
			msg.obj = currentThemePath;
			messageHandler.sendMessage(msg);
		} else {
			Message msg = messageHandler.obtainMessage(THEME_FAILURE);
			msg.arg1 = FMErrorMsg.ERR_THEME_NOT_EXIST;
			msg.obj = currentThemePath;
			messageHandler.sendMessage(msg);
		}
	}
	
	/**
	 * 屏幕坐标转换为地图坐标
	 * 
	 * @param screenX
	 * @param screenY
	 * @return
	 */
	public FMPickMapCoordResult pickMapCoord(float screenX, float screenY) {
		// Both pick methods call native code directly on the calling thread.
		return JniView.pickMapCoor(getViewHandle(), screenX, screenY);
	}
	
	/**
	 * 获取拾取的地图要素
	 * 
	 * @param screenX
	 * @param screenY
	 * @return
	 */
	public Object pick(float screenX, float screenY) {
		return JniView.pick(getViewHandle(), getDBHandle(), screenX, screenY);
	}

	/**
	 *
	 * 设置地图背景颜色
	 * 注：只有在主题加载完成后才可以使用该方法
	 * 
	 * @param color
	 */
	public void setBackgroundColor(final int color) {
		// Rejected with a log until themeLoaded is true; the colour is stored at once, so
		// getBackgroundColor reports it before the GL thread applies it.
		if(!themeIsLoadCompleted()) {
			FMLog.le("setBackgroundColor ERROR", "This method cannot be loaded until the Theme callback success");
			return;
		}
		backgroundColor.set(color);
		batchExecuteInGLThread(new Runnable() {
			@Override
			public void run() {
				JniView.setBackgroundColor(getViewHandle(), color);
				updateMap();
			}
		});
	}

	/**
	 * 获取地图背景颜色
	 * 
	 * @return
	 */
	public int getBackgroundColor() {
		return backgroundColor.get();
	}

	/**
	 * 给地图加上背景图
	 * 
	 * 注：推荐在主题加载完成后使用该方法
	 * 
	 * @param bitmap
	 */
	public void addBackgroundImage(final Bitmap bitmap) {
		// Only warns before the theme is loaded. From here the bitmap is managed by this class:
		// the next addBackgroundImage, removeBackgroundImage, resetMapState or onDestroy recycles
		// it, so callers must not use it afterwards.
		if(!themeIsLoadCompleted()) {
			FMLog.lw("addBackgroudImage WARRING", "This method recommended be loaded until the Theme callback success");
		}
		//清空当前背景图片
		if(backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
			backgroundBitmap.recycle();
			backgroundBitmap = null;
		}
		backgroundBitmap = bitmap;
		batchExecuteInGLThread(new Runnable() {
			@Override
			public void run() {
				JniView.addBackgroundImage(getViewHandle(), bitmap);
				updateMap();
			}
		});
	}
	
	/**
	 * 移除地图背景图片
	 */
	public void removeBackgroundImage() {
		// The Java bitmap is recycled immediately while the native removal is only queued.
		if(backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
			backgroundBitmap.recycle();
			backgroundBitmap = null;
		}
		batchExecuteInGLThread(new Runnable() {
			@Override
			public void run() {
				JniView.removeBackgroundImage(getViewHandle());
				updateMap();
			}
		});
	}
	
	/**
	 * 设置水印位置
	 * 
	 */
	protected void setWaterMarkerPosition() {
		// An empty size array leaves the mark where it is. With density 2, a view 1080 pixels wide
		// and a mark 100 wide, wx = 1080 - 100 = 980, passed as 490 after dividing by density.
		int[] markSize = JniView.getWaterMartSize(viewHandle.get());
		if (markSize.length == 0) {
            return;
        }
		
		int w = mapView.getWidth();
		int h = mapView.getHeight();
		//底图与水印的间距
		int padding = (int) (0 * FMDevice.getDeviceDensity());
		int wx = (int) (w - markSize[0] * FMDevice.getDeviceDensity() / 2 - padding);
		int wy = (int) (h - markSize[1] * FMDevice.getDeviceDensity() / 2 - padding);

		JniView.setWaterMartPosition(viewHandle.get(), wx / FMDevice.getDeviceDensity(), wy / FMDevice.getDeviceDensity());
	}
	
	/**
	 * 显示罗盘，未指定图片资源时使用默认图片
	 * <p>updateCompassPosition - 更新罗盘的位置 </p>
	 */
	public void showCompass() {
		// A second call while shown returns at once; the default assets are used only when neither
		// path was set beforehand.
		if(!compassShown) {
			compassShown = true;
			if(compassStaticPath == null && compassActivePath == null) {
				compassStaticPath = "pic/plate.png";
				compassActivePath = "pic/compass.png";
			}
		} else {
			return;
		}
		
		if(mCompass == null) {
			//添加罗盘
			mCompass = new FMCompass(0);
			// A placeholder FMCompass with handle 0 is stored first; the native compass and its
			// real handle are created on the GL thread, and updateCompassPosition does nothing
			// while the handle is still 0.
			batchExecuteInGLThread(new Runnable() {
				@Override
				public void run() {
					long handle = JniView.createCompass(getViewHandle(), compassStaticPath, compassActivePath);
					mCompass.handle = handle;
					updateCompassPosition();
					//刷新显示
					updateMap();
				}
			});
		} else {
			// Later calls only make the existing native compass visible again.
			batchExecuteInGLThread(new Runnable() {
				@Override
				public void run() {
					JniView.setVisible(mCompass.handle, 1);
					updateMap();
				}
			});
		}
	}
	
	/**
	 * 指定罗盘的图片资源，必须在加载地图之前调用
	 * 
	 * @param staticPath global asset path, like "pic/plate.png"
	 * @param activePath global asset path, like "pic/compass.png"
	 */
	public void showCompassFromAssets(String staticPath, String activePath) {
		// Accepted only while the compass is not shown; LOAD_MAP_SUCCESS shows it, so these paths
		// must be set before the map finishes loading.
		if(!compassShown) {
			this.compassStaticPath = staticPath;
			this.compassActivePath = activePath;
		} else {
			FMLog.le("showCompassFromAssets ERROR", "该方法要在调用加载地图之前调用");
		}
	}

	/**
	 * 隐藏指南针标志
	 */
	public void hiddenCompass() {
		// Only hides the native compass; its handle is kept, so showCompass later makes it visible
		// again.
		if(compassShown) {
			compassShown = false;
		} else {
			return;
		}
		
		if(mCompass == null) {
			return;
		}
		batchExecuteInGLThread(new Runnable() {
			@Override
			public void run() {
				JniView.setVisible(mCompass.handle, 0);
				updateMap();
			}
		});
	}
	
	/**
	 * 在GLThread中执行runnable，不阻塞调用线程
	 * 
	 * @param pRunnable
	 */
	public void batchExecuteInGLThread(Runnable pRunnable) {
		// Runnables are dropped with only a log while viewHandle is 0, before the view handle
		// exists and after onDestroy zeroes it; nothing dropped here runs later.
		if(viewHandle.get() == 0) {
			FMLog.le("ERROR", "确保涉及地图操作的方法在地图加载成功之后且销毁之前调用");
			return;
		}
		if (glView!=null) {
			glView.queueEvent(pRunnable);
		} else {
			textureView.queueEvent(pRunnable);
		}
	}
	
	/**
	 * 请求刷新渲染器进行渲染
	 * 
	 */
	public void updateMap() {
		// Only asks the active GL view for a frame; it does not check viewHandle.
		if(glView!=null) {
			glView.requestRender();
		} else {
			textureView.requestRender();
		}
	}
	
	public FMGLRenderer getRender() {
		if (glView!=null) {
			return glView.getRender();
		}
		return textureView.getRender();
	}
	
	/**
	 * 获取视图句柄
	 * 
	 * @return
	 */
	public long getViewHandle() {
		return viewHandle.get();
	}

	/**
	 * 返回主题是否加载完成
	 * 
	 * @return
	 */
	public boolean themeIsLoadCompleted() {
		return themeLoaded.get();
	}
	
	/**
	 * 获取FMSearchAnalyser 数据库句柄
	 * 
	 * @return
	 */
	public long getDBHandle() {
		// Any failure to open the analyser for currentMapPath is logged and yields handle 0.
		try {
			return FMSearchAnalyser.getFMSearchAnalyserByPath(currentMapPath).getDBHandle();
		} catch (FileNotFoundException e) {
			FMLog.le("FMMap#getDBHandle", e.getMessage());
			return 0;
		} catch (FMObjectException e) {
			FMLog.le("FMMap#getDBHandle", e.getMessage());
			return 0;
		}
	}
	
	/**
	 * 获取地图坐标范围
	 * @return
	 */
	public FMMapExtent getFMMapExtent() {
		return JniView.getMapExtent(getViewHandle());
	}
	
	public void setFullScreen() {
		JniView.fullScreen(getViewHandle());
	}
	
	/**
	 * 屏幕坐标转化为地图坐标
	 * 
	 * @param groupId
	 * @param sCoord
	 * @return
	 */
	public FMMapCoord toFMMapCoord(int groupId, FMScreenCoord sCoord) {
		return JniView.toFMMapCoord(getViewHandle(), groupId, sCoord);
	}
	
	/**
	 * 将地图坐标转化为屏幕坐标
	 * 
	 * @param groupId
	 * @param zType
	 * @param geo
	 * @return
	 */
	public FMScreenCoord toFMScreenCoord(int groupId, FMMapCoordZType zType, FMMapCoord geo) {
		return JniView.toFMScreenCoord(getViewHandle(), groupId, zType.getType(), geo);
	}
	
	/**
	 * 按指定z值将地图坐标转化为屏幕坐标
	 * 
	 * @param groupId
	 * @param zValue
	 * @param geo
	 * @return
	 */
	public FMScreenCoord toFMScreenCoord(int groupId, double zValue, FMMapCoord geo) {
		return JniView.toFMScreenCoordByZValue(getViewHandle(), groupId, zValue, geo);
	}
	
	/**
	 * 获取FMMapCoordZType转化的zValue值
	 * 
	 * @param zType
	 * @return
	 */
	public static double getZValueByZType(FMMapCoordZType zType) {
		return JniView.getZValue(zType.getType());
	}
	
	/**
	 * 设置地图的缩放范围
	 * 
	 * @param minScale
	 * @param maxScale
	 */
	public void setMapScaleRange(float minScale, float maxScale) {
		JniScene.setSceneScaleRange(getViewHandle(), minScale, maxScale);
	}
	
	private float[] scaleRangeBuffer = new float[2];
	/**
	 * 获取地图的缩放范围
	 * 
	 * @return
	 */
	public float[] getMapScaleRange() {
		return JniScene.getSceneScaleRange(getViewHandle(), scaleRangeBuffer);
	}
	
	/**
	 * 获取当前地图状态 + 地图ID
	 * 
	 * @return
	 */
	public FMMapStatus getCurrentMapStatues() {
		// The native status is completed with currentMapId so it can be saved with saveMapStatus.
		FMMapStatus status = JniScene.getFMMapStatues(getViewHandle());
		status.mapId = currentMapId;
		return status;
	}
	
	public void clearMapView() {
		
		// The host view is cleared at once; the native clear is queued and dropped if the map is
		// not loaded.
		mapView.clearView();
		batchExecuteInGLThread(new Runnable() {
			
			@Override
			public void run() {
				FMLog.li("FMMap-clearMapView-0");
				JniView.clearMap(getViewHandle());
				FMLog.li("FMMap-clearMapView-1");
				updateMap();
			}
		});
	}
	
	/**
	 * 外部手势分发
	 * 
	 * @param g
	 * @param obj
	 * @param e1
	 * @param e2
	 * @param distanceX
	 * @param distanceY
	 * @param velocityX
	 * @param velocityY
	 */
	public boolean dispatchGesture(FMGesture g, Object obj,
			MotionEvent e1, MotionEvent e2,
			float distanceX, float distanceY,
			float velocityX, float velocityY) {
		// obj must be an FMNode. Its group id comes from the subclass matching its node type, and
		// any other type leaves gid 0; type 2L is read as a dynamic marker.
		FMNode node = (FMNode) obj;
		
		//获取GroupId and layerHandle
		int gid = 0;
		long type = node.getFMNodeType();
		long layerHandle = node.getLayerHandle();
		if(type == FMNodeType.FMNODE_FACILITY) {
			gid = ((FMFacility) node).getGroupId();
		}else if(type == FMNodeType.FMNODE_MODEL) {
			gid = ((FMModel) node).getGroupId();
		}else if(type == FMNodeType.FMNODE_IMAGE) {
			gid = ((FMImageMarker) node).getGroupId();
		}else if(type == FMNodeType.FMNODE_LOCATION) {
			gid = ((FMLocationMarker) node).getGroupId();
		}else if(type == FMNodeType.FMNODE_TEXT) {
			gid = ((FMTextMarker) node).getGroupId();
		}else if(type == FMNodeType.FMNODE_EXTERNALMODEL) {
			gid = ((FMExternalModel) node).getGroupId();
		}else if(type == FMNodeType.FMNODE_POLYGON) {
			gid = ((FMPolygonMarker) node).getGroupId();
		}else if(type == 2L) {
			gid = ((FMDynamicMarker) node).getGroupId();
		}
		
		//根据GroupId查找对应layer
		ArrayList<FMLayer> layers = layerProxy.getLayers(gid);
		if(layers == null) {
			return false;
		}
		//从后往前查找，后添加的Layer优先
		for(int i = layers.size() - 1; i >= 0; i--) {
			// Layers are scanned newest first; the first visible layer with a node listener whose
			// handle matches the node's decides the result, and none gives false.
			FMLayer layer = layers.get(i);
			//过滤不相关的Layer
			if(layer.getLayerHandle() == layerHandle) {
				if(!layer.isVisible() || layer.getOnFMNodeListener() == null) {
					continue;
				}
				return layer.onGesture(g, node, e1, e2, distanceX, distanceY, velocityX, velocityY);
			}
		}
		return false;
	}
	
	/**
	 * FMMap 点击事件监听
	 */
	public void setOnFMMapClickListener(OnFMMapClickListener pListener) {
		clickListener = pListener;
	}
	
	public OnFMMapClickListener getOnMapClickListener() {
		return clickListener;
	}
	
	/**
	 * FMMap 长按事件监听
	 */
	public void setOnFMMapLongPressListener(OnFMMapLongPressListener pListener) {
		longPressListener = pListener;
	}
	
	public OnFMMapLongPressListener getOnMapLongPressListener() {
		return longPressListener;
	}
	
	/**
	 * FMMap 地图更新事件监听
	 */
	public void setOnFMMapUpdateEvent(OnFMMapUpdateEvent pOnFMMapUpdateEvent) {
		mapUpdateListener = pOnFMMapUpdateEvent;
	}
	
	public OnFMMapUpdateEvent getOnMapUpdateEvent() {
		return mapUpdateListener;
	}
	
	/**
	 * FMMap 地图初始化回调监听
	 */
	public void setOnFMMapInitListener(OnFMMapInitListener pInitListener) {
		mapInitListener = pInitListener;
	}
	
	public OnFMMapInitListener getOnMapInitListener() {
		return mapInitListener;
	}
	
	/**
	 * FMMap 地图主题回调监听
	 */
	public void setOnFMMapThemeListener(OnFMMapThemeListener pThemeListener) {
		themeListener = pThemeListener;
	}
	
	public OnFMMapThemeListener getOnFMMapThemeListener() {
		return themeListener;
	}

	/**
	 * FMMap 指南针监听
	 */
	public void setOnFMCompassListener(OnFMCompassListener pOnFMCompassListener) {
		compassListener = pOnFMCompassListener;
	}
	
	public void setOnFMCameraChangedListener(OnFMCameraChangedListener pl) {
		cameraListener = pl;
	}
	
	public OnFMCameraChangedListener getOnFMCameraChangedListener() {
		return cameraListener;
	}
	
	public OnFMCompassListener getOnFMCompassListener() {
		return compassListener;
	}
	
	public void setOnFMMapChangeListener(OnFMMapChangeListener pListener) {
		mapChangeListener = pListener;
	}
	
	public OnFMMapChangeListener getOnFMMapChangedListener() {
		return mapChangeListener;
	}
	
	public void registerMapUpdateEvent(OnFMMapUpdateEvent pOnFMMapUpdateEvent) {
		// The same listener instance is never added twice; a second registration is logged and
		// ignored.
		if(updateEvents.contains(pOnFMMapUpdateEvent)) {
			FMLog.le("registerMapUpdateEvent", "register twice...");
			return;
		}
		updateEvents.add(pOnFMMapUpdateEvent);
	}
	
	public void removeMapUpdateEvent(OnFMMapUpdateEvent pOnFMMapUpdateEvent) {
		updateEvents.remove(pOnFMMapUpdateEvent);
	}

	/**
	 * 保存地图状态
	 * 
	 * @param pStatus
	 * @see {@link FMMapStatus}
	 */
	public void saveMapStatus(FMMapStatus pStatus) {
		// Stored as JSON in the private fm_status preferences under the status's map id; apply
		// updates memory at once and writes to disk later, so an immediate readMapStatus already
		// sees it.
		Map<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("MAPID", pStatus.getMapId());
		hashMap.put("ROTATE", pStatus.getRotateAngle());
		hashMap.put("TILT", pStatus.getTiltAngle());
		hashMap.put("ZOOM", pStatus.getZoomLevel());
		JSONObject jsonObj = new JSONObject(hashMap); 
		
		SharedPreferences sp = mapView.getContext().getSharedPreferences("fm_status", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString(pStatus.getMapId(), jsonObj.toString());
		edit.apply();
	}
	
	/**
	 * 读取当前地图的地图状态
	 * 
	 * @see {@link FMMapStatus}
	 */
	public FMMapStatus readMapStatus() {
		FMMapStatus mapStatus = null;
		
		// Keyed by the id derived from currentMapPath. ZOOM is read with getInt, which truncates a
		// stored 17.6 to 17. Returns null when nothing is stored; a JSON error after the object is
		// created returns it holding only the fields read so far.
		String key = FMMapHttpDataManager.getMapIdFromPath(currentMapPath);
		SharedPreferences sp = mapView.getContext().getSharedPreferences("fm_status", Context.MODE_PRIVATE);
		String json = sp.getString(key, null);
		if(json != null) {
			try {
				JSONObject jsonObject = new JSONObject(json);
				
				mapStatus = new FMMapStatus();
				mapStatus.mapId = jsonObject.getString("MAPID");
				mapStatus.rotateAngle = (float) jsonObject.getDouble("ROTATE");//旋转角
				mapStatus.tiltAngle = (float) jsonObject.getDouble("TILT");//倾斜角
				mapStatus.zoomLevel = jsonObject.getInt("ZOOM");//地图级别
			} catch (JSONException e) {
				FMLog.le("FMMap#FMMapStatus", e.getMessage());
			}
		}
		return mapStatus;
	}
	
	/**
	 * 按地图状态设置地图
	 * 
	 * @param pStatus
	 */
	public void applyMapStatus(FMMapStatus pStatus) {
		//设置地图倾斜角度
		setTiltAngle(pStatus.getTiltAngle());
		//设置地图旋转角度
		setRotateAngle(pStatus.getRotateAngle());
		//设置地图缩放级别
		setZoomLevel(pStatus.zoomLevel, false);
	}
	
	/**
	 * 清除所有地图状态（旋转角、倾斜角、地图级别）
	 */
	public void clearAllMapStatus() {
		// Clears the status of every map, not just the current one.
		SharedPreferences sp = mapView.getContext().getSharedPreferences("fm_status", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.clear();
		edit.apply();
	}
	
	/**
	 * 将当前地图的旋转角度重置为北方向，即0度，有动画
	 */
	public void resetCompassToNorth() {
		// The angle is moved into the range nearest 0: 270 gives 0 - 270 = -270, below -180, so it
		// becomes -90 and animates -90 to 0; 90 stays 90 and animates 90 to 0.
		float angle = getCurrentMapStatues().rotateAngle;
		float endValue = 0;
		//选择较短的旋转方向
		if(endValue - angle >  180) {
			angle = angle + 360;
		} else if(endValue - angle < -180) {
			angle = angle - 360;
		}
		angle = angle % 360;
		//暂停正在执行的手势动画
		mapView.stopGestureAnimation();
		FMValueAnimation animation = animationFactory.getFMValueAnimation("anim_fm_compass");
		if(animation != null) {
			animation.stop();
			animationFactory.destroyFMValueAnimation(animation.getName());
		}
		animation = animationFactory.createFMValueAnimation("anim_fm_compass");
		animation.setInterpolator(new FMLinearInterpolator());
		animation.setDuration(800);
		animation.setOnFMAnimationListener(new FMAnimation.OnFMAnimationListener() {
			@Override
			public void updateAnimationFrame(String pName, Object pLastValue, Object pCurrentValue) {
				Double aD = (Double) pCurrentValue;
				// Each frame queues a separate setRotateAngle on the GL thread, which converts the
				// degree value to radians.
				setRotateAngle(aD.floatValue());
			}
			@Override
			public void beforeAnimation(String pName) {}
			@Override
			public void afterAnimation(String pName) {}
		});
		animation.ofDouble(angle, 0).start();
	}
	
	/**
	 * 重置地图状态
	 * 
	 */
	void resetMapState() {
		// Does nothing while viewHandle is 0. Otherwise it restores defaults for label field,
		// floor display, view and render mode, and re-enables tilt.
		if(getViewHandle() == 0) {
			return;
		}
		
		//如果有背景图片，释放背景图片资源
		if(backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
			backgroundBitmap.recycle();
			backgroundBitmap = null;
		}
		
		labelField = FMLableField.NAME;
		displayGroupIds = null;
		focusIndex = -1;
		focusGroupId = -1;
		groupsSpace = -1;
		groupAlphas = null;
		viewMode = FMViewMode.FMVIEW_MODE_3D;
		renderMode = FMRenderMode.RENDER_MODE_NORMAL;
		
		mapView.getFMMapGestureEnableController().setEnableMapTilt(true);
		
		// Layers and groups are cleared too, not only the camera-related settings.
		layerProxy.clearAll();
		groupProxy.clear();
	}
	
	private float[] zoomRangeBuffer = new float[2];
	private float[] rulerRatioRangeBuffer = new float[2];
	
	//主题目录
	private void setThemeDirectory(String pThemePath) {
		// Applies the path to the current native theme adapter on the calling thread.
		JniView.setThemeDirectory(themeAdapter.get(), pThemePath);
	}
	
  /**
   * Runs as a field initializer before the constructor body, passing this while the proxies and GL
   * view are unset. It returns null when the observable cannot be built, which turns every notify,
   * register and unregister method below into a no-op.
   */
  Object createComponentObservable() {
	  try {
			Class<?> clazz = Class.forName("com.norbetor.android.widget.FMComponentObservable");
			Constructor<?> constructor = clazz.getDeclaredConstructor(new Class[]{FMMap.class});
			constructor.setAccessible(true);
			return constructor.newInstance(new Object[]{this});
		} catch(Exception e) {
			return null;
		}
  }
  
  void notifyViewModeChanged() {
	  notifyComponentObservers("notifyObserversViewMode");
  }
  
  void notifyFloorSwitched() {
	  notifyComponentObservers("notifyObserversSwitchFloor");
  }
  
  /**
   * The named no-argument method is looked up by reflection on each call, and any failure is
   * swallowed silently.
   */
  void notifyComponentObservers(String pMethodName) {
	  if(componentObserver == null) {
		  return;
	  }
	  try {
		  Class<?> clazz = Class.forName("com.norbetor.android.widget.FMComponentObservable");
			Method method = clazz.getDeclaredMethod(pMethodName);
			method.setAccessible(true);
			method.invoke(componentObserver);
	  } catch(Exception e) {
		  
	  }
  }
  
  void registerComponentObserver(View pComponentObserver) {
	  if(componentObserver == null) {
		  return;
	  }
	  try {
		  Class<?> clazz = Class.forName("com.norbetor.android.widget.FMComponentObservable");
			Method method = clazz.getDeclaredMethod("registerComponentObserver", new Class[]{View.class});
			method.setAccessible(true);
			method.invoke(componentObserver, pComponentObserver);
	  } catch(Exception e) {
		  
	  }
  }
  
  void unregisterComponentObserver() {
	  if(componentObserver == null) {
		  return;
	  }
	  try {
		  Class<?> clazz = Class.forName("com.norbetor.android.widget.FMComponentObservable");
			// Unlike the other observer calls, this uses getMethod, which finds only public
			// methods, including inherited ones.
			Method method = clazz.getMethod("unRegisterObservers");
			method.setAccessible(true);
			method.invoke(componentObserver);
	  } catch(Exception e) {
		  
	  }
  }
	
	/**
	 * Logs the SDK key, SHA1 value and package name so they can be compared with the values
	 * registered for the key.
	 */
	private void showAuthenticationError() {
		StringBuilder sb = new StringBuilder();
		sb.append("Authentication Error");
		sb.append("\n=============================================");
		sb.append("\n----------------- 鉴权错误信息 ------------");
		sb.append("\nkey: " + FMMapSDK.getSDKKey());
		sb.append("\nsha1: " + FMMapSDK.getSha1Value());
		sb.append("\npackageName: " + FMMapSDK.getPackageName());
		sb.append("\n请仔细核查 SHA1、packageName、key与控制台填写信息是否对应");
		sb.append("\n=============================================");
	    FMLog.le("FMMapSDK", sb.toString());
	}
	
	/**
	 * 设置渲染模式
	 * 
	 * @param rm 渲染模式 
	 */
	public void setRenderMode(FMRenderMode rm) {
		// The mode is stored first, then applied to the scene handle on the calling thread; before
		// load that handle is 0.
		this.renderMode = rm;
		JniView.setRenderMode(sceneHandle.get(), rm.getMode());
		updateMap();
	}
	
	/**
	 * 获取当前渲染模式
	 */
	public FMRenderMode getRenderMode() {
		return renderMode;
	}
	
	/**
	 * 添加闪烁的模型，记录其原颜色与新颜色
	 */
	protected ConcurrentHashMap<String, FMModel> addFlashModel(FMModel model, int oldColor, int newColor) {
		// A model with an FID already in the map replaces the earlier entry, and its Bundle is
		// overwritten with the new colours.
		if(flashModels == null) {
			flashModels = new ConcurrentHashMap<String, FMModel>();
		}
		Bundle bundle = new Bundle();
		bundle.putInt("oldColor", oldColor);
		bundle.putInt("newColor", newColor);
		model.setBundle(bundle);
		flashModels.put(model.getFID(), model);
		return flashModels;
	}
	
	/**
	 * 移除闪烁的模型，并恢复其原颜色
	 */
	protected ConcurrentHashMap<String, FMModel> removeFlashModel(FMModel model) {
		if(flashModels == null) {
			FMLog.le("FMModel flash ERROR", "No flashing FMModel now");
			return null;
		}
		// The original colour comes from the Bundle of the model stored under that FID, not from
		// the model passed in; an FID not in the map is ignored.
		if(flashModels.containsKey(model.getFID()) && flashModels != null) {
			model.setColor(flashModels.get(model.getFID()).getBundle().getInt("oldColor"));
			flashModels.remove(model.getFID());
		}
		return flashModels;
	}
	
	/**
	 * 更新罗盘的位置
	 */
	void updateCompassPosition() {
		if(mCompass != null && mCompass.handle != 0) {
			// Places the compass near the top-left corner: with density 2 and a compass 40 wide,
			// cx = 40 + 32 = 72, passed as 36 after dividing by density. An empty size array
			// leaves it where it is.
			int[] compassSize = JniView.getCompassSize(viewHandle.get(), mCompass.handle);
			if(compassSize.length == 0) {
				return;
			}
			int padding = 32;
			int cx = (int) (compassSize[0] * FMDevice.getDeviceDensity() / 2 + padding);
			int cy = (int) (compassSize[1] * FMDevice.getDeviceDensity() / 2 + padding);
			JniView.setCompassPosition(mCompass.handle, cx / FMDevice.getDeviceDensity(), cy / FMDevice.getDeviceDensity());
		}
	}
	
	/**
	 * 截图，返回截图文件的保存路径
	 * 
	 * @return
	 */
	public synchronized String screenShot() {
		// Only one request can be pending: while printOptionEnable is true, the call logs and
		// returns null.
		if(printOptionEnable) {
			FMLog.le("FMMap screenShot ERROR", "正在截图，截图速度过快");
			return null;
		}
		// Files go to SurfaceScreenShot under the SDK cache directory, named mapId_millis.png;
		// this method does not write the file, it records the path, sets the flag and requests a
		// frame, returning the path at once.
		String fileName = getCurrentMapId() + "_" + System.currentTimeMillis() + ".png";
		File dir = new File(FMMapSDK.getCacheDirectory() + File.separator + "SurfaceScreenShot");
		if(!dir.exists()) {
			dir.mkdirs();
		}
		screenPath = new File(dir, fileName).getAbsolutePath();
		printOptionEnable = true;
		updateMap();
		return screenPath;
	}
	
	public void setTiltRange(float min, float max) {
		JniView.setTiltRange(getViewHandle(), min, max);
	}
	
	public FMMapGestureEnableController getFMMapGestureEnableController() {
		return mapView.getFMMapGestureEnableController();
	}
	
	public void stopGestureAnimation() {
		mapView.stopGestureAnimation();
	}
	
	/**
	 * addLayer and removeLayer only log a warning; layers are managed through getFMLayerProxy
	 * instead.
	 */
	public void addLayer(FMLayer layer) {
		FMLog.lw("FMMap addLayer deprecated", "这个方法不再推荐使用");
	}
	
	public void removeLayer(FMLayer layer) {
		FMLog.lw("FMMap addLayer deprecated", "这个方法不再推荐使用");
	}
	
	/**
	 * Message codes for messageHandler; they are public so code outside this class can post them
	 * to the handler it is given.
	 */
	public static final int NEED_UPDATE_MAP = 100001;
	public static final int DOWNLOAD_MAP_SUCCESS = 100002;
	public static final int DOWNLOAD_THEME_SUCCESS = 100003;
	public static final int LOAD_THEME_SUCCESS = 100004;
	public static final int LOAD_MAP_SUCCESS = 100005;
	public static final int MAP_FAILURE = 100006;
	public static final int THEME_FAILURE = 100007;
	public static final int SWITCH_FLOOR = 100008;
	public static final int MAP_CHANGE = 100009;
	public static final int UPDATE_EVENT = 100010;
	//地图加载数据回调
	@SuppressLint("HandlerLeak")
	Handler messageHandler = new Handler() {
		// A Handler built with the no-argument constructor binds to the Looper of the thread that
		// constructs FMMap, so every listener callback below runs on that thread.
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case NEED_UPDATE_MAP:
				Bundle bundle = msg.getData();
				String mapId = bundle.getString("MAP_ID");
				if(mapInitListener != null){
					boolean needNotify = bundle.getBoolean("MAP_NEED_NOTIFY");
					boolean needUpgrade = bundle.getBoolean("MAP_NEED_UPGRADE");
					
					// When an init listener exists and the bundle asks both to notify and to
					// upgrade, only onUpgrade is called and the map is not opened; the app must
					// call upgrade or open the map itself. Otherwise the local file for MAP_ID is
					// opened.
					if(needNotify && needUpgrade) {
						FMMapUpgradeInfo mapInfo = new FMMapUpgradeInfo();
						mapInfo.mapId = mapId;
						mapInfo.version = bundle.getInt("MAP_VERSION");
						FMLog.li("handler_NeedUpgrade");
						mapInitListener.onUpgrade(mapInfo);
						//截断地图加载、仅回调升级提示
						return;
					}
				}
				String localPath = FMMapHttpDataManager.getFMMapFilePath(mapId);
				openMapFile(localPath);
				break;
			case DOWNLOAD_MAP_SUCCESS:
				//地图数据下载成功
				String mapPath = (String) msg.obj;
				FMLog.li("handler_1");
				openMapFile(mapPath);
				break;
			case DOWNLOAD_THEME_SUCCESS:
				//主题资源已准备完毕(current theme file path)
				String theme = (String) msg.obj;
				// Records the downloaded theme and flags it ready; the native load happens later
				// in loadTheme, and themeListener is told only from LOAD_THEME_SUCCESS or
				// THEME_FAILURE.
				currentThemePath = theme;
				currentThemeId = themeIdFromPath(theme);
				themeReady.set(true);
				updateMap();
				break;
			case LOAD_THEME_SUCCESS:
				//回调主题加载完成
				String th = (String) msg.obj;
				currentThemePath = th;
				currentThemeId = themeIdFromPath(th);
				if(themeListener != null) {
					themeListener.onSuccess(th);
				}
				//调用FMCollectManager，获取设备信息。
				FMCollectManager.collectDeviceInfo(mapView.getContext(), getRender().gl_renderer);
				break;
			case LOAD_MAP_SUCCESS:
				String fmPath = (String) msg.obj;
				
				//显示默认罗盘
				showCompass();
				//加载地图结束
				if(mapInitListener != null) {
					mapInitListener.onMapInitSuccess(fmPath);
				}
				
				//未指定主题时加载默认主题
				if(currentThemeId == null || currentThemePath == null) {
					currentThemeId = FMMapSDK.DEFAULT_THEME;
					currentThemePath = FMThemeHttpDataManager.getFMThemeFilePath(currentThemeId);
					themeReady.set(true);
					updateMap();
				}
				break;
			case MAP_FAILURE:
				String message = (String) msg.obj;
				int arg1 = msg.arg1;
				// These three codes additionally log the authentication details before the failure
				// is logged and reported to the init listener.
				if(arg1 == 2062 || arg1 == 2065 || arg1 == 2069) {
					showAuthenticationError();
				}
				FMLog.le("地图加载失败", FMErrorMsg.getErrorMsg(arg1));
				if(mapInitListener != null) {
					mapInitListener.onMapInitFailure(message, arg1);
				}
				break;
			case THEME_FAILURE:
				int errorCode = msg.arg1;
				String path = (String) msg.obj;
				FMLog.le("主题加载失败", FMErrorMsg.getErrorMsg(errorCode));
				if(themeListener != null) {
					themeListener.onFailure(path, errorCode);
				}
				break;
			case SWITCH_FLOOR:
				//多层切换完毕
				OnFMSwitchGroupListener switchListener = (OnFMSwitchGroupListener) msg.obj;
				// Ends every non-animated floor switch: observers notified, camera info refreshed,
				// switchingGroup cleared, then the listener carried in obj, which may be null, is
				// called.
				notifyFloorSwitched();
				JniView.updateCameraInfo(getViewHandle());
				switchingGroup = false;
				if(switchListener != null) {
					switchListener.afterGroupChanged();
				}
				break;
			case MAP_CHANGE:
				if(mapChangeListener != null) {
					mapChangeListener.onMapChange(FMMap.this);
				}
				break;
			case UPDATE_EVENT:
				if(mapUpdateListener != null) {
					int type = msg.arg1;
					mapUpdateListener.onMapUpdate(type);
				}
				// The single listener gets the update first; the registered list is copied first,
				// so a listener may remove itself during dispatch.
				for(OnFMMapUpdateEvent event : new ArrayList<OnFMMapUpdateEvent>(updateEvents)) {
					event.onMapUpdate(msg.arg1);
				}
				break;
			}
		}
	};
}
