package com.norbetor.android.map.event;

/**
 * Both callbacks name the theme by path; failure adds an error code.
 */
public interface OnFMMapThemeListener {

	/**
	 * @Title onSuccess
	 * 切换或加载主题成功后回调接口
	 * @param themeName String 主题路径
	 */
	void onSuccess(String themeName);

	/**
	 * @Title onFailure
	 * 主题失败时回调接口
	 * @param themeName String 主题路径
	 * @param errorCode 错误码
	 */
	void onFailure(String themeName, int errorCode);
}
