/*
 * Names four image sources for markers, each tied to a fixed key string that getKey returns.
 */
package com.norbetor.android.map.marker;

/**
 * 标记资源类型
 */
enum MarkerResourceType {
    RESOURCE_PIC_SDCARD("_pic_device_sdcard_2015_"),
    RESOURCE_PIC_ASSETS("_pic_app_assets_2015_"),
    RESOURCE_PIC_RES("_pic_app_res_2015_"),
    RESOURCE_PIC_URL("_pic_url_2015_");
    private String resourceKey;

    MarkerResourceType(String key) {
        this.resourceKey = key;
    }

    public String getKey() {
        return this.resourceKey;
    }
}
