/*
 * Reads and writes the history table through a Dao cached by FMDatabaseHelper. Queries match rows
 * either by history name or by map id. The two existence checks count the results of those
 * queries. Query errors are logged and give an empty list, so an existence check answers false
 * when the database fails.
 */
package com.norbetor.android.wrapmv.db;

import com.norbetor.android.utils.FMLog;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/** 用户历史记录数据库访问对象 **/
public class FMDBSearchElementDAO {
	
	private Dao<FMDBSearchElement, Integer> mDao;
	
	/** 构造函数 */
	public FMDBSearchElementDAO(){
		try {
			mDao = FMDatabaseHelper.getDatabaseHelper().getDAO(FMDBSearchElement.class);
		} catch (SQLException e) {
			FMLog.le("FMDBSearchElementDAO", e.getMessage());
		}
	}

	/** 查询所有用户历史记录 **/
	public List<FMDBSearchElement> queryAll() {
		try {
			return mDao.queryForAll();
		} catch (SQLException e) {
			FMLog.le("FMDBSearchElementDAO#query", e.getMessage());
		}
		return new ArrayList<FMDBSearchElement>(0);
	}
	
	/** 按历史名称查询用户历史记录 **/
	public List<FMDBSearchElement> query(String pHistoryName) {
		try {
			return mDao.queryForEq("historyname", pHistoryName);
		} catch (SQLException e) {
			FMLog.le("FMDBSearchElementDAO#query", e.getMessage());
		}
		return new ArrayList<FMDBSearchElement>(0);
	}
	
	/** 按地图ID查询用户历史记录 **/
	public List<FMDBSearchElement> query(FMDBMapElement pEntity) {
		try {
			// Matches only on the element's map id, so every history row from the same map is
			// returned, whatever its fid.
			return mDao.queryForEq("mid", pEntity.getMapId());
		} catch (SQLException e) {
			FMLog.le("FMDBSearchElementDAO#query", e.getMessage());
		}
		return new ArrayList<FMDBSearchElement>(0);
	}
	
	/** 添加用户历史记录 **/
	public void insert(FMDBSearchElement pEntity) {
		try {
			mDao.create(pEntity);
		} catch (SQLException e) {
			FMLog.le("FMDBSearchElementDAO#add", e.getMessage());
		}
	}
	
	/** 删除用户历史记录 **/
	public void clear() {
		try {
			// Deletes every row in the history table and keeps the table itself.
			TableUtils.clearTable(mDao.getConnectionSource(), FMDBSearchElement.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/** 判断用户历史记录是否存在 **/
	public boolean isSearchHistoryExist(String historyName) {
		return query(historyName).size() > 0;
	}
	
	/** 判断用户历史记录是否存在 **/
	public boolean isHistoryExist(FMDBMapElement pEntity) {
		// True when any history row shares the element's map id, not only a row for this element.
		return query(pEntity).size() > 0;
	}
}
