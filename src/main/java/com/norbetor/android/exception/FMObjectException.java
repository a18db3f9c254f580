/*
 * Checked exception whose message carries the class's simple name, so FMMap.class with "bad" gives
 * "FMMap: bad".
 */
package com.norbetor.android.exception;

/**
 * 对象创建失败异常，message前带有出错的类名
 */
public class FMObjectException extends Exception {

	public FMObjectException(Class<?> clazz, String message) {
		super(clazz.getSimpleName() + ": " + message);
	}
}
