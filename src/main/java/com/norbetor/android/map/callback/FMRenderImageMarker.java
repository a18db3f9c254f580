/*
 * Turns a tagged image path into a marker bitmap or its pixel size. A path containing a
 * FMResourceLocation tag is cut at the last occurrence of that tag, and the text before it is an
 * asset name, a res id or a storage path; an untagged path is read as a file. drawMarker decodes
 * the image and copies it into a fresh ARGB_8888 bitmap, while getImageSize decodes only the
 * bounds and keeps them in FMRenderCache so later calls skip decoding.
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

class FMRenderImageMarker {

	private Paint paint;
	
	private FMResourceManager adapter;

	private Resources res;
	
	/**
	 * FMMapSDK must already hold a resource manager with a context, because getResources is called
	 * on it right away.
	 */
	public FMRenderImageMarker(){
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.adapter = FMMapSDK.getFMResourceManager();
		res = adapter.getContext().getResources();
	}
	
	/**
	 * load图片,先判断是哪个目录，再加载
	 * @param imagePath 图片路径，可能包含assets目录，sdcard目录，res目录
	 * @return bitmap
	 */
	public Bitmap drawMarker(String imagePath) {
		if(imagePath == null || "".equals(imagePath)) {
			return null;
		}
		Bitmap bitmap = null;
		Bitmap tempObject = null;
		int index = -1;
		// Tags are tried in the order assets, res, sdcard, so a path holding several is handled by
		// the first found; for example, "icon.png" followed by the assets tag loads the asset
		// "icon.png".
		if((index = imagePath.lastIndexOf(FMResourceLocation.RESOURCE_PIC_ASSETS.getValue())) != -1){//用于设置用户图片下载至assets目录
			try{
				String fileName = imagePath.substring(0, index);
				bitmap = adapter.getBitmap(fileName);
			}catch(Exception ex){
				FMLog.le("imagePath error",ex.getMessage());
			}
		}else if((index = imagePath.lastIndexOf(FMResourceLocation.RESOURCE_PIC_RES.getValue())) != -1){//用于设置至res目录
			String fileName = imagePath.substring(0, index);
			// The prefix must be a decimal resource id, or Integer.parseInt throws
			// NumberFormatException out of this method.
			bitmap = BitmapFactory.decodeResource(res, Integer.parseInt(fileName));
		}else if((index = imagePath.lastIndexOf(FMResourceLocation.RESOURCE_PIC_SDCARD.getValue())) != -1){//用于设置sdcard存储空间
			String fileName = imagePath.substring(0, index);
			File file = new File(fileName);
			if(file.exists()) {
				bitmap = BitmapFactory.decodeFile(fileName);
			}
		}else{//按文件路径加载图片
			File file = new File(imagePath);
			if(file.exists()) {
				bitmap = BitmapFactory.decodeFile(imagePath);
			}
		}
		if(bitmap == null) {
			return null;
		}
		// Copies the decoded image into a new mutable ARGB_8888 bitmap, at 4 bytes per pixel so a
		// 64x64 icon takes 16384 bytes, then recycles the source so only the copy stays alive.
		Bitmap target = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(target);
		canvas.drawBitmap(bitmap, 0, 0, paint);
		bitmap.recycle();
		bitmap=null;
		tempObject = null;
		return target;
	}
	
	public int[] getImageSize(String imagePath) {
		if(imagePath == null || "".equals(imagePath)) {
			return null;
		}
		if(!FMRenderCache.isSizeCache(imagePath)) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Only outWidth and outHeight are filled; no pixel memory is allocated.
			options.inJustDecodeBounds = true;
			
			int index = -1;
			if((index = imagePath.lastIndexOf(FMResourceLocation.RESOURCE_PIC_ASSETS.getValue())) != -1){
				try{
					String fileName = imagePath.substring(0, index);
					adapter.getBitmap(fileName,options);
				}catch(Exception ex){
					FMLog.le("user assets imagePath error",ex.getMessage());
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
				File file = new File(imagePath);
				if(file.exists()) {
					BitmapFactory.decodeFile(imagePath,options);
				}
			}
			// Stored even when the file was missing or decoding failed, so later calls with the
			// same path return that first result.
			int[] size = new int[] {options.outWidth, options.outHeight};
			FMRenderCache.putSizeCache(imagePath,size);
		}
		return FMRenderCache.getSizeCache(imagePath);
	}
}
