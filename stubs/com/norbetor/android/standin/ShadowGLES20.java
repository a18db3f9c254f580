/*
 * Stand-in (test host, not product code) for the GL host's frame buffer under Robolectric, where no
 * EGL surface exists: glReadPixels reads the frame the engine stand-in drew last (EngineView.drawn),
 * a plain fill of its background colour, as GL_RGBA bytes. Robolectric's own GLES20 shadow stays in
 * force for the rest.
 */
package com.norbetor.android.standin;

import android.opengl.GLES20;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;

@Implements(GLES20.class)
public class ShadowGLES20 extends org.robolectric.shadows.ShadowGLES20 {

    @Implementation
    protected static void glReadPixels(int x, int y, int width, int height, int format, int type, Buffer pixels) {
        EngineView view = EngineView.drawn;
        int c = view == null ? 0 : view.backgroundColor;
        // R, G, B, A bytes in memory: read as little-endian ints, 0xAABBGGRR
        int rgba = ByteBuffer.wrap(new byte[]{(byte) (c >> 16), (byte) (c >> 8), (byte) c, (byte) (c >>> 24)})
                .order(ByteOrder.LITTLE_ENDIAN).getInt();
        IntBuffer out = (IntBuffer) pixels;
        for (int i = 0; i < width * height; i++) {
            out.put(out.position() + i, rgba);
        }
    }
}
