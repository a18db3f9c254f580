/*
 * Stand-in (test host, not product code): Robolectric's own Bitmap shadow copies pixels from a buffer
 * only into 4-byte bitmaps; the screenshot path (FMScreenShotUtil) also copies into an RGB_565 one.
 * This takes 2 bytes a pixel (RGB_565, native byte order) and leaves the rest to Robolectric's shadow.
 */
package com.norbetor.android.standin;

import android.graphics.Bitmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLegacyBitmap;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;

@Implements(Bitmap.class)
public class ShadowHostBitmap extends ShadowLegacyBitmap {

    @Override
    @Implementation
    protected void copyPixelsFromBuffer(Buffer src) {
        if (realBitmap.getConfig() != Bitmap.Config.RGB_565) {
            super.copyPixelsFromBuffer(src);
            return;
        }
        IntBuffer ints = (IntBuffer) src;
        ByteBuffer bytes = ByteBuffer.allocate(ints.remaining() * 4).order(ByteOrder.nativeOrder());
        bytes.asIntBuffer().put(ints.duplicate());
        int w = realBitmap.getWidth(), h = realBitmap.getHeight();
        int[] colors = new int[w * h];
        for (int i = 0; i < colors.length; i++) {
            int p = bytes.getShort(i * 2) & 0xffff;
            colors[i] = 0xff000000 | (p >> 11 & 0x1f) * 255 / 31 << 16 | (p >> 5 & 0x3f) * 255 / 63 << 8 | (p & 0x1f) * 255 / 31;
        }
        realBitmap.setPixels(colors, 0, w, 0, 0, w, h);
    }
}
