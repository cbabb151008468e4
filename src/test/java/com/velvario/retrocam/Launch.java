package com.velvario.retrocam;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Starts the app as a device does, with Robolectric as the host: `mvn -q test -Dtest=Launch`
 * prints what the screen of the started app shows. Its helpers do the host's and the device's part
 * for the tests too.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    static final int BACK = Camera.CameraInfo.CAMERA_FACING_BACK, FRONT = Camera.CameraInfo.CAMERA_FACING_FRONT;

    /** Mounts external storage with freeMb megabytes free, adds an accelerometer and the cameras facing as given. */
    static void prepareDevice(int freeMb, int... facings) {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Blocks per megabyte times megabytes. With 4096-byte blocks, 2 MB is 2 x 256 = 512
        // blocks. BLOCK_SIZE must divide 1 MiB, or the integer division loses part of it.
        int blocks = freeMb * (1024 * 1024 / ShadowStatFs.BLOCK_SIZE);
        // Total blocks are twice the free count. Free and available blocks are equal.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), blocks * 2, blocks, blocks);
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        // Clears the cameras of an earlier call. Each camera id is its position in facings, so no
        // facings means no camera.
        ShadowCamera.clearCameraInfo();
        for (int id = 0; id < facings.length; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = facings[id];
            ShadowCamera.addCameraInfo(id, info);
        }
    }

    /** Starts the manifest's launcher activity as the launcher does and waits for its thumbnails. */
    static ActivityController<CamActivity> start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Starts whatever the manifest names as launcher. The cast below assumes it is
        // CamActivity.
        Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        @SuppressWarnings("unchecked")
        ActivityController<CamActivity> controller = (ActivityController<CamActivity>) Robolectric.buildActivity(launcher, intent).setup();
        awaitThumbnails(controller.get());
        return controller;
    }

    /** The worker renders the thumbnails; the main looper then fills the preset strip. */
    static void awaitThumbnails(CamActivity activity) throws InterruptedException {
        // Waits at most 1000 x 5 ms = 5 s and returns without failing if the thumbnails never
        // arrive.
        for (int i = 0; i < 1000 && activity.presetThumbs == null; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Creates the preview surface, which Robolectric never does itself. */
    static void createSurface(CamActivity activity) {
        activity.preview.surfaceCreated(activity.preview.getHolder());
    }

    /**
     * An NV21 frame of the preview size: the top half bright and the bottom half dark, the left
     * half red and the right half blue.
     */
    static byte[] frame(CamActivity activity) {
        int width = activity.previewSize.width, height = activity.previewSize.height;
        // Needs at least width * height * 3 / 2 bytes: 640x480 takes 460800.
        byte[] nv21 = new byte[activity.frameBytes];
        for (int y = 0; y < height; y++)
            for (int x = 0; x < width; x++) {
                // The Y plane comes first, one byte per pixel, row by row.
                nv21[y * width + x] = (byte) (y < height / 2 ? 180 : 60);
                // One interleaved pair per 2x2 block follows the Y plane. x & ~1 rounds down to
                // even, so pixel (5, 3) of a frame w pixels wide uses w * h + w + 4.
                int uv = width * height + (y / 2) * width + (x & ~1);
                // NV21 stores V before U, so the left half gets a high V (red) and the right half
                // a high U (blue). Each pair is written four times with the same values.
                nv21[uv] = (byte) (x < width / 2 ? 220 : 100);
                nv21[uv + 1] = (byte) (x < width / 2 ? 100 : 220);
            }
        return nv21;
    }

    /** Delivers the frame from the camera and waits until the driver has rendered it. */
    static void deliverFrame(CamActivity activity, byte[] nv21) throws InterruptedException {
        int before = activity.preview.readyIndex;
        shadowOf(activity.camera).invokePreviewCallback(nv21);
        // Waits at most 5 s for readyIndex to change and returns without failing if it never does.
        for (int i = 0; i < 1000 && activity.preview.readyIndex == before; i++)
            Thread.sleep(5);
    }

    /** The started app's preview with the cameras facing as given, showing a delivered frame. */
    static CamActivity showPreview(int... facings) throws Exception {
        prepareDevice(1024, facings);
        CamActivity activity = start().get();
        createSurface(activity);
        deliverFrame(activity, frame(activity));
        return activity;
    }

    static void describe(View view, StringBuilder screen) {
        // Hidden views are skipped along with all their children.
        if (view.getVisibility() != View.VISIBLE)
            return;
        // Button is tested before TextView because Button extends TextView. Every other TextView
        // is taken as a preset label, whose parent carries the selection.
        if (view instanceof Button)
            screen.append("button: ").append(((Button) view).getText()).append('\n');
        else if (view instanceof TextView)
            screen.append("preset: ").append(((TextView) view).getText()).append(((View) view.getParent()).isSelected() ? " (selected)" : "").append('\n');
        else if (view instanceof SeekBar)
            screen.append("zoom bar: ").append(((SeekBar) view).getProgress()).append('/').append(((SeekBar) view).getMax()).append('\n');
        else if (view instanceof CameraPreview)
            screen.append("preview: frames of ").append(((CameraPreview) view).previewSize.width).append('x').append(((CameraPreview) view).previewSize.height)
                    .append(((CameraPreview) view).readyIndex >= 0 ? ", showing the newest" : ", none yet").append('\n');
        else if (view instanceof com.google.ads.AdView)
            screen.append("banner\n");
        // Groups are described first and then recursed into.
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                describe(((ViewGroup) view).getChildAt(i), screen);
    }

    @Test
    public void launch() throws Exception {
        CamActivity activity = showPreview(BACK, FRONT);
        for (int i = 0; i < 2; i++)
            deliverFrame(activity, frame(activity));
        StringBuilder screen = new StringBuilder("Screen of the started app:\n");
        describe(activity.findViewById(android.R.id.content), screen);
        System.out.print(screen);
    }
}
