/*
 * Reads the current OpenGL framebuffer, fixes its row and channel order, and writes the result as
 * a JPEG file at the given path. It must run on a thread where the GL context is current, since
 * glReadPixels reads from that context.
 */
package com.norbetor.android.utils;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.IntBuffer;

public class FMScreenShotUtil {
    /**
     * 实现地图截图
     *
     * @param path   截图保存地址
     * @param width  图片宽度
     * @param height 图片高度
     */
    public static void createBitmapFromGLSurface(String path, int width, int height)
            throws OutOfMemoryError {
        // Two width*height int arrays are allocated; for 1080 by 1920 that is about 8 MB each.
        int[] data = new int[width * height];
        int[] rgbOut = new int[width * height];
        IntBuffer buffer = IntBuffer.wrap(data);
        buffer.position(0);
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
        // 上下翻转，并交换红蓝通道
        for (int i = 0; i < height; i++) {
            for (int j = 0; j < width; j++) {
                int texturePixel = data[i * width + j];
                // On a little-endian device each read pixel holds 0xAABBGGRR; opaque red arrives
                // as 0xFF0000FF, red becomes 0x00FF0000, blue 0, and the result is 0xFFFF0000.
                int blue = (texturePixel >> 16) & 0xff;
                int red = (texturePixel << 16) & 0x00ff0000;
                int pixel = (texturePixel & 0xff00ff00) | red | blue;
                rgbOut[(height - i - 1) * width + j] = pixel;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        bitmap.copyPixelsFromBuffer(buffer);

        // RGB_565 keeps no alpha and only 5 or 6 bits per channel before JPEG compression at
        // quality 90.
        bitmap = Bitmap.createBitmap(rgbOut, width, height, Bitmap.Config.RGB_565);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, baos);
        byte[] bytes = baos.toByteArray();
        ByteArrayInputStream isb = new ByteArrayInputStream(bytes);
        try {
            File file = new File(path);
            FileOutputStream os = new FileOutputStream(file);
            try {
                byte data2[] = new byte[1024];
                int ch;
                while ((ch = isb.read(data2)) > 0) {
                    os.write(data2, 0, ch);
                }
            } finally {
                os.close();
            }

            isb.close();
            bitmap.recycle();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
