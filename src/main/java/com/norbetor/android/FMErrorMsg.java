/*
 * Maps the SDK's integer error codes to user-facing Chinese messages. The public constants name
 * each code, and getErrorMsg switches on a code to return its text, or null for a code it does not
 * list.
 */
package com.norbetor.android;

public class FMErrorMsg {

    /**
     * ERR_MAP_NOT_EXIST:0x0000000A
     */
    public static final int ERR_MAP_NOT_EXIST = 0x0000000A;
    /**
     * ERR_MAP_FILE:0x0000000B
     */
    public static final int ERR_MAP_FILE = 0x0000000B;
    /**
     * ERR_THEME_FILE:0x00000014
     */
    public static final int ERR_THEME_FILE = 0x00000014;
    /**
     * ERR_THEME_NOT_EXIST:0x00000015
     */
    public static final int ERR_THEME_NOT_EXIST = 0x00000015;
    /**
     * ERR_NET:0x00000064
     */
    public static final int ERR_NET = 0x00000064;
    /**
     * ERROR_MAP:0x0000080C
     */
    public static final int ERROR_MAP = 0x0000080C;
    /**
     * ERR_KEY:0x0000080E
     */
    public static final int ERR_KEY = 0x0000080E;
    /**
     * ERR_MAP_ID:0x0000080F
     */
    public static final int ERR_MAP_ID = 0x0000080F;
    /**
     * ERR_NO_PERMISSION:0x00000810
     */
    public static final int ERR_NO_PERMISSION = 0x00000810;
    /**
     * ERR_KEY_MATCH:0x00000811
     */
    public static final int ERR_KEY_MATCH = 0x00000811;
    /**
     * ERR_MAP_VERSION:0x00000812
     */
    public static final int ERR_MAP_VERSION = 0x00000812;
    /**
     * ERR_ONLINE_OFF:0x00000814
     */
    public static final int ERR_ONLINE_OFF = 0x00000814;
    /**
     * ERR_AUTH_PARAMS:0x00000815
     */
    public static final int ERR_AUTH_PARAMS = 0x00000815;
    /**
     * ERR_MAP_PERMISSION:0x0000001E
     */
    public static final int ERR_MAP_PERMISSION = 0x0000001E;
    /**
     * ERR_SERVICE_EXCEPTION:0x000001F4
     */
    public static final int ERR_SERVICE_EXCEPTION = 0x000001F4;

    /**
     * Every member is static, so no instance is needed; because the constructor is protected
     * rather than private, a subclass can still be declared.
     */
    protected FMErrorMsg() {

    }

    /**
     * 获取错误信息
     *
     * @param errCode 错误码
     * @return 错误信息，未知错误码返回null
     */
    public static String getErrorMsg(int errCode) {
        // Stays null when no case matches, so a caller passing an unlisted code such as 0 gets
        // null and must supply its own fallback text.
        String errorMsg = null;
        // Each case assigns one message and breaks, and there is no default branch; the cases
        // cover all fifteen constants declared above.
        switch (errCode) {
            case ERR_THEME_FILE:
                errorMsg = "主题文件出错。";
                break;
            case ERR_THEME_NOT_EXIST:
                errorMsg = "没有找到主题资源。";
                break;
            case ERR_MAP_FILE:
                errorMsg = "地图文件出错。";
                break;
            case ERR_MAP_NOT_EXIST:
                errorMsg = "没有找到地图资源。";
                break;
            case ERR_NET:
                // Besides reporting the connection failure, the network message points the user
                // toward offline map packages.
                errorMsg = "网络连接失败，请检查网络或者访问蜂鸟云控制台下载离线地图。";
                break;
            // This code concerns the app's local read/write runtime permission, while
            // ERR_NO_PERMISSION below concerns access to the map data itself.
            case ERR_MAP_PERMISSION:
                errorMsg = "程序没有读写权限，请参照开发指南，添加必要的运行时权限。";
                break;
            case ERR_KEY:
                errorMsg = "您配置的key值不正确，请访问蜂鸟云控制台检查此应用下的key值。";
                break;
            case ERR_MAP_ID:
                errorMsg = "您配置的地图ID不正确，请访问蜂鸟云控制台检查您的地图。";
                break;
            case ERROR_MAP:
                errorMsg = "没有找到地图数据。";
                break;
            case ERR_NO_PERMISSION:
                errorMsg = "您没有权限访问此地图数据。";
                break;
            case ERR_KEY_MATCH:
                errorMsg = "您的应用信息和key值不匹配，请访问蜂鸟云控制台检查key配置。";
                break;
            case ERR_MAP_VERSION:
                errorMsg = "地图不存在或尚未发布，请访问蜂鸟云控制台检查您的地图。";
                break;
            case ERR_ONLINE_OFF:
                errorMsg = "在线调用已关闭，无法在线调用";
                break;
            // Its text matches the ERR_KEY message except for the capitalised Key and the missing
            // final full stop, so callers cannot tell the two codes apart by message alone.
            case ERR_AUTH_PARAMS:
                errorMsg = "您配置的Key值不正确，请访问蜂鸟云控制台检查此应用下的Key值";
                break;
            case ERR_SERVICE_EXCEPTION:
                errorMsg = "服务端异常，请联系管理员";
                break;
        }
        return errorMsg;
    }
}
