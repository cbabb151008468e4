/*
 * Stand-in for the native capture library (libCapture, with gnustl_shared), the app's image
 * renderer, which is not here. Registered in robolectric.properties as a Robolectric shadow of
 * com.velvario.lib.Capture, it does the plain work in Java: NV21 frames decoded into the preview
 * bitmap, grey for a black-and-white preset, a white border that grows with the frame style, a
 * test pattern for thumbnails, and the photo saved as a JPEG with a scaled preview copy.
 */
package com.velvario.retrocam;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.velvario.lib.Capture;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Capture.class)
public class ShadowCapture {

    static Preset preset;

    static int frameStyle;

    static byte[] jpeg;

    static boolean upsideDown;

    @Implementation
    protected static void setParams(Preset p) {
        preset = p;
    }

    @Implementation
    protected static void setFrame(int style) {
        frameStyle = style;
    }

    @Implementation
    protected static void setJpeg(byte[] data, boolean flag) {
        jpeg = data;
        upsideDown = flag;
    }

    @Implementation
    protected static int frame(int width, int height, long timestamp, byte[] data, Bitmap dest, boolean flag) {
        int[] pixels = decodeNv21(data, width, height);
        render(pixels, width, height, preset, frameStyle);
        dest.setPixels(pixels, 0, width, 0, 0, width, height);
        return 0;
    }

    @Implementation
    protected static void getThumbnail(Preset p, Bitmap dest) {
        int width = dest.getWidth(), height = dest.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++)
            for (int x = 0; x < width; x++)
                pixels[y * width + x] = 0xff000080 | (x * 255 / width) << 16 | (y * 255 / height) << 8;
        render(pixels, width, height, p, 0);
        dest.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    /**
     * Renders the kept JPEG through the preset and frame, mirrored and turned as asked, to path,
     * and a copy whose longer side is previewSize to previewPath. Non-zero when there is no
     * decodable JPEG or a file can't be written.
     */
    @Implementation
    protected static int save(String path, boolean mirror, String previewPath, int previewSize) {
        // Robolectric's decoder makes a blank bitmap of anything, so a JPEG is known by its start marker.
        if (jpeg == null || jpeg.length < 2 || jpeg[0] != (byte) 0xff || jpeg[1] != (byte) 0xd8)
            return -1;
        Bitmap photo = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        int width = photo.getWidth(), height = photo.getHeight();
        int[] pixels = new int[width * height];
        photo.getPixels(pixels, 0, width, 0, 0, width, height);
        render(pixels, width, height, preset, frameStyle);
        if (mirror)
            for (int y = 0; y < height; y++)
                reverse(pixels, y * width, width);
        if (upsideDown)
            reverse(pixels, 0, pixels.length);
        photo = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        photo.setPixels(pixels, 0, width, 0, 0, width, height);
        float scale = (float) previewSize / Math.max(width, height);
        Bitmap small = Bitmap.createScaledBitmap(photo, Math.round(width * scale), Math.round(height * scale), true);
        return write(photo, path) && write(small, previewPath) ? 0 : -2;
    }

    static boolean write(Bitmap bitmap, String path) {
        try (OutputStream out = new FileOutputStream(path)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException ex) {
            return false;
        }
    }

    static void reverse(int[] pixels, int start, int length) {
        for (int i = start, j = start + length - 1; i < j; i++, j--) {
            int pixel = pixels[i];
            pixels[i] = pixels[j];
            pixels[j] = pixel;
        }
    }

    /** Greys the pixels for a black-and-white preset and draws the frame style's border. */
    static void render(int[] pixels, int width, int height, Preset p, int style) {
        int border = style * Math.min(width, height) / 32;
        for (int y = 0; y < height; y++)
            for (int x = 0; x < width; x++) {
                int i = y * width + x, c = pixels[i];
                if (x < border || y < border || x >= width - border || y >= height - border)
                    pixels[i] = 0xffffffff;
                else if (p != null && p.mBw)
                    pixels[i] = 0xff000000 | 0x010101 * (((c >> 16 & 0xff) * 30 + (c >> 8 & 0xff) * 59 + (c & 0xff) * 11) / 100);
            }
    }

    static int[] decodeNv21(byte[] nv21, int width, int height) {
        int[] argb = new int[width * height];
        for (int y = 0; y < height; y++)
            for (int x = 0; x < width; x++) {
                int luma = nv21[y * width + x] & 0xff;
                int uv = width * height + (y / 2) * width + (x & ~1);
                int v = (nv21[uv] & 0xff) - 128, u = (nv21[uv + 1] & 0xff) - 128;
                argb[y * width + x] = 0xff000000 | clamp(luma + 1.402f * v) << 16 | clamp(luma - 0.344f * u - 0.714f * v) << 8
                        | clamp(luma + 1.772f * u);
            }
        return argb;
    }

    static int clamp(float value) {
        return Math.max(0, Math.min(255, Math.round(value)));
    }
}
