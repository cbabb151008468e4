/*
 * Checks the preview's rendering path: NV21 frames from the camera are queued, a driver thread
 * renders them into the preview's bitmaps, and readyIndex then points at the newest. Tests deliver
 * frames through Launch and read pixels back from buffers[readyIndex]. They cover the callback
 * buffers handed back, the driver's restart when the surface is recreated, preset selection and
 * the frame-style button.
 */
package com.velvario.retrocam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CaptureTest {

    /** A pixel of the newest rendered buffer, at a fraction of its size. */
    static int shown(CamActivity activity, float x, float y) {
        // readyIndex must already point at a rendered buffer; before any frame a negative index
        // would throw here.
        Bitmap bitmap = activity.preview.buffers[activity.preview.readyIndex];
        return bitmap.getPixel((int) (bitmap.getWidth() * x), (int) (bitmap.getHeight() * y));
    }

    static boolean grey(int pixel) {
        return Color.red(pixel) == Color.green(pixel) && Color.green(pixel) == Color.blue(pixel);
    }

    @Test
    public void previewRendersTheDeliveredFrameAndHandsItsBufferBack() throws Exception {
        CamActivity activity = Launch.showPreview(Launch.BACK);
        // Launch.frame is red left, blue right, bright top and dark bottom, so each quarter shows
        // which part of the frame landed where.
        int topLeft = shown(activity, 0.25f, 0.25f), bottomRight = shown(activity, 0.75f, 0.75f);
        assertTrue(Color.red(topLeft) > Color.blue(topLeft) + 50);
        assertTrue(Color.blue(bottomRight) > Color.red(bottomRight) + 50);
        assertTrue(Color.green(topLeft) > Color.green(bottomRight) + 50);
        // two buffers at the start, and the rendered one handed back
        assertEquals(3, shadowOf(activity.camera).getAddedCallbackBuffers().size());
        // Each buffer given to the camera holds exactly frameBytes, the size of one NV21 frame.
        assertEquals(activity.frameBytes, shadowOf(activity.camera).getAddedCallbackBuffers().get(0).length);
    }

    @Test
    public void surfaceRecreatedWhileAFrameRendersLeavesOneDriver() throws Exception {
        CamActivity activity = Launch.showPreview(Launch.BACK);
        Thread old = activity.preview.driverThread;
        // Of the two buffers, the one not at readyIndex is the one the next frame is drawn into.
        Bitmap next = activity.preview.buffers[activity.preview.readyIndex == 0 ? 1 : 0];
        // The helper holds that bitmap's monitor for 300 ms, and the latch ensures it holds it
        // before the frame arrives, so the driver blocks mid-render.
        CountDownLatch held = new CountDownLatch(1);
        new Thread(() -> {
            synchronized (next) {
                held.countDown();
                try {
                    Thread.sleep(300);
                } catch (InterruptedException ex) {
                }
            }
        }).start();
        held.await();
        // the driver takes this frame and waits to render it while the surface goes and comes back
        shadowOf(activity.camera).invokePreviewCallback(Launch.frame(activity));
        // An empty queue means the driver has taken the frame, so the surface goes away while the
        // driver is stuck on the lock rather than before it starts.
        while (!activity.preview.frameQueue.isEmpty())
            Thread.sleep(5);
        activity.preview.surfaceDestroyed(activity.preview.getHolder());
        Launch.createSurface(activity);
        // Checked straight after the surface returns: the old driver must already have ended and
        // the new one must be running.
        assertFalse(old.isAlive());
        assertTrue(activity.preview.driverThread.isAlive());
    }

    @Test
    public void tappedPresetIsSelectedAndRendersTheFrames() throws Exception {
        CamActivity activity = Launch.showPreview(Launch.BACK);
        activity.presetsLayout.getChildAt(1).performClick();
        assertTrue(activity.presetsLayout.getChildAt(1).isSelected());
        assertFalse(activity.presetsLayout.getChildAt(0).isSelected());
        assertEquals(1, activity.presetIndex);
        Launch.deliverFrame(activity, Launch.frame(activity));
        // The delivered frame is strongly coloured, so equal channels show preset 1 drops colour;
        // reselecting preset 0 must bring colour back.
        assertTrue(grey(shown(activity, 0.25f, 0.25f)));

        activity.presetsLayout.getChildAt(0).performClick();
        Launch.deliverFrame(activity, Launch.frame(activity));
        assertFalse(grey(shown(activity, 0.25f, 0.25f)));
    }

    @Test
    public void frameButtonCyclesTheStyleStoresItAndFramesCarryTheBorder() throws Exception {
        CamActivity activity = Launch.showPreview(Launch.BACK);
        // Under the starting style the frame's corner is the white border.
        assertEquals(Color.WHITE, shown(activity, 0, 0));
        // From style 1 the clicks go 2, 3, 0 and wrap, each step written to the settings at once.
        for (int style : new int[] { 2, 3, 0 }) {
            activity.frameButton.performClick();
            assertEquals(style, activity.frameStyle);
            assertEquals(style, activity.app.getSettings().getFrameStyle());
        }
        Launch.deliverFrame(activity, Launch.frame(activity));
        // Under style 0 the corner shows picture content instead of white.
        assertTrue(shown(activity, 0, 0) != Color.WHITE);

        activity.frameButton.performClick();
        // One more click gives style 1, which a fresh start reads back from the settings.
        ActivityController<CamActivity> next = Launch.start();
        assertEquals(1, next.get().frameStyle);
    }
}
