/*
 * Loads marker images the same way as FMRenderImageMarker, except that an untagged path is handed
 * to the resource manager as an asset name instead of being opened as a file. drawSDKMarker
 * returns a fresh ARGB_8888 copy of the decoded image, and getSDKImageSize reads only the bounds
 * and memoizes them in FMRenderCache under the full path.
 */
package com.norbetor.android.map.callback;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.norbetor.android.FMMapSDK;
import com.norbetor.android.FMResourceManager;
import com.norbetor.android.map.FMRenderCache;
import com.norbetor.android.utils.FMLog;

import java.io.File;

class FMRenderSDKMarker {

	private Paint paint;
	
	private FMResourceManager adapter;

	private Resources res;
	
	/**
	 * Needs FMMapSDK to return a resource manager whose context is already set.
	 */
	public FMRenderSDKMarker(){
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.adapter = FMMapSDK.getFMResourceManager();
		res = adapter.getContext().getResources();
	}
	
	/**
	 * load图片,同FMRenderImageMarker，只是默认从assets加载
	 * @param imagePath 图片路径，可能包含assets目录，sdcard目录，res目录
	 * @return bitmap
	 */
	public Bitmap drawSDKMarker(String imagePath) {
		if(imagePath == null || "".equals(imagePath)) {
			return null;
		}
		Bitmap bitmap = null;
		Bitmap tempObject = null;
		int index = -1;
		// Branch order decides which tag wins when several appear; the name is the text before the
		// last occurrence of the matched tag.
		if((index = imagePath.lastIndexOf(FMResourceLocation.RESOURCE_PIC_ASSETS.getValue())) != -1){//用于设置用户图片下载至assets目录
			try{
				String fileName = imagePath.substring(0, index);
				bitmap = adapter.getBitmap(fileName);
			}catch(Exception ex){
				FMLog.e("user assets imagePath error",ex.getMessage());
			}
		}else if((index = imagePath.lastIndexOf(FMResourceLocation.RESOURCE_PIC_RES.getValue())) != -1){//用于设置至res目录
			String fileName = imagePath.substring(0, index);
			// A non-numeric prefix makes Integer.parseInt throw NumberFormatException to the
			// caller.
			bitmap = BitmapFactory.decodeResource(res, Integer.parseInt(fileName));
		}else if((index = imagePath.lastIndexOf(FMResourceLocation.RESOURCE_PIC_SDCARD.getValue())) != -1){//用于设置sdcard存储空间
			String fileName = imagePath.substring(0, index);
			File file = new File(fileName);
			if(file.exists()) {
				bitmap = BitmapFactory.decodeFile(fileName);
			}
		}else{//assets里加载图片
			try{
				// Untagged paths are asset names here; any exception is logged and leaves bitmap
				// null, so the method returns null.
				bitmap = adapter.getBitmap(imagePath);
			}catch(Exception ex){
				FMLog.e("sdk assets imagePath error",ex.getMessage());
			}
		}
		if(bitmap == null) {
			return null;
		}
		// The decoded bitmap is recycled after copying, so the caller owns only the returned copy.
		Bitmap target = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(target);
		canvas.drawBitmap(bitmap, 0, 0, paint);
		bitmap.recycle();
		bitmap=null;
		return target;
	}
	
	public int[] getSDKImageSize(String imagePath) {
		if(imagePath == null || "".equals(imagePath)) {
			return null;
		}
		// Both marker classes query FMRenderCache with the bare path as key, so an untagged path
		// measured here as an asset shares its key with FMRenderImageMarker, which measures it as
		// a file.
		if(!FMRenderCache.isSizeCache(imagePath)) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			
			int index = -1;
			if((index = imagePath.lastIndexOf(FMResourceLocation.RESOURCE_PIC_ASSETS.getValue())) != -1){
				try{
					String fileName = imagePath.substring(0, index);
					adapter.getBitmap(fileName,options);
				}catch(Exception ex){
					FMLog.e("user assets imagePath error",ex.getMessage());
				}
			}else if((index = imagePath.lastIndexOf(FMResourceLocation.RESOURCE_PIC_RES.getValue())) != -1){
				String fileName = imagePath.substring(0, index);
				BitmapFactory.decodeResource(res, Integer.parseInt(fileName),options);
			}else if((index = imagePath.lastIndexOf(FMResourceLocation.RESOURCE_PIC_SDCARD.getValue())) != -1){
				String fileName = imagePath.substring(0, index);
				File file = new File(fileName);
				if(file.exists()) {
					BitmapFactory.decodeFile(fileName,options);
				}
			}else{
				try{
					adapter.getBitmap(imagePath,options);
				}catch(Exception ex){
					FMLog.e("sdk assets imagePath error",ex.getMessage());
				}
			}
			// Cached even when no decode ran, so that outcome sticks for this path.
			int[] size = new int[] {options.outWidth, options.outHeight};
			FMRenderCache.putSizeCache(imagePath,size);
		}
		return FMRenderCache.getSizeCache(imagePath);
	}
}
