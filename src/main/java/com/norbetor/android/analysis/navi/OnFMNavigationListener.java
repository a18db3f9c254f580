package com.norbetor.android.analysis.navi;

/**
 * 导航事件监听
 */
public interface OnFMNavigationListener {

	/**
	 * 导航完成时回调
	 */
	void onComplete();

	/**
	 * 当模块发生切换时回调，您可以在该方法中加载不同楼层的数据
	 * @param fromGroupId		离开的模块ID
	 * @param toGroupId			切换到的模块ID
	 */
	void onCrossGroupId(int fromGroupId, int toGroupId);
	/**
	 * 导航过程中，以回调形式通知开发者导航信息
	 * @param info 导航过程中实时导航的信息数据
	 */
	void onWalking(FMNavigationInfo info);

}
