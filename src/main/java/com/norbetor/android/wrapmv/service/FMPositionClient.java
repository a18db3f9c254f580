/*
 * Exchanges map positions with a TCP server over two sockets: one sends queued local positions and
 * the other polls the positions of monitored MAC addresses. start() builds a bounded FIFO queue
 * and runs two loops on the shared executor. putToUploadPool enqueues a position, and
 * FMUploadThread writes at most one as JSON every UPLOAD_RATE ms. FMReceiveThread adds the local
 * MAC, sends a type-2 request for each monitored MAC in turn every ACQUIRE_RATE ms, and parses the
 * replies. Parsed replies go through mHandler, which notifies listeners and stores the latest
 * coordinate for each MAC for getPosition. stop() clears mRunning and closes both sockets.
 */
package com.norbetor.android.wrapmv.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.Pools;

import com.norbetor.android.data.FMExecutorServiceManager;
import com.norbetor.android.map.geometry.FMTotalMapCoord;
import com.norbetor.android.utils.FMLog;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 位置上传的工具类
 */
class FMPositionClient {

	/**
	 * Used only by the receive loop, when it must look up the local MAC over HTTP.
	 */
	private Context mContext;

	private ExecutorService mExecutorService = null;

	private static final String TAG = "FMPositionClient#";

	private static final int TIMEOUT = 10000;

	/**
	 * Each loop owns one socket; after an I/O failure the field is set to null, so the loop's next
	 * task reconnects.
	 */
	private Socket mSocketUpload = null;
	private Socket mSocketReceive = null;
	private final Object mSocketLock = new Object();
	/**
	 * Volatile so that both executor loops see stop() and connection failures.
	 */
	private volatile boolean mRunning = false;
	/** Data from the receive socket not yet read as a whole reply. */
	private final StringBuilder mReceived = new StringBuilder();
	private Gson mGson;
	
	/**
	 * Supplies host, port, queue size and both rates; start(Context, configuration) replaces it
	 * for later starts as well.
	 */
	private FMCallServiceConfiguration mConfiguration = new FMCallServiceConfiguration();
	private CustomSynchronizedPool<FMWrappedUploadPosition> mUploadPool;
	/**
	 * mMacLock guards the monitored list and mLock guards the position map; both places that take
	 * both locks take mMacLock first.
	 */
	private final Object mMacLock = new Object();
	private ArrayList<String> mMonitoredMAList = new ArrayList<String>(2);
	/**
	 * Keys are the monitored MACs; a value stays null until the first reply for that MAC arrives.
	 */
	private HashMap<String, FMTotalMapCoord> mGetPositionHashMap = new HashMap<String, FMTotalMapCoord>(2);
	private final Object mLock = new Object();
	private ArrayList<OnFMReceivePositionInCallServiceListener> mListenerCollection = new  ArrayList<OnFMReceivePositionInCallServiceListener>(2);

	
	FMPositionClient() {
		mExecutorService = FMExecutorServiceManager.getFMExecutorServiceManager()
				.getExecutorService();
		mGson = new Gson();
	}

	/**
	 * Listeners run on the handler's thread, the most recently registered first.
	 */
	public void registerOnFMReceivePositionInCallServiceListener(OnFMReceivePositionInCallServiceListener pListener) {
		mListenerCollection.add(pListener);
	}
	
	public void unregisterOnFMReceivePositionInCallServiceListener(OnFMReceivePositionInCallServiceListener pListener) {
		mListenerCollection.remove(pListener);
	}
	
	/**
	 * Empty input throws NullPointerException; a MAC that is already monitored is logged and
	 * ignored.
	 */
	public void addMonitoredMacAddress(String pMacAddress) {
		if (pMacAddress == null || "".equals(pMacAddress)) {
			throw new NullPointerException("pMacAddresses is invalid...");
		}
		synchronized (mMacLock) {
			if (mMonitoredMAList.contains(pMacAddress)) {
				FMLog.le(TAG+"addMonitoredMacAddress", "a mac address can't be monitored twice...");
				return;
			}
			mMonitoredMAList.add(pMacAddress);
			synchronized (mLock) {
				mGetPositionHashMap.put(pMacAddress, null);
			}
		}
	}
	
	/**
	 * Returns true without waiting for a connection; if a loop cannot connect, it clears mRunning,
	 * which also ends the other loop.
	 */
	public boolean start(Context pContext) {
		mContext = pContext;
		if (mUploadPool != null) {
			mUploadPool.clear();
		}
		mUploadPool = new CustomSynchronizedPool<FMWrappedUploadPosition>(mConfiguration.POOL_SIZE);
		mRunning = true;
		mExecutorService.execute(new FMUploadThread());
		mExecutorService.execute(new FMReceiveThread());
		return true;	
	}
	
	public boolean start(Context pContext, FMCallServiceConfiguration configuration) {
		mContext = pContext;
		mConfiguration = configuration;
		if (mUploadPool != null) {
			mUploadPool.clear();
		}
		mUploadPool = new CustomSynchronizedPool<FMWrappedUploadPosition>(mConfiguration.POOL_SIZE);
		mRunning = true;	
		mExecutorService.execute(new FMUploadThread());
		mExecutorService.execute(new FMReceiveThread());
		return true;	
	}
	
	/**
	 * The loops exit only after their current task and sleep finish.
	 */
	public void stop() {
		mRunning = false;
		disConnection(mSocketUpload);
		disConnection(mSocketReceive);
		if (mUploadPool != null) {
			mUploadPool.clear();
		}
	}

	/**
	 * Also forgets the monitored MACs, positions and listeners; the receive loop adds the local
	 * MAC again on the next start.
	 */
	public void destroy() {
		stop();
		mMonitoredMAList.clear();
		mGetPositionHashMap.clear();
		mListenerCollection.clear();
	}
	
	/**
	 * An unmonitored MAC fails before the running check, and null is returned until a reply for
	 * that MAC has arrived.
	 */
	public FMTotalMapCoord getPosition(String pMacAddress) {
		if (!mGetPositionHashMap.containsKey(pMacAddress)) {
			throw new IllegalArgumentException("the mac address is not in monitor...");
		}
		if (!mRunning) {
			throw new RuntimeException("the call server is not start...");
		}
		FMTotalMapCoord coord;
		synchronized (mLock) {
			coord = mGetPositionHashMap.get(pMacAddress);
		}
		return coord;
	}
	
	private class FMUploadThread implements  Runnable{
		@Override
		public void run() {
			mSocketUpload = newSocket();
			if (mSocketUpload == null) {
				mRunning = false;
				return;
			}
			while (mRunning) {
				// acquire() gives null when the queue is empty, and that is ignored, so at most
				// one position is sent per UPLOAD_RATE; with 1000 ms, five queued positions take
				// about five seconds.
				handleUploadTask(mUploadPool.acquire());
				try {
					// An interrupt is only logged; the loop keeps going while mRunning is true.
					Thread.sleep(mConfiguration.UPLOAD_RATE);
				} catch (InterruptedException e) {
					FMLog.le(TAG+"FMUploadThread", e.getMessage());
				}
			}
		}
	}

	private class FMReceiveThread implements Runnable {
		@Override
		public void run() {
			int i = 0;
			mSocketReceive = newSocket();
			if (mSocketReceive == null) {
				mRunning = false;
				return;
			}
			// Uses the cached MAC if there is one; otherwise it does a blocking HTTP lookup on
			// this executor thread.
			String localMac = FMMacService.instance().getMacAddressCache();
			if ("".equals(localMac)) {
				localMac = FMMacService.instance().getMacAddress(mContext);
			}
			synchronized (mMacLock) {
				if (!mMonitoredMAList.contains(localMac)) {
					mMonitoredMAList.add(localMac);
					synchronized (mLock) {
						mGetPositionHashMap.put(localMac, null);
					}
				}
			}
			// One request object is reused, and only its mac_address changes between polls.
			FMWrapReceiveParam receiveParam = new FMWrapReceiveParam();
			while (mRunning) {
				// poll the monitored mac addresses in turn
				synchronized (mMacLock) {
					// Round-robin through the list: with three MACs, i goes 0, 1, 2, 0. The bound
					// is checked on each pass because MACs may be added meanwhile.
					if (i > mMonitoredMAList.size() - 1) {
						i = 0;
					}
					receiveParam.mac_address = mMonitoredMAList.get(i);
					i++;
				}
				handleReceiveTask(receiveParam);
				try {
					Thread.sleep(mConfiguration.ACQUIRE_RATE);
				} catch (InterruptedException e) {
					FMLog.le(TAG+"FMReceiveThread", e.getMessage());
				}
			}
		}
	}
	
	/**
	 * Coordinates are sent as text; when the queue is full release() returns false and the
	 * position is dropped.
	 */
	public void putToUploadPool(String macAddress, FMTotalMapCoord pTotalMapCoord) {
		FMWrappedUploadPosition position = new FMWrappedUploadPosition();
		position.mac_address = macAddress;
		position.mapId = pTotalMapCoord.getMapId();
		position.groupId = pTotalMapCoord.getGroupId();
		position.posX = String.valueOf(pTotalMapCoord.getMapCoord().x);
		position.posY = String.valueOf(pTotalMapCoord.getMapCoord().y);
		mUploadPool.release(position);
		pTotalMapCoord = null;
	}

	public boolean isRunning() {
		return mRunning;
	}

	/**
	 * Disables Nagle's algorithm so each small JSON message goes out at once, and sets linger 0 so
	 * close resets the connection immediately. Connecting waits at most TIMEOUT ms. mSocketLock
	 * keeps the two loops from opening and closing sockets at the same time.
	 */
	private Socket newSocket() {
		synchronized (mSocketLock) {
			Socket socket = new Socket();
			try {
				socket.setTcpNoDelay(true);
				socket.setSoLinger(true, 0);
				socket.setReuseAddress(true);
				socket.connect(new InetSocketAddress(mConfiguration.SERVER_HOST, mConfiguration.SERVER_PORT), TIMEOUT);

			} catch (IOException e) {
				FMLog.le("socket", e.getMessage());
			} 
			// After a failed connect the socket is not connected, so null is returned and callers
			// treat that as offline.
			if (!isConnection(socket)) {
				FMLog.le("socket", "open socket failure...");
				socket = null;
			} else {

				FMLog.e("socket", "open socket success...");
			}
			return socket;
		}
	}

	private boolean isConnection(Socket s) {
		return s != null && s.isBound() && s.isConnected() && !s.isClosed();
	}

	/**
	 * Does nothing for null or closed sockets; callers clear their own field afterwards.
	 */
	private void disConnection(Socket s) {
		synchronized (mSocketLock) {
			if (s == null) {
				return;
			}
			if (!s.isClosed()) {
				try {
					s.getInputStream().close();
					s.getOutputStream().close();
					s.close();
					s = null;
					FMLog.e("disConnection","close socket");
				} catch (IOException e) {
					FMLog.e("disConnection", e.getMessage());
				}
			}
		}
	}
	
	private void handleUploadTask(FMWrappedUploadPosition pWrappedUploadPosition) {
		if (pWrappedUploadPosition == null) {
			return;
		}
		try {
			// Reconnects lazily after an earlier failure, but only while running.
			if (mSocketUpload == null && mRunning) {
				mSocketUpload = newSocket();
			}
			if (mSocketUpload == null) {
				return;
			}
			String json = mGson.toJson(pWrappedUploadPosition);
			OutputStream out = mSocketUpload.getOutputStream();
			// Gson writes the declared fields by name, for example
			// {"type":1,"groupId":...,"mac_address":...}, with no delimiter between messages.
			out.write((json).getBytes());
			out.flush();
			FMLog.i(TAG+"handleUploadTask", json);
		} catch (IOException e) {
			FMLog.e(TAG+"handleUploadTask", e.getMessage());
			disConnection(mSocketUpload);
			mSocketUpload = null;
		}
	}
	
	private void handleReceiveTask(FMWrapReceiveParam pReceiveParam) {
		try {
			if (mSocketReceive == null && mRunning) {
				mSocketReceive = newSocket();
			}
			if (mSocketReceive == null) {
				return;
			}
			String json = mGson.toJson(pReceiveParam);
			OutputStream out = mSocketReceive.getOutputStream();
			out.write((json).getBytes());
			out.flush();
			
			InputStream inputStream = mSocketReceive.getInputStream();
			// Reads only what is already buffered and does not wait, so a reply that arrives late
			// is picked up after a later request.
			int available = inputStream.available();
			if (available > 0) {
				byte[] buffer = new byte[available];
				int read = inputStream.read(buffer, 0, available);
				// Replies may come in pieces or several together: what is read is kept, and each
				// whole {...} reply in it is taken out and read in turn.
				mReceived.append(new String(buffer, 0, read));
				int end;
				// Each reply is cut at the first '}', so replies must be flat objects. For
				// example, "{a}{b" gives "{a}" now and keeps "{b" for the next call.
				while ((end = mReceived.indexOf("}")) >= 0) {
					try {
						String data = mReceived.substring(0, end + 1);
						mReceived.delete(0, end + 1);
						FMLog.le(TAG+"handleReceiveTask data", "data: " + data);
						// The piece is removed before parsing, so a malformed piece is logged and
						// dropped and does not block later replies.
						JSONObject object = new JSONObject(data);
						FMWrappedUploadPosition wrappedUploadPosition = new FMWrappedUploadPosition();
						wrappedUploadPosition.mac_address = object.getString("mac_address");
						wrappedUploadPosition.posX = object.getString("posX");
						wrappedUploadPosition.posY = object.getString("posY");
						wrappedUploadPosition.mapId = object.getString("mapId");
						// groupId and type must be integers, or the whole reply is dropped.
						wrappedUploadPosition.groupId = object.getInt("groupId");
						wrappedUploadPosition.type = object.getInt("type");
						
						// Moves the result to the handler's thread, where listeners and the map
						// are updated.
						Message message = mHandler.obtainMessage(0);
						message.obj = wrappedUploadPosition;
						mHandler.sendMessage(message);
						
					} catch (JSONException e) {
						FMLog.le(TAG+"handleReceiveTask", e.getMessage());
					}
				}
				buffer = null;
			} else {
				FMLog.le(TAG+"handleReceiveTask", "no data...!");
			}
			
			
			
		} catch (IOException e) {
			FMLog.e(TAG+"handleReceiveTask", e.getMessage());
			disConnection(mSocketReceive);
			mSocketReceive = null;
		}
		
	}

	/**
	 * A Handler built with no arguments attaches to the Looper of the thread that creates this
	 * client, so that thread must have one.
	 */
	private Handler mHandler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			FMWrappedUploadPosition object = (FMWrappedUploadPosition) msg.obj;
			if (object != null) {
				// posX and posY must parse as doubles.
				double x = Double.parseDouble(object.posX);
				double y = Double.parseDouble(object.posY);
				FMTotalMapCoord coordinate = new FMTotalMapCoord(x, y);
				coordinate.setGroupId(object.groupId);
				coordinate.setMapId(object.mapId);
				// Walking backwards lets a listener unregister itself during the callback without
				// skipping another listener.
				for (int i = mListenerCollection.size() - 1; i >= 0; i--) {
					OnFMReceivePositionInCallServiceListener listener = mListenerCollection.get(i);
					listener.onReceivePositionInCallService(object.mac_address, coordinate);
				}
				
				// Stores the position under the reply's MAC even if that MAC was not requested,
				// but nothing is stored once destroy() has emptied the map.
				if (mGetPositionHashMap.size() != 0) {
					synchronized (mLock) {
						mGetPositionHashMap.put(object.mac_address, coordinate);
					}
				}
			}
		}
	};
	
	/**
	 * Request body for the server; type 2 marks a position query.
	 */
	private static class FMWrapReceiveParam {
		private int type = 2;
		private String mac_address;
	}
	
	/**
	 * Type 1 marks an upload; the same shape holds parsed replies, whose type comes from the
	 * server.
	 */
	private static class FMWrappedUploadPosition {
		private int type = 1;
		private int groupId;
		private String mac_address;
		private String mapId;
		private String posX;
		private String posY;
	}
	

	/**
	 * Used as a bounded FIFO queue rather than an object pool: release appends to the end and
	 * acquire takes the oldest entry.
	 */
	private static class CustomSynchronizedPool<T> implements
			Pools.Pool<T> {
		private final ArrayList<T> mPool;
		private final int mMaxPoolSize;
		private final Object mLock = new Object();

		CustomSynchronizedPool(int maxPoolSize) {
			// Size zero or less throws, so start() fails unless POOL_SIZE is positive.
			if (maxPoolSize <= 0) {
				throw new IllegalArgumentException(
						"The max pool size must be > 0");
			}
			this.mMaxPoolSize = maxPoolSize;
			mPool = new ArrayList<T>(mMaxPoolSize);
		}

		@SuppressWarnings("unchecked")
		@Override
		public T acquire() {
			synchronized (mLock) {
				if (mPool.size() > 0) {
					return mPool.remove(0);
				}
			}
			return null;
		}

		@Override
		public boolean release(T instance) {
			// When the queue is full the instance is not added and false is returned.
			if (mPool.size() <= mMaxPoolSize) {
				synchronized (mLock) {
					mPool.add(instance);
				}
				return true;
			}
			return false;
		}
		
		@SuppressWarnings("unused")
		private boolean isInPool(T instance) {
			return mPool.contains(instance);
		}

		public void clear() {
			synchronized (mLock) {
				mPool.clear();
			}
		}
	}
	
}
