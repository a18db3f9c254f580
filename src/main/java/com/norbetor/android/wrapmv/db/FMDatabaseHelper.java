/*
 * One shared OrmLite helper over an SQLite file in the SDK cache directory. The constructor builds
 * that file from an SQL script in the assets the first time, which is why onCreate and onUpgrade
 * are left empty. The overridden database getters open the file directly and keep one read-write
 * handle and one read-only handle open for reuse. getDAO caches one Dao per entity class for the
 * DAO classes. close shuts the base helper and both handles.
 */
package com.norbetor.android.wrapmv.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.norbetor.android.FMMapSDK;
import com.norbetor.android.data.FMDataManager;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;

import java.io.File;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;

public class FMDatabaseHelper extends OrmLiteSqliteOpenHelper {
	
	private static final String DATABASE_NAME = "fm_mangrove.sqlite";
	private static final int DATABASE_VERSION = 1; 
	
	/**
	 * Keyed by simple class name, so two entity classes with the same simple name in different
	 * packages would share one entry.
	 */
	private HashMap<String, Dao> mDAOs = new HashMap<String, Dao>(1);
	
	private SQLiteDatabase mWritableDatabase;
	private SQLiteDatabase mReadableDatabase;
	
	public static FMDatabaseHelper mDatabaseHelper;
	
	/**
	 * The first call creates the helper with the SDK's application context; because the method is
	 * synchronized, only one instance is ever assigned.
	 */
	public static synchronized FMDatabaseHelper getDatabaseHelper(){
		if(mDatabaseHelper == null){
			synchronized(FMDatabaseHelper.class){
				mDatabaseHelper = new FMDatabaseHelper(FMMapSDK.getApplicationContext());
			}
		}
		return mDatabaseHelper;
	}
	
	FMDatabaseHelper(Context pApplicationContext){
		super(pApplicationContext, FMDataManager.getCacheDirectory() + DATABASE_NAME, null, DATABASE_VERSION);
		// 缓存目录中还没有数据库文件时，按assets中随附的表结构(fmd/fm_mangrove.sql)建库
		File file = new File(FMDataManager.getCacheDirectory() + DATABASE_NAME);
		if (!file.exists()) {
			SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
			// The script is split on ';' and blank pieces are skipped, so it must not contain ';'
			// inside a statement or string literal.
			for (String sql : new String(FMMapSDK.getFMResourceManager().readAssetsFile("fmd/fm_mangrove.sql")).split(";")) {
				if (sql.trim().length() > 0) {
					db.execSQL(sql);
				}
			}
			// Closing here leaves only the file, which the getters below then open through their
			// own handles.
			db.close();
		}
	}

	@Override
	public void onCreate(SQLiteDatabase pSQLiteDatabase, ConnectionSource pConnectionSource) {}

	@Override
	public void onUpgrade(SQLiteDatabase pSQLiteDatabase, ConnectionSource pConnectionSource, int pOldVersion, int pNewVersion) {}
	
	@Override
	public synchronized SQLiteDatabase getWritableDatabase() {
		// Opens the existing file directly without creating it, reusing the handle while it is open.
		// onCreate and onUpgrade therefore never build the schema; the constructor creates the file
		// from the shipped schema when it is missing.
		if (mWritableDatabase == null || !mWritableDatabase.isOpen()) {
			mWritableDatabase = SQLiteDatabase.openDatabase(FMDataManager.getCacheDirectory() + DATABASE_NAME, null, SQLiteDatabase.OPEN_READWRITE);
		}
		return mWritableDatabase;
	}
	
	public synchronized SQLiteDatabase getReadableDatabase() {
		// Read-only counterpart, which also reuses its handle while it is open.
		if (mReadableDatabase == null || !mReadableDatabase.isOpen()) {
			mReadableDatabase = SQLiteDatabase.openDatabase(FMDataManager.getCacheDirectory() + DATABASE_NAME, null, SQLiteDatabase.OPEN_READONLY);
		}
		return mReadableDatabase;
	}
	
	public synchronized Dao getDAO(Class pEntityClass) throws SQLException {
		Dao dao;
		String className = pEntityClass.getSimpleName();

		// The first request for a class creates its Dao through OrmLite's getDao; later requests
		// return the same object.
		if (mDAOs.containsKey(className)) {
			dao = mDAOs.get(className);
		} else {
			dao = getDao(pEntityClass);
			mDAOs.put(className, dao);
		}
		return dao;
	}
	
	@Override
	public void close() {
		// The base helper closes first; the handles are then closed under this object's lock,
		// which the getters also hold, and set to null so the next getter call reopens the file.
		super.close();
		synchronized (this) {
			if (mWritableDatabase != null) {
				mWritableDatabase.close();
				mWritableDatabase = null;
			}
			if (mReadableDatabase != null) {
				mReadableDatabase.close();
				mReadableDatabase = null;
			}
		}

		Iterator<String> itr = mDAOs.keySet().iterator();
		while (itr.hasNext()) {
			String key = itr.next();
			Dao dao = mDAOs.get(key);
		}
	}

}
