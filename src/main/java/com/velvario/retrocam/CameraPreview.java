/*
 * Preview view that receives camera frames into two callback buffers and passes them to a
 * CaptureDriver worker through a two-slot queue. It draws whichever of two bitmaps the worker
 * filled last. surfaceCreated registers the buffers, then starts the driver and then the preview;
 * surfaceDestroyed stops the driver before it stops the preview. The driver hands each byte buffer
 * back to the camera after rendering, so the same two buffers cycle between camera and worker.
 * readyIndex is the shared handoff, and each bitmap is locked while it is read or written.
 */
package com.velvario.retrocam;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

class CameraPreview extends SurfaceView implements Camera.PreviewCallback, SurfaceHolder.Callback
{
	/**
	 * Frame types carried in FrameData.type: RESET_CAMERA tells the driver to exit, and
	 * FRAME_AVAILABLE carries a preview buffer.
	 */
	static final int RESET_CAMERA = 9;
	static final int FRAME_AVAILABLE = 1;

	boolean gridVisible;
	Bitmap buffers[];
	Thread driverThread;
	List frames;
	SurfaceHolder holder, surfaceHolder;
	Rect dstRect, srcRect, scratchRect;
	Paint gridPaint;
	volatile Camera camera;
	Camera.Size previewSize;
	/**
	 * Index of the bitmap the driver finished last, or -1 before any frame. It is volatile because
	 * the driver writes it and onDraw reads it.
	 */
	volatile int readyIndex = -1;
	boolean mirrored;
	int bufferSize;
	int densityDpi;
	/**
	 * Fair queue of at most two pending FrameData, filled by onPreviewFrame and stopDriver and
	 * drained by the driver thread.
	 */
	BlockingQueue frameQueue = new ArrayBlockingQueue(2, true);
	boolean previewing;
	
	public CameraPreview(Context context, Camera previewCamera,
			Camera.Size size, int frameSize, SurfaceHolder surfHolder, int density) {
		super(context);

		// SurfaceView skips onDraw by default; this turns drawing on so the bitmaps and the grid
		// get painted.
		setWillNotDraw(false);
		
		holder = surfHolder;

		// Install a SurfaceHolder.Callback so we get notified when the
		// underlying surface is created and destroyed.

		camera = previewCamera;
		previewSize = size;
		// Byte length of one preview frame; each callback buffer is allocated at this size.
		bufferSize = frameSize;
		densityDpi = density;
		surfaceHolder = getHolder();
		surfaceHolder.addCallback(this);
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		scratchRect = new Rect();
		// Two ARGB bitmaps at preview size let the driver render into one while onDraw shows the
		// other.
		buffers = new Bitmap[2];
		buffers[0] = Bitmap.createBitmap(size.width, size.height,
				Bitmap.Config.ARGB_8888);
		buffers[1] = Bitmap.createBitmap(size.width, size.height,
				Bitmap.Config.ARGB_8888);

		dstRect = new Rect();
		srcRect = new Rect();

		gridPaint = new Paint();
		gridPaint.setColor(0xfff5f5f5);
		gridPaint.setStrokeWidth(5);
	}

	void setGridColor(int color) {
		gridPaint.setColor(color);
		this.invalidate();
	}

	/**
	 * offer does not block. When two frames are already waiting it returns false and this frame is
	 * not queued, so the camera callback thread never stalls here.
	 */
	void queueFrame(int type, byte[] buffer) {
		FrameData frame = new FrameData(this);
		frame.type = type;
		frame.data = buffer;
		frame.timestamp = System.currentTimeMillis();
		try {
			frameQueue.offer(frame);
		} catch (Exception ex) {
			android.util.Log.e("CamView", "offer", ex);
		}
	}

	void setCamera(Camera previewCamera) {
		// The driver returns buffers under this same lock, so the camera reference cannot change
		// between its null check and its addCallbackBuffer call.
		synchronized (this) {
			camera = previewCamera;
		}
	}

	void setMirrored(boolean mirrored) {
		this.mirrored = mirrored;
	}

	boolean isGridVisible()
	{
		return gridVisible;
	}
	
	void setGridVisible(boolean visible) {
		gridVisible = visible;
		invalidate();
	}

	/**
	 * Clears stale frames so the new driver starts on fresh ones; stopDriver must end the previous
	 * driver before this runs again.
	 */
	void startDriver() {
		frameQueue.clear();
		driverThread = new Thread(new CaptureDriver(this));
		driverThread.start();
	}

	/**
	 * Clearing before queueing the reset leaves room for it, so offer cannot drop the stop
	 * request. Waits until the driver has taken it and ended, so a driver started next cannot
	 * clear it away and run beside the old one.
	 */
	void stopDriver() {
		frameQueue.clear();
		if (driverThread != null && driverThread.isAlive()) {
			queueFrame(RESET_CAMERA, null);
			try {
				driverThread.join();
			} catch (InterruptedException ex) {
				Thread.currentThread().interrupt();
			}
		}
	}

	public boolean isPreviewing() {
		return previewing;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (camera != null && buffers != null) {
			if (readyIndex < 0)
				return;
			// Reads readyIndex once, so the whole draw uses one bitmap even if the driver
			// publishes another in the meantime.
			int lastIndex = readyIndex;
			Bitmap bitmap = buffers[lastIndex];
			// Holding the bitmap's lock keeps the driver from rendering into it while it is drawn.
			synchronized (bitmap) {
				int imageWidth = bitmap.getWidth();
				int imageHeight = bitmap.getHeight();
				if (imageWidth > 0 || imageHeight > 0) {
					srcRect.top = srcRect.left = 0;
					srcRect.right = imageWidth;
					srcRect.bottom = imageHeight;
					dstRect.top = 0;
					dstRect.bottom = getHeight();
					// Fills the view's height, keeps the aspect ratio and centers horizontally.
					// Example: a 640x480 frame in a 1280x720 view gives dstWidth 720*640/480 =
					// 960, left (1280-960)/2 = 160 and right 1120.
					int dstWidth = getHeight() * imageWidth / imageHeight;
					dstRect.left = (getWidth() - dstWidth) / 2;
					dstRect.right = dstRect.left + dstWidth;
					canvas.drawBitmap(bitmap, srcRect, dstRect, null);
				}
			}

			if (gridVisible) {
				// corner brackets around the center of the view
				int selLength = DeviceUtils.dpToPx(20, densityDpi);
				float xc = getWidth() / 2;
				float yc = getHeight() / 2;
				canvas.drawLines(new float[] {

				// Top left
						xc - selLength, yc - selLength, xc - selLength / 2.0f,
						yc - selLength, // horizontal
						xc - selLength, yc - selLength, xc - selLength, yc
								- selLength / 2.0f, // vertical

						// Top right
						xc + selLength, yc - selLength, xc + selLength / 2.0f,
						yc - selLength, // horizontal
						xc + selLength, yc - selLength, xc + selLength, yc
								- selLength / 2.0f, // vertical

						// Bottom left
						xc - selLength, yc + selLength, xc - selLength / 2.0f,
						yc + selLength, // horizontal
						xc - selLength, yc + selLength, xc - selLength, yc
								+ selLength / 2.0f, // vertical

						// Bottom right
						xc + selLength, yc + selLength, xc + selLength / 2.0f,
						yc + selLength, // horizontal
						xc + selLength, yc + selLength, xc + selLength, yc
								+ selLength / 2.0f, // vertical
				}, gridPaint);
			}
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		if (data != null && this.camera != null)
			queueFrame(FRAME_AVAILABLE, data);
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	public void surfaceCreated(SurfaceHolder holder) {

		if (camera != null) {
			try {
				// The preview goes to the holder passed to the constructor, not to this view's own
				// surface.
				camera.setPreviewDisplay(this.holder);
				camera.setPreviewCallbackWithBuffer(this);
				frames = new ArrayList(2);

				// With setPreviewCallbackWithBuffer, frames arrive only in buffers handed over
				// through addCallbackBuffer, so two frame-sized buffers are made and registered.
				for (int i = 0; i < 2; i++) {
					byte buffer[] = new byte[bufferSize];
					frames.add(buffer);
				}

				for (int i = 0; i < 2; i++)
					camera.addCallbackBuffer((byte[]) frames.get(i));

				// The driver starts before the preview, so it is already waiting on the queue when
				// the first frame arrives.
				startDriver();
				camera.startPreview();
				previewing = true;

			} catch (Exception e) {
				android.util.Log.e("CamView", "Start preview", e);
			}
		}
	}

	public void surfaceDestroyed(SurfaceHolder holder) {

		// stopDriver joins the worker before the preview stops, so no frame is being rendered when
		// the buffers are dropped.
		previewing = false;
		stopDriver();
		if (camera != null)
			camera.stopPreview();
		if (frames != null) {
			frames.clear();
			frames = null;
		}
	}
}
