package com.norbetor.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Loads images and streams from the app's assets and resources through the Context given at
 * creation.
 */
public class FMResourceManager {
    private Context context;

    /**
     * Package-private; FMMapSDK.initialize creates it with the context passed to init.
     */
    FMResourceManager(Context _context) {
        this.context = _context;
    }

    /**
     * 通过图片名获取Drawable对象
     *
     * @param _picName 图片名称
     * @return Drawable 对象
     * @throws IOException I/O错误
     */
    public Drawable getDrawable(String _picName) throws IOException {
        // AssetManager.open throws IOException when the asset does not exist.
        InputStream is = context.getAssets().open(_picName);
        if (is == null) {
            return null;
        }
        Drawable d = Drawable.createFromStream(is, null);
        is.close();
        return d;
    }

    /**
     * 通过图片名获取Bitmap对象
     *
     * @param _picName 图片名称
     * @return Bitmap 对象
     * @throws IOException I/O错误
     */
    public Bitmap getBitmap(String _picName) throws IOException {
        InputStream stream = context.getAssets().open(_picName);
        if (stream == null) {
            return null;
        }
        Bitmap b = BitmapFactory.decodeStream(stream);
        stream.close();
        return b;
    }

    /**
     * 根据资源文件ID获取Bitmap对象
     *
     * @param _resId 资源文件ID
     * @return Bitmap 对象
     */
    public Bitmap getBitmap(int _resId) {
        // BitmapFactory returns null if the resource cannot be decoded.
        return BitmapFactory.decodeResource(context.getResources(), _resId);
    }

    /**
     * 通过图片名获取Bitmap对象
     *
     * @param _picName 图片名称
     * @param options  BitmapFactory.Options 实例
     * @return Bitmap 对象
     * @throws IOException I/O错误
     */
    public Bitmap getBitmap(String _picName, BitmapFactory.Options options) throws IOException {
        InputStream stream = context.getAssets().open(_picName);
        if (stream == null) {
            return null;
        }
        // options can control decoding, e.g. inSampleSize; decodeStream returns null if the data
        // cannot be decoded.
        Bitmap b = BitmapFactory.decodeStream(stream, null, options);
        stream.close();
        return b;
    }

    /**
     * 根据资源文件名获取InputStream对象
     *
     * @param _fileName 资源文件名称
     * @return InputStream 对象
     * @throws IOException I/O错误
     */
    public InputStream open(String _fileName) throws IOException {
        // The caller owns the returned stream and must close it.
        return context.getAssets().open(_fileName);
    }

    /**
     * 读取资源文件的全部内容
     *
     * @param _fileName 资源文件名称
     * @return 文件内容，读取失败时为null
     */
    public byte[] readAssetsFile(String _fileName) {
        try {
            InputStream is = open(_fileName);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            try {
                while ((read = is.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                is.close();
            }
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * 获取Context 对象
     *
     * @return Context 对象
     */
    public Context getContext() {
        return context;
    }
}
