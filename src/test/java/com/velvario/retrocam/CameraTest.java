/*
 * Drives the camera activity under Robolectric the way a user would, through the shutter, the
 * preview and the flash, zoom and switch controls. It then checks camera parameters, the saved
 * JPEG's pixels, started activities and error dialogs and toasts. Every test first prepares a
 * device through Launch, and most start from Launch.showPreview so a coloured frame is already
 * shown. touchShutter and takePhoto do the camera's part by hand: they complete autofocus and pump
 * the main looper while the capture finishes.
 */
package com.velvario.retrocam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CameraTest {

    /**
     * A touch-down at (0,0) is enough to fire the shutter; idling the main looper then runs any
     * work the touch left queued, so callers see its results.
     */
    static void touchShutter(CamActivity activity) {
        activity.shootButton.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Touches the shutter, completes the focus and waits until the save has finished. */
    static Intent takePhoto(CamActivity activity) throws InterruptedException {
        touchShutter(activity);
        // The shadow only records the focus request, so the test reports a successful focus itself
        // to let the capture go on.
        ShadowCamera camera = shadowOf(activity.camera);
        assertTrue(camera.hasRequestedAutoFocus());
        camera.invokeAutoFocusCallback(true, activity.camera);
        // The progress dialog is a fragment commit, which is not applied until pending
        // transactions are executed, so it could not be found by its tag otherwise.
        activity.getFragmentManager().executePendingTransactions();
        assertNotNull(activity.getFragmentManager().findFragmentByTag("progress"));
        // The capture completes asynchronously; up to 1000 rounds of 5 ms (about five seconds),
        // each idling the looper, let its completion run until capturing clears.
        for (int i = 0; i < 1000 && activity.capturing; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(activity.capturing);
        // Null when the capture started no activity, which the save-error test relies on.
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * x and y are fractions of the decoded size, so 0.25 on a 640x480 photo reads pixel (160, 120)
     * whatever resolution was saved.
     */
    static int photoPixel(String path, float x, float y) {
        Bitmap photo = BitmapFactory.decodeFile(path);
        return photo.getPixel((int) (photo.getWidth() * x), (int) (photo.getHeight() * y));
    }

    static String latestDialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void shutterFocusesTakesThePictureAndSavesItWithItsPreview() throws Exception {
        CamActivity activity = Launch.showPreview(Launch.BACK);
        Intent saved = takePhoto(activity);
        assertEquals(SavedActivity.class.getName(), saved.getComponent().getClassName());
        String fullPath = saved.getStringExtra("fullPath");
        // Pattern.quote keeps the directory literal; the name must be eight digits, an underscore
        // and six digits with .jpg, directly inside saveDir.
        assertTrue(fullPath.matches(Pattern.quote(activity.saveDir) + "/\\d{8}_\\d{6}\\.jpg"));
        // The preview copy has a fixed name in the app's private work directory, not beside the
        // photo.
        assertEquals(new File(activity.getDir("work", Context.MODE_PRIVATE), "preview.jpg").getPath(), saved.getStringExtra("previewPath"));
        assertTrue(new File(saved.getStringExtra("previewPath")).isFile());
        int topLeft = photoPixel(fullPath, 0.25f, 0.25f);
        // Launch.frame is bright on top and red on the left, so the photo's top-left quarter must
        // stay red-dominant with green above 100.
        assertTrue(Color.red(topLeft) > Color.blue(topLeft) + 50 && Color.green(topLeft) > 100);
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(fullPath));
        // With no preset tapped, the shot logs exactly one params event labelled Classic.
        assertEquals(1, SessionTest.logged("Analytics", "action=params, label=Classic"));
        assertEquals(fullPath, activity.lastPath);
    }

    @Test
    public void frontPhotoIsMirroredAndTurnedWhenHeldUpsideDown() throws Exception {
        CamActivity activity = Launch.showPreview(Launch.FRONT);
        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        // One accelerometer reading with gravity on the y axis reaches every registered listener
        // before the shot, so the capture uses the orientation it implies.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[] { 0, 9.8f, 0 }).build());
        String fullPath = takePhoto(activity).getStringExtra("fullPath");
        // mirrored and turned, the top left shows the frame's bottom left: dark and red
        int topLeft = photoPixel(fullPath, 0.25f, 0.25f);
        assertTrue(Color.red(topLeft) > Color.blue(topLeft) + 50 && Color.green(topLeft) < 60);
    }

    @Test
    public void savedScreenShowsThePreviewAndSharesThePhoto() throws Exception {
        Intent intent = takePhoto(Launch.showPreview(Launch.BACK));
        // setup takes the saved screen through create, start and resume with the intent takePhoto
        // returned.
        SavedActivity saved = Robolectric.buildActivity(SavedActivity.class, intent).setup().get();
        Bitmap shown = ((BitmapDrawable) ((ImageView) saved.findViewById(R.id.image)).getDrawable()).getBitmap();
        DisplayMetrics metrics = saved.getResources().getDisplayMetrics();
        // Only the longer sides are compared, so the check holds in either orientation.
        assertEquals(Math.max(metrics.widthPixels, metrics.heightPixels), Math.max(shown.getWidth(), shown.getHeight()));

        saved.findViewById(R.id.share).performClick();
        // Sharing goes through a chooser whose EXTRA_INTENT is the real ACTION_SEND, carrying the
        // JPEG type and a file Uri of the full photo.
        Intent chooser = shadowOf(saved).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        assertEquals(Uri.fromFile(new File(intent.getStringExtra("fullPath"))), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals(1, SessionTest.logged("Analytics", "action=button, label=share"));
    }

    @Test
    public void tapOnThePreviewFocusesAndShowsTheGridForASecond() throws Exception {
        CamActivity activity = Launch.showPreview(Launch.BACK);
        // A plain click both asks the camera to focus and shows the grid before any focus result
        // arrives.
        activity.preview.performClick();
        assertTrue(shadowOf(activity.camera).hasRequestedAutoFocus());
        assertTrue(activity.preview.isGridVisible());
        shadowOf(activity.camera).invokeAutoFocusCallback(true, activity.camera);
        assertEquals(0xff7fff7f, activity.preview.gridPaint.getColor());
        // The clock starts after the focus callback, so the last check needs the grid to stay up
        // at least a second past that point; the loop gives up after five seconds.
        long start = System.currentTimeMillis();
        while (activity.preview.isGridVisible() && System.currentTimeMillis() - start < 5000) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(activity.preview.isGridVisible());
        assertTrue(System.currentTimeMillis() - start >= 1000);
    }

    @Test
    public void flashButtonStepsTheFlashModeAndItsIcon() throws Exception {
        Launch.prepareDevice(1024, Launch.BACK);
        CamActivity activity = Launch.start().get();
        assertEquals(View.VISIBLE, activity.flashButton.getVisibility());
        assertEquals(Camera.Parameters.FLASH_MODE_AUTO, activity.camera.getParameters().getFlashMode());
        // Each click steps on, off, auto, so three clicks return to the starting mode, and the
        // button background follows with the matching drawable.
        String[] modes = { Camera.Parameters.FLASH_MODE_ON, Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_AUTO };
        int[] icons = { R.drawable.flash_on, R.drawable.flash_off, R.drawable.flash_automatic };
        for (int i = 0; i < modes.length; i++) {
            activity.flashButton.performClick();
            assertEquals(modes[i], activity.camera.getParameters().getFlashMode());
            assertEquals(icons[i], shadowOf(activity.flashButton.getBackground()).getCreatedFromResId());
        }
    }

    @Test
    public void zoomBarSetsTheZoomInProportion() throws Exception {
        Launch.prepareDevice(1024, Launch.BACK);
        CamActivity activity = Launch.start().get();
        assertEquals(View.VISIBLE, activity.zoomBar.getVisibility());
        // The listener is called directly with fromUser true; progress 50 must give half the
        // maximum zoom by integer division, so a maximum of 31 expects 15.
        activity.onProgressChanged(activity.zoomBar, 50, true);
        Camera.Parameters params = activity.camera.getParameters();
        assertEquals(params.getMaxZoom() / 2, params.getZoom());
    }

    @Test
    public void switchShowsOnlyWithBothCamerasAndReopensTheOther() throws Exception {
        Launch.prepareDevice(1024, Launch.BACK);
        assertEquals(View.GONE, Launch.start().get().switchCamButton.getVisibility());

        Launch.prepareDevice(1024, Launch.BACK, Launch.FRONT);
        CamActivity activity = Launch.start().get();
        assertEquals(View.VISIBLE, activity.switchCamButton.getVisibility());
        // Camera ids follow the order of facings given to prepareDevice, so id 1 is the front
        // camera with a mirrored preview, and a second click returns to id 0.
        activity.switchCamButton.performClick();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(activity.preview.mirrored);
        activity.switchCamButton.performClick();
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertFalse(activity.preview.mirrored);
    }

    @Test
    public void missingStorageAtStartAndLowStorageAtTheShutterShowTheirErrors() throws Exception {
        Launch.prepareDevice(1024, Launch.BACK);
        // prepareDevice mounts storage, so the removed state must be set after it and before
        // start.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        CamActivity activity = Launch.start().get();
        assertEquals(activity.getString(R.string.msg_err_sdcard_not_available), latestDialogMessage());

        // prepareDevice remounts storage with only 2 MB free; the shutter touch must then show the
        // full-storage message, while 1024 MB in the other tests passes.
        Launch.prepareDevice(2, Launch.BACK);
        activity = Launch.start().get();
        touchShutter(activity);
        assertEquals(activity.getString(R.string.msg_err_sdcard_full), latestDialogMessage());
    }

    @Test
    public void noCameraShowsTheErrorWhoseDismissCloses() throws Exception {
        Launch.prepareDevice(1024);
        CamActivity activity = Launch.start().get();
        assertEquals(activity.getString(R.string.msg_err_camera_not_available), latestDialogMessage());
        // The positive button plus an idle lets the dismissal finish the activity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void emptyPictureAndCameraErrorShowTheSaveErrorToast() throws Exception {
        Launch.prepareDevice(1024, Launch.BACK);
        CamActivity activity = Launch.start().get();
        // Only the surface is created and no frame is delivered before the shot; takePhoto must
        // return null because no saved screen is started.
        Launch.createSurface(activity);
        assertEquals(null, takePhoto(activity));
        assertEquals(activity.getString(R.string.msg_save_error), ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        activity = Launch.showPreview(Launch.BACK);
        // capturing is already true while focus is pending; a camera error then must show the save
        // error and clear capturing, the flag takePhoto waits on.
        touchShutter(activity);
        assertTrue(activity.capturing);
        activity.onError(Camera.CAMERA_ERROR_SERVER_DIED, activity.camera);
        assertEquals(activity.getString(R.string.msg_save_error), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.capturing);
    }
}
