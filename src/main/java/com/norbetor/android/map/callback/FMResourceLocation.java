/*
 * Tags appended to an image path to tell the marker loaders whether it names a storage file, an
 * asset, a res id or a URL.
 */
package com.norbetor.android.map.callback;

enum FMResourceLocation {
	
    RESOURCE_PIC_SDCARD("_pic_device_sdcard_2015_"),    
    RESOURCE_PIC_ASSETS("_pic_app_assets_2015_"), 
    RESOURCE_PIC_RES("_pic_app_res_2015_"), 
    RESOURCE_PIC_URL("_pic_url_2015_");
    
    private String mLocation;
    
    FMResourceLocation(String location) {
    	mLocation = location;
    }
    
    public String getValue() {
    	return mLocation;
    }

}
