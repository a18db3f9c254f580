/*
 * Runs substring searches over the map element table through an ORMLite Dao taken from
 * FMDatabaseHelper. The searches match on typename or name. Results are paged by offset pStart and
 * page size FMDatabaseDefine.MAX_COUNT. The plain variants can narrow results to one map and
 * group. The priority variants keep all matches but rank them: same map and group first, then the
 * same map on other groups, then other maps. Each search logs an SQLException and returns an empty
 * list, so callers cannot tell a failure from no match.
 */
package com.norbetor.android.wrapmv.db;

import com.norbetor.android.utils.FMLog;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/** 地图元素数据库访问对象 **/
public class FMDBMapElementDAO {
	
	private Dao<FMDBMapElement, Integer> mDao;
	
	/** 构造函数 */
	public FMDBMapElementDAO(){
		try {
			mDao = FMDatabaseHelper.getDatabaseHelper().getDAO(FMDBMapElement.class);
		} catch (SQLException e) {
			FMLog.le("FMDBMapElementDAO", e.getMessage());
		}
	}

	public List<FMDBMapElement> queryTypename(String pMapId, int pGroupId, String pPattern, long pStart) {
		try {
			QueryBuilder<FMDBMapElement, Integer> queryBuilder = mDao.queryBuilder();
			// Paging: with MAX_COUNT 20, pStart 40 returns at most the 41st to 60th matching rows.
			queryBuilder.offset(pStart).limit(FMDatabaseDefine.MAX_COUNT);
			Where<FMDBMapElement, Integer> where = queryBuilder.where();
			where.like("typename", "%" + pPattern +"%");
			// A null or empty map id adds no map filter, and a group id of 0 or below adds no
			// group filter; each filter is joined with AND.
			if(pMapId != null && !pMapId.equals("")){
				where.and();
				where.eq("mid", pMapId);
			}
			if(pGroupId > 0){
				where.and();
				where.eq("gid", pGroupId);
			}
			PreparedQuery<FMDBMapElement> preparedQuery = queryBuilder.prepare();
			return mDao.query(preparedQuery);
		} catch (SQLException e) {
			FMLog.le("FMDBMapElementDAO#queryTypename", e.getMessage());
		}
		return new ArrayList<FMDBMapElement>(0);
	}
	
	public List<FMDBMapElement> queryPriorityTypename(String pMapId, int pGroupID, String pKeyword, long pStart) {
		try {
			// Ranking needs both a map id and a positive group id; otherwise this falls back to an
			// unranked typename search.
			if(pMapId == null || pMapId.equals("") || pGroupID <= 0){
				QueryBuilder<FMDBMapElement, Integer> queryBuilder = mDao.queryBuilder();
				queryBuilder.offset(pStart).limit(FMDatabaseDefine.MAX_COUNT);
				queryBuilder.where().like("typename", "%" + pKeyword +"%");
				PreparedQuery<FMDBMapElement> preparedQuery = queryBuilder.prepare();
				return mDao.query(preparedQuery);
			}
			
			// keyword and map id are bound as arguments
			String like = "%" + pKeyword + "%";
			// The three SELECTs cover disjoint cases, tagged orderid 1, 2 and 3, and LIMIT/OFFSET
			// apply to the combined, ordered result. For example, with mid "A" and group 2, rows
			// of A on group 2 come first, then the rest of A, then other maps. pGroupID and pStart
			// are numbers joined into the text; the keyword and map id are bound.
			String sql = "SELECT *,1 as orderid from stores WHERE typename like ? and "
					+ "mid = ? and gid = " + pGroupID
					+ " union " + " SELECT *,2 as orderid from stores WHERE typename like ? and "
					+ "mid = ? and gid != " + pGroupID
					+ " union " + " SELECT *,3 as orderid from stores WHERE typename like ? and "
					+ "mid != ?"
					+ " order by orderid asc "+" limit " + FMDatabaseDefine.MAX_COUNT + " offset " + pStart;
			
			// The six trailing arguments fill the six ? in order: like and map id for each SELECT.
			// The DataType array gives, by position, the Java type each result column is read as,
			// and it must follow the stores table's column order.
			GenericRawResults<Object[]> rawResults = mDao.queryRaw(sql, new DataType[] { DataType.INTEGER, 
					DataType.STRING, DataType.STRING, DataType.INTEGER, DataType.STRING, DataType.STRING,
					DataType.STRING, DataType.LONG, DataType.STRING, DataType.DOUBLE,
					DataType.DOUBLE, DataType.FLOAT, DataType.STRING },
					like, pMapId, like, pMapId, like, pMapId);
			
			List<Object[]> results = rawResults.getResults();
			List<FMDBMapElement> elements = new ArrayList<FMDBMapElement>(results.size());
			for (Object[] objects : results) {
				FMDBMapElement element = new FMDBMapElement();
				// Result columns are read by position, so the casts below depend on the table's
				// column order matching the DataType array above.
				element.id = (Integer) objects[0];
				element.mid = (String) objects[1];
				element.fid = (String) objects[2];
				element.gid = (Integer) objects[3];
				element.ftype = (String) objects[4];
				element.name = (String) objects[5];
				element.ename = (String) objects[6];
				element.type = (Long) objects[7];
				element.typename = (String) objects[8];
				element.x = (Double) objects[9];
				element.y = (Double) objects[10];
				element.z = (Float) objects[11];
				element.address = (String) objects[12];
				elements.add(element);
			}
			
			return elements;
		} catch (SQLException e) {
			FMLog.le("FMDBMapElementDAO#queryTypename", e.getMessage());
			return new ArrayList<FMDBMapElement>(0);
		}
	}
	
	/**
	 * Same as queryTypename, but matches on the name column.
	 */
	public List<FMDBMapElement> queryName(String pMapId, int pGroupId, String pPattern, long pStart) {
		try {
			QueryBuilder<FMDBMapElement, Integer> queryBuilder = mDao.queryBuilder();
			queryBuilder.offset(pStart).limit(FMDatabaseDefine.MAX_COUNT);
			Where<FMDBMapElement, Integer> where = queryBuilder.where();
			where.like("name", "%" + pPattern +"%");
			if(pMapId != null && !pMapId.equals("")){
				where.and();
				where.eq("mid", pMapId);
			}
			if(pGroupId > 0){
				where.and();
				where.eq("gid", pGroupId);
			}
			PreparedQuery<FMDBMapElement> preparedQuery = queryBuilder.prepare();
			return mDao.query(preparedQuery);
		} catch (SQLException e) {
			FMLog.le("FMDBMapElementDAO#queryName", e.getMessage());
		}
		return new ArrayList<FMDBMapElement>(0);
	}
	
	/**
	 * Same ranking as queryPriorityTypename, but matches on the name column, with the same
	 * fallback when the map id is empty or the group id is not positive.
	 */
	public List<FMDBMapElement> queryPriorityName(String pMapId, int pGroupId, String pKeyword, long pStart) {
		try {
			if(pMapId == null || pMapId.equals("") || pGroupId <= 0){
				QueryBuilder<FMDBMapElement, Integer> queryBuilder = mDao.queryBuilder();
				queryBuilder.offset(pStart).limit(FMDatabaseDefine.MAX_COUNT);
				queryBuilder.where().like("name", "%" + pKeyword +"%");
				PreparedQuery<FMDBMapElement> preparedQuery = queryBuilder.prepare();
				return mDao.query(preparedQuery);
			}
			
			// keyword and map id are bound as arguments
			String like = "%" + pKeyword + "%";
			String sql = "SELECT *,1 as orderid from stores WHERE name like ? and "
					+ "mid = ? and gid = " + pGroupId
					+ " union " + " SELECT *,2 as orderid from stores WHERE name like ? and "
					+ "mid = ? and gid != " + pGroupId
					+ " union " + " SELECT *,3 as orderid from stores WHERE name like ? and "
					+ "mid != ?"
					+ " order by orderid asc "+" limit " + FMDatabaseDefine.MAX_COUNT + " offset " + pStart;
			
			GenericRawResults<Object[]> rawResults = mDao.queryRaw(sql, new DataType[] { DataType.INTEGER, 
					DataType.STRING, DataType.STRING, DataType.INTEGER, DataType.STRING, DataType.STRING,
					DataType.STRING, DataType.LONG, DataType.STRING, DataType.DOUBLE,
					DataType.DOUBLE, DataType.FLOAT, DataType.STRING },
					like, pMapId, like, pMapId, like, pMapId);
			
			List<Object[]> results = rawResults.getResults();
			List<FMDBMapElement> elements = new ArrayList<FMDBMapElement>(results.size());
			for (Object[] objects : results) {
				FMDBMapElement element = new FMDBMapElement();
				element.id = (Integer) objects[0];
				element.mid = (String) objects[1];
				element.fid = (String) objects[2];
				element.gid = (Integer) objects[3];
				element.ftype = (String) objects[4];
				element.name = (String) objects[5];
				element.ename = (String) objects[6];
				element.type = (Long) objects[7];
				element.typename = (String) objects[8];
				element.x = (Double) objects[9];
				element.y = (Double) objects[10];
				element.z = (Float) objects[11];
				element.address = (String) objects[12];
				elements.add(element);
			}
			
			return elements;
		} catch (SQLException e) {
			FMLog.le("FMDBMapElementDAO#queryName", e.getMessage());
			return new ArrayList<FMDBMapElement>(0);
		}
	}
	
	
	public List<FMDBMapElement> queryFid(String pMapId, String pFid) {
		try {
			QueryBuilder<FMDBMapElement, Integer> queryBuilder = mDao.queryBuilder();
			// Exact match on both map id and fid, with no paging, so every matching row is
			// returned.
			return queryBuilder.where().eq("mid", pMapId).and().eq("fid", pFid).query();
		} catch (SQLException e) {
			FMLog.le("FMDBMapElementDAO#queryFid", e.getMessage());
		}
		return new ArrayList<FMDBMapElement>(0);
	}
}
