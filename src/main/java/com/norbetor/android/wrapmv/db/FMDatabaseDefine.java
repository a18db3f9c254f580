/*
 * Constants for the search DAOs: the page size used with an offset, and category names used as
 * typename search keywords.
 */
package com.norbetor.android.wrapmv.db;

public class FMDatabaseDefine {
	
	/**
	 * Rows per page; the next page starts at an offset that is 20 higher, for example pStart 20
	 * for the second page.
	 */
	public static final long MAX_COUNT = 20L;
	
	public static final String TYPENAME_FOOD = "美食";
	public static final String TYPENAME_HOTEL = "酒店";
	public static final String TYPENAME_SHOP = "购物";
	public static final String TYPENAME_RELAX = "休闲";
	public static final String TYPENAME_SERVER = "服务台";
	public static final String TYPENAME_WC = "卫生间";
	public static final String TYPENAME_ATM = "ATM";
	public static final String TYPENAME_ELEVATOR = "电梯";
}
