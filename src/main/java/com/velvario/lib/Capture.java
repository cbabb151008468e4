/*
 * Declares the static native entry points through which the camera screen drives the Capture
 * library: lifecycle calls, frame style and preset selection, per-frame processing, saving and
 * thumbnail rendering. The static initializer loads gnustl_shared and then Capture once, when the
 * class is first used, before any native call.
 */
package com.velvario.lib;

import android.graphics.Bitmap;

import com.velvario.retrocam.Preset;

public class Capture {
	static {
		System.loadLibrary("gnustl_shared");
		System.loadLibrary("Capture");
	}

	public static native void onCreate(Object activity, Object assets,
			String saveDir);

	public static native void onResume();

	public static native void onPause();

	public static native void onDestroy();

	public static native void setFrame(int style);

	public static native void setParams(Preset preset);

	public static native void setJpeg(byte[] jpeg, boolean upsideDown);

	public static native int frame(int width, int height, long timestamp,
			byte[] data, Bitmap dest, boolean mirrored);

	public static native int save(String path, boolean mirror,
			String previewPath, int previewSize);

	public static native void beginThumbnails(int thumbnailSize);

	public static native void getThumbnail(Preset preset, Bitmap dest);

	public static native void endThumbnails();
}
