/*
 * Runs the camera screen on the android.hardware.Camera API. onCreate restores state, finds the
 * front and back cameras, starts the native Capture side with the frame style and current preset,
 * and starts a background thumbnail loader. onResume opens and configures the camera, builds a
 * CameraPreview over the overlay surface and takes a wake lock, while onPause releases both. A
 * shutter press passes canCapture, sets the shared capturing flag and either autofocuses first,
 * with onAutoFocus taking the picture, or shoots at once. saveImage hands the picture to
 * Capture.save, and onSaveFinished clears capturing and opens SavedActivity on success.
 */
package com.velvario.retrocam;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.velvario.lib.Capture;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CamActivity extends AdActivity implements Camera.AutoFocusCallback, Camera.ErrorCallback, SensorEventListener, View.OnClickListener,
        View.OnTouchListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Shared pattern for saved file names in saveImage, giving one name per second of local time.
     */
    static final SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");

    /**
     * Parallel to flashIcons and indexed by flashMode: 0 is auto, 1 on, 2 off; cycleFlashMode
     * wraps back to 0 after 2.
     */
    static final String[] flashModeNames = { Camera.Parameters.FLASH_MODE_AUTO, Camera.Parameters.FLASH_MODE_ON, Camera.Parameters.FLASH_MODE_OFF };

    static final int[] flashIcons = { R.drawable.flash_automatic, R.drawable.flash_on, R.drawable.flash_off };

    CamApplication app;

    Handler handler;

    /**
     * Camera indexes as used by Camera.open; -1 means findCameraIds found no camera of that
     * facing. cameraId is the one being opened.
     */
    int cameraId, backCameraId = -1, frontCameraId = -1;

    /**
     * maxZoom stays 0 when zoom is unsupported, which hides the zoom bar; frameStyle cycles 0 to 3
     * and starts at 1 until settings or saved state replace it.
     */
    int maxZoom, frameStyle = 1;

    int flashMode;

    /**
     * capturing is raised by a shutter press and blocks a second capture until the save finishes
     * or fails; the support flags are recomputed for each camera in configureCamera.
     */
    boolean flashSupported, focusing, autoFocusSupported, capturing;

    PowerManager.WakeLock wakeLock;

    Sensor accelerometer;

    SensorManager sensorManager;

    /**
     * landscape is whether the device's natural orientation is landscape, fixed in onCreate;
     * upsideDown is refreshed on every accelerometer event.
     */
    boolean landscape, upsideDown;

    /**
     * Untyped lists read by the same index: presets holds Preset objects, presetThumbs the
     * matching Bitmap thumbnails and presetViews the item views; presetIndex selects the active
     * preset.
     */
    List presets, presetThumbs, presetViews;

    int presetIndex;

    Camera camera;

    CameraPreview preview;

    PreviewSurface overlay;

    /**
     * Byte size of one NV21 preview frame, set by configureCamera and handed to CameraPreview.
     */
    int frameBytes;

    Camera.Size previewSize;

    String saveDir, lastPath;

    int errorCode;

    int rateCount;

    /**
     * Created in onCreate and cancelled in onDestroy; onAutoFocus schedules a CamTimerTask on it.
     */
    Timer timer = null;

    Button flashButton, switchCamButton, shootButton, frameButton;

    SeekBar zoomBar;

    FrameLayout previewContainer, dummyContainer;

    LinearLayout presetsLayout;

    View selectedPresetView;

    EmptyShutterCallback shutterCallback;

    EmptyPictureCallback postviewCallback;

    PictureSaveCallback jpegCallback;

    FilterClickListener presetClickListener = new FilterClickListener(this);

    /**
     * Chooses a picture size whose width/height ratio lies within 0.1 of the preview ratio. For
     * the front camera it keeps the first such size and moves to a later one only when both sides
     * are strictly larger; for other cameras it keeps the smallest such size at least 2048 wide.
     * For example, with ratio 1.333 and back sizes 4000x3000, 2592x1944 and 2048x1152, the last is
     * out of range (1.78) and 2592x1944 wins. If nothing qualifies, the largest size seen is
     * returned.
     */
    private Camera.Size pickPictureSize(Camera.Parameters params, float previewRatio) {
        List sizes = params.getSupportedPictureSizes();
        // MAX_VALUE marks that nothing is chosen yet and lets the first back-camera candidate pass
        // the not-larger tests.
        Camera.Size selected = camera.new Size(Integer.MAX_VALUE, Integer.MAX_VALUE);
        Camera.Size largest = camera.new Size(0, 0);
        for (Iterator it = sizes.iterator(); it.hasNext();) {
            Camera.Size size = (Camera.Size) it.next();
            float ratio = (float) size.width / size.height;
            if (cameraId == frontCameraId) {
                if (((selected.width == Integer.MAX_VALUE) || (size.width > selected.width && size.height > selected.height))
                        && (ratio <= previewRatio + 0.1f && ratio >= previewRatio - 0.1f)) {
                    selected = size;
                }
            } else {
                if (size.width >= 2048 && size.width <= selected.width && size.height <= selected.height
                        && (ratio <= previewRatio + 0.1f && ratio >= previewRatio - 0.1f)) {
                    selected = size;
                }
            }
            // Fallback size; a later entry replaces it only when it is at least as large on both
            // sides, so a list of mixed shapes depends on its order.
            if (size.width >= largest.width && size.height >= largest.height)
                largest = size;
        }
        return selected.width != Integer.MAX_VALUE ? selected : largest;
    }

    private Camera.Size pickPreviewSize(Camera.Parameters params, int minWidth, int minHeight) {
        List sizes = params.getSupportedPreviewSizes();
        Camera.Size selected = camera.new Size(Integer.MAX_VALUE, Integer.MAX_VALUE);
        Camera.Size largest = camera.new Size(0, 0);
        for (Iterator it = sizes.iterator(); it.hasNext();) {
            Camera.Size size = (Camera.Size) it.next();
            // Keeps the smallest size meeting the minimum on both sides: with minimum 640x480 and
            // sizes 1280x720, 800x600, 640x480, 320x240 the choice narrows to 640x480, and 320x240
            // is too small.
            if (size.width >= minWidth && size.height >= minHeight && size.width <= selected.width && size.height <= selected.height)
                selected = size;
            if (size.width >= largest.width && size.height >= largest.height)
                largest = size;
        }
        // Falls back to the largest size when no size meets the minimum.
        return (selected.width != Integer.MAX_VALUE && selected.height != Integer.MAX_VALUE) ? selected : largest;
    }

    /**
     * Applies one parameter set to a newly opened camera and records what it supports, in this
     * order: flash, preview size and format, focus, a picture size matched to the preview ratio,
     * then zoom. The support flags are cleared first so a camera switch does not keep the previous
     * camera's capabilities.
     */
    private void configureCamera() {
        Camera.Parameters params = camera.getParameters();
        List modes;

        flashSupported = false;
        autoFocusSupported = false;
        focusing = false;

        // Check flash modes
        modes = params.getSupportedFlashModes();
        // Flash is offered only if auto, on and off are all supported, since cycleFlashMode steps
        // through all three.
        if (modes != null && (modes.contains(Camera.Parameters.FLASH_MODE_OFF) && modes.contains(Camera.Parameters.FLASH_MODE_AUTO) && modes
                .contains(Camera.Parameters.FLASH_MODE_ON))) {
            flashSupported = true;
            // Restores the mode last picked, which flashMode keeps across camera switches and
            // saved state.
            params.setFlashMode(flashModeNames[flashMode]);
        }

        // Set preview size
        previewSize = pickPreviewSize(params, 640, 480);
        params.setPreviewSize(previewSize.width, previewSize.height);
        // NV21 is the format frameBytes is computed for.
        params.setPreviewFormat(ImageFormat.NV21);

        // Check focus modes
        modes = params.getSupportedFocusModes();
        if (modes != null && (modes.contains(Camera.Parameters.FOCUS_MODE_AUTO))) {
            autoFocusSupported = true;
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        }

        // The picture ratio follows the preview, e.g. 640x480 gives 1.333, so the picture has the
        // preview's shape.
        Camera.Size pictureSize = pickPictureSize(params, (float) previewSize.width / previewSize.height);

        params.setPictureSize(pictureSize.width, pictureSize.height);

        // Applied before zoom is checked; the parameters are fetched again afterwards so maxZoom
        // comes from the settings the camera now holds.
        camera.setParameters(params);
        trackResolution(previewSize.width, previewSize.height, pictureSize.width, pictureSize.height);

        // Check for zoom
        maxZoom = 0;
        params = camera.getParameters();
        if (params.isZoomSupported()) {
            maxZoom = params.getMaxZoom();
            camera.setParameters(params);
        }

        // NV21 uses 12 bits per pixel, so 640x480 needs 640*480*12/8 = 460800 bytes.
        frameBytes = previewSize.width * previewSize.height * ImageFormat.getBitsPerPixel(ImageFormat.NV21) / 8;
    }

    /**
     * Sizes the preview, dummy and overlay containers to the largest 4:3 box that fits the screen
     * less a 100 dp strip of width and the ad height. For example, 600x800 available is narrower
     * than 4:3, so the box is 600x450; 1620x950 is wider, so it becomes 1266x950.
     */
    @Override
    void layoutPreview() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int density = metrics.densityDpi;
        int availWidth = metrics.widthPixels - DeviceUtils.dpToPx(100, density);
        int availHeight = metrics.heightPixels - getAdHeight();

        int width, height;
        if ((double) availWidth / availHeight < 4.0 / 3.0) {
            // Width constrained
            width = availWidth;
            height = width * 3 / 4;
        } else {
            // Height constrained
            height = availHeight;
            width = height * 4 / 3;
        }

        // All three get the same size so the stacked views line up.
        setViewSize(R.id.preview_container, width, height);
        setViewSize(R.id.dummy_view_container, width, height);
        setViewSize(R.id.overlay_container, width, height);
    }

    /**
     * The view's layout params must be FrameLayout.LayoutParams, or the cast fails.
     */
    void setViewSize(int id, int width, int height) {
        View view = findViewById(id);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        params.width = width;
        params.height = height;
        view.setLayoutParams(params);
    }

    /**
     * A status of 0 means success: the full image is registered with the media scanner, kept as
     * lastPath, shown in SavedActivity and the preset name is tracked; any other status shows an
     * error toast. capturing is cleared either way so the shutter works again.
     */
    void onSaveFinished(int status, String saveFullPath, String savePrevPath) {
        dismissDialog("progress");
        if (status != 0) {
            showToast(R.string.msg_save_error);
        } else {
            app.scanMedia(saveFullPath);
            lastPath = saveFullPath;
            openSavedActivity(saveFullPath, savePrevPath);
            trackParams(((Preset) presets.get(presetIndex)).mName);
        }
        capturing = false;
    }

    /**
     * The extra keys must match the ones SavedActivity.onCreate reads.
     */
    void openSavedActivity(String fullPath, String previewPath) {
        Intent intent = new Intent(this, SavedActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("fullPath", fullPath);
        bundle.putString("previewPath", previewPath);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Routes the button's clicks to onClick, which tells buttons apart by id.
     */
    Button bindButton(int id) {
        Button b = (Button) findViewById(id);
        b.setOnClickListener(this);
        return b;
    }

    /**
     * Any failure, including a null or released camera, is only logged.
     */
    void setZoom(int zoom) {
        try {
            Camera.Parameters params = camera.getParameters();
            if (params != null) {
                params.setZoom(zoom);
                camera.setParameters(params);
            }
        } catch (Exception ex) {
            Log.e("CamActivity", "setZoom", ex);
        }
    }

    @Override
    void dismissDialog(String tag) {
        FragmentManager manager = getFragmentManager();
        DialogFragment frag = (DialogFragment) manager.findFragmentByTag(tag);
        if (frag != null)
            frag.dismissAllowingStateLoss();
    }

    /**
     * Builds the dialog for a known tag and shows it under that tag so dismissDialog can find it;
     * any other tag shows nothing.
     */
    void showDialogFragment(String tag) {
        DialogFragment frag = null;

        if (tag == "progress") {
            frag = new SavingDialogFragment();
            // Not cancelable, so the saving dialog stays until dismissDialog removes it.
            frag.setCancelable(false);
        } else if (tag == "error") {
            frag = new ErrorDialogFragment(errorCode);
            // The error code is consumed here, so each code is shown once.
            errorCode = 0;
        } else if (tag == "rate") {
            frag = new RateDialogFragment();
        }

        if (frag != null)
            frag.show(getFragmentManager(), tag);
    }

    void startThumbLoader() {
        try {
            // Thumbnails are produced on a separate thread; a failure to start it is only logged.
            new Thread(new ThumbnailLoader(this)).start();
        } catch (Exception ex) {
            Log.e("CamActivity", "ThumbLoader", ex);
        }
    }

    /**
     * Inflates one item per preset into presetsLayout, labelled with its name and showing the
     * thumbnail at the same index of presetThumbs, which must hold at least as many entries as
     * presets. The index is stored as the view tag for presetClickListener, and the item at
     * presetIndex starts selected.
     */
    void populatePresets() {
        presetViews = new ArrayList();
        for (int i = 0; i < presets.size(); i++) {
            Preset preset = (Preset) presets.get(i);
            View presetView = getLayoutInflater().inflate(R.layout.preset_item, presetsLayout, false);
            TextView label = (TextView) presetView.findViewById(R.id.preset_text);
            label.setText(preset.mName);
            ImageView thumb = (ImageView) presetView.findViewById(R.id.preset_image);
            thumb.setImageBitmap((Bitmap) presetThumbs.get(i));
            presetView.setOnClickListener(presetClickListener);
            presetView.setTag(Integer.valueOf(i));
            if (i == presetIndex) {
                selectedPresetView = presetView;
                presetView.setSelected(true);
            }
            presetsLayout.addView(presetView);
        }
    }

    /**
     * Opens cameraId; on failure shows error -10 and leaves camera null, which makes onClick and
     * onTouch ignore input. On success it configures the camera, shows flash and zoom controls
     * only when supported, sizes the containers and adds a CameraPreview given the overlay's
     * surface holder.
     */
    void setupCamera() {
        camera = openCamera();
        if (camera == null) {
            errorCode = -10;
            showDialogFragment("error");
        } else {
            configureCamera();

            camera.setErrorCallback(this);

            flashButton.setVisibility(flashSupported ? View.VISIBLE : View.GONE);
            zoomBar.setVisibility(maxZoom > 0 ? View.VISIBLE : View.GONE);
            zoomBar.setProgress(0);

            layoutPreview();

            DisplayMetrics metrics = getResources().getDisplayMetrics();
            preview = new CameraPreview(this, camera, previewSize, frameBytes, overlay.getHolder(), metrics.densityDpi);
            preview.setMirrored(cameraId == frontCameraId); // Mirror if front camera
            preview.setOnClickListener(this);
            previewContainer.addView(preview);
        }
    }

    /**
     * capturing is raised before focusing so onAutoFocus knows to shoot; if focus cannot start the
     * picture is taken at once, and if that also fails the flag is dropped so the shutter is not
     * locked.
     */
    void startCapture() {
        capturing = true;
        if (!tryAutoFocus())
            if (!takePictureNow())
                capturing = false;
    }

    boolean takePictureNow() {
        boolean result = true;
        try {
            // No raw callback is passed; the postview and JPEG callbacks receive the picture. An
            // exception from takePicture is reported as false.
            camera.takePicture(shutterCallback, null, postviewCallback, jpegCallback);
        } catch (Exception ex) {
            Log.e("CamActivity", "takePicture", ex);
            result = false;
        }
        return result;
    }

    /**
     * Starts autofocus only when it is supported, no focus grid is showing and the preview is
     * running. The grid appears light grey while focusing and doubles as a busy marker, since
     * canCapture also refuses while it is visible. Returns false when focus was not started,
     * letting startCapture shoot directly.
     */
    boolean tryAutoFocus() {
        boolean result = true;
        if (focusing || !autoFocusSupported || preview.isGridVisible()) {
            result = false;
        } else {
            try {
                if (preview.isPreviewing()) {
                    camera.autoFocus(this);
                    preview.setGridColor(0xfff5f5f5);
                    preview.setGridVisible(true);
                } else
                    result = false;
            } catch (Exception ex) {
                result = false;
                Log.e("CamActivity", "Autofocus failed", ex);
            }
        }
        return result;
    }

    /**
     * Asks Capture.save to write saveDir/<timestamp>.jpg plus preview.jpg in the app's private
     * work directory, sized to the longer screen side, e.g. 1920 for a 1080x1920 screen, mirrored
     * for the front camera. The result code and both paths go to the UI thread through
     * runOnUiThread, so this may run on a worker thread.
     */
    void saveImage() {
        File dir = new File(saveDir);
        dir.mkdirs();
        String timestamp = timestampFormat.format(new Date());
        String fullPath = String.format("%s/%s.jpg", saveDir, timestamp);

        dir = getDir("work", Context.MODE_PRIVATE);
        dir.mkdirs();
        String previewPath = String.format("%s/%s", dir.getAbsolutePath(), "preview.jpg");

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int rc = Capture.save(fullPath, cameraId == frontCameraId, previewPath, Math.max(metrics.widthPixels, metrics.heightPixels));

        runOnUiThread(new ActionRunnable(this, rc, fullPath, previewPath));
    }

    /**
     * Detaches the preview from the camera before releasing it, and nulls both fields so repeat
     * calls do nothing.
     */
    void releaseCamera() {
        if (preview != null) {
            previewContainer.removeView(preview);
            preview.setCamera(null);
            preview = null;
        }
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    /**
     * Used after cameraId changes; the new camera gets a fresh configuration.
     */
    void restartCamera() {
        releaseCamera();
        setupCamera();
    }

    /**
     * Refuses while a capture runs or the focus grid is shown. When DeviceUtils.getFreeSpace
     * reports less than 5.0, sets error -3 if storage is unavailable or -2 otherwise and shows the
     * error dialog instead.
     */
    boolean canCapture() {
        boolean result = false;
        if (!capturing && !preview.isGridVisible()) {
            if (DeviceUtils.getFreeSpace() < 5.0f) {
                if (!DeviceUtils.isStorageAvailable())
                    errorCode = -3;
                else
                    errorCode = -2;
                showDialogFragment("error");
            } else
                result = true;
        }
        return result;
    }

    /**
     * Marks the rating as requested first so onResume stops offering the rating dialog.
     */
    void openMarketRating() {
        app.getSettings().setRatingRequested(true);
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.market_url))));
    }

    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        if (preview != null)
            preview.setGridColor(success ? 0xff7fff7f : 0xfff5f5f5);
        TimerTask task = new CamTimerTask(this);
        timer.schedule(task, 1000);
        if (capturing)
            if (!takePictureNow())
                capturing = false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Ignored until a camera and preview exist. Tapping the preview focuses; flash cycles modes
     * only when supported; switch_cam flips between the front and back ids and reopens the camera;
     * frame advances frameStyle through 0, 1, 2, 3 and back to 0, saving it and passing it to
     * Capture.
     */
    @Override
    public void onClick(View v) {
        if (camera == null || preview == null)
            return;

        int id = v.getId();
        if (v == preview) {
            tryAutoFocus();
        } else if (id == R.id.flash && flashSupported) {
            cycleFlashMode();
        } else if (id == R.id.switch_cam) {
            // The button is visible only when both ids exist, so the toggle always lands on a real
            // camera.
            cameraId = (cameraId == frontCameraId ? backCameraId : frontCameraId);
            restartCamera();
        } else if (id == R.id.frame) {
            frameStyle++;
            if (frameStyle >= 4)
                frameStyle = 0;
            app.getSettings().setFrameStyle(frameStyle);
            Capture.setFrame(frameStyle);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only the layout is recomputed; the camera stays open.
        super.onConfigurationChanged(newConfig);
        layoutPreview();
    }

    /**
     * Restores or loads the user's choices, wires views and callbacks, finds the cameras, then
     * starts the native side. Capture.onCreate runs before setFrame and setParams, and the presets
     * are loaded before setParams receives the one at presetIndex, which must be a valid index.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        app = CamApplication.getInstance();

        if (savedInstanceState != null) {
            lastPath = savedInstanceState.getString("lastPath");
            cameraId = savedInstanceState.getInt("camId");
            frameStyle = savedInstanceState.getInt("frameStyle");
            presetIndex = savedInstanceState.getInt("presetIx");
            flashMode = savedInstanceState.getInt("flashMode");
        } else {
            // Fresh start: frame style comes from settings; camera, preset and flash mode keep
            // their defaults.
            frameStyle = app.getSettings().getFrameStyle();
        }

        handler = new Handler();

        jpegCallback = new PictureSaveCallback(this);
        postviewCallback = new EmptyPictureCallback(this);
        shutterCallback = new EmptyShutterCallback(this);

        timer = new Timer();

        saveDir = DeviceUtils.getSaveDir();

        PowerManager manager = (PowerManager) getSystemService(POWER_SERVICE);
        // Acquired in onResume and released in onPause.
        wakeLock = manager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "CamActivity");

        setContentView(R.layout.main);

        shootButton = (Button) findViewById(R.id.shoot);
        shootButton.setOnTouchListener(this);

        flashButton = bindButton(R.id.flash);
        // flashMode is 0 (auto) unless restored.
        flashButton.setBackgroundDrawable(getResources().getDrawable(flashIcons[flashMode]));

        switchCamButton = bindButton(R.id.switch_cam);
        frameButton = bindButton(R.id.frame);

        zoomBar = (SeekBar) findViewById(R.id.zoom);
        zoomBar.setOnSeekBarChangeListener(this);

        previewContainer = (FrameLayout) findViewById(R.id.preview_container);
        dummyContainer = (FrameLayout) findViewById(R.id.dummy_view_container);
        // The overlay surface lives in the dummy container; its holder is later given to each
        // CameraPreview.
        overlay = new PreviewSurface(this);
        dummyContainer.addView(overlay);

        presetsLayout = (LinearLayout) findViewById(R.id.presets);

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Sensor axes follow the device's natural orientation, so this picks the axis
        // onSensorChanged reads.
        landscape = isLandscapeRotation();

        findCameraIds();

        if (frontCameraId >= 0 && backCameraId >= 0)
            switchCamButton.setVisibility(View.VISIBLE);

        // Defaults to the back camera, or the front one when there is no back camera, on a fresh
        // start or when the restored id matches neither. With no camera at all the open fails and
        // setupCamera reports error -10.
        if (savedInstanceState == null || (cameraId != backCameraId && cameraId != frontCameraId))
            if (backCameraId >= 0)
                cameraId = backCameraId;
            else if (frontCameraId >= 0)
                cameraId = frontCameraId;

        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        // Missing storage shows error -3, but start-up continues.
        if (!DeviceUtils.isStorageAvailable()) {
            errorCode = -3;
            showDialogFragment("error");
        }

        Capture.onCreate(this, getAssets(), saveDir);
        Capture.setFrame(frameStyle);

        presets = new ArrayList(20);
        Preset.getPresets(presets);
        Capture.setParams((Preset) presets.get(presetIndex));

        startThumbLoader();

        loadBanner();
    }

    @Override
    protected void onDestroy() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (wakeLock.isHeld())
            wakeLock.release();

        super.onDestroy();

        Capture.onDestroy();
    }

    @Override
    public void onError(int error, Camera camera) {
        Log.e("CamActivity", String.format("Camera error %d", error));
        if (capturing) {
            showToast(R.string.msg_save_error);
            capturing = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (accelerometer != null)
            sensorManager.unregisterListener(this);

        releaseCamera();

        Capture.onPause();

        wakeLock.release();
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        if (fromUser && bar == zoomBar && maxZoom > 0)
            setZoom(progress * maxZoom / 100);
    }

    @Override
    protected void onResume() {
        super.onResume();

        dismissDialog("progress");
        capturing = false;

        setupCamera();

        Capture.onResume();

        wakeLock.acquire();

        if (accelerometer != null)
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);

        // Show ad or rating request
        if (rateCount > 0 && !app.getSettings().isRatingRequested() && rateCount % 30 == 0)
            showDialogFragment("rate");
        else
            loadInterstitial();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("lastPath", lastPath);
        outState.putInt("camId", cameraId);
        outState.putInt("frameStyle", frameStyle);
        outState.putInt("presetIx", presetIndex);
        outState.putInt("flashMode", flashMode);
    }

    @Override
    public final void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            float x = event.values[0];
            float y = event.values[1];
            float z = event.values[2];
            if (landscape) {
                if (x > 1.0 && x > y)
                    upsideDown = true;
                else
                    upsideDown = false;
            } else {
                if (y > 1.0 && y > x)
                    upsideDown = true;
                else
                    upsideDown = false;
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        rateCount = app.getSettings().incrementSession();
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (camera == null || preview == null)
            return false;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                shootButton.setPressed(true);
                if (canCapture())
                    startCapture();

                break;
            case MotionEvent.ACTION_UP:
                shootButton.setPressed(false);
                break;
        }
        return false;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    void suppressRating() {
        app.getSettings().setRatingRequested(true);
    }

    /**
     * Returns null instead of throwing when the camera cannot be opened, e.g. when it is in use or
     * the id is -1.
     */
    Camera openCamera() {
        Camera cam = null;
        try {
            cam = Camera.open(cameraId);
        } catch (Exception ex) {
            Log.e("CamActivity", "Camera.open", ex);
        }
        return cam;
    }

    /**
     * Reads the declared layout height of the ad container, not a measured one, so it is a pixel
     * size only when the layout sets a fixed height.
     */
    int getAdHeight() {
        return ((FrameLayout.LayoutParams) findViewById(R.id.ad_container).getLayoutParams()).height;
    }

    /**
     * Advances auto, on, off and back to auto, updates the icon and applies the mode; errors are
     * only logged.
     */
    void cycleFlashMode() {
        Camera.Parameters params;
        try {
            params = camera.getParameters();
            if (params != null) {
                Resources res = getResources();
                flashMode++;
                if (flashMode >= 3)
                    flashMode = 0;
                params.setFlashMode(flashModeNames[flashMode]);
                flashButton.setBackgroundDrawable(res.getDrawable(flashIcons[flashMode]));
                camera.setParameters(params);
            }
        } catch (Exception ex) {
            Log.e("CamActivity", "setFlashMode", ex);
        }
    }

    /**
     * Tells whether the natural orientation is landscape: at rotation 0 or 180 the screen must be
     * at least as wide as tall, at 90 or 270 at least as tall as wide. For example, 1280x800 at
     * rotation 0 gives true, and 1920x1080 at rotation 90 gives false.
     */
    boolean isLandscapeRotation() {
        int rotation = getWindowManager().getDefaultDisplay().getRotation();
        boolean landscape = false;
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        if ((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) && width >= height || (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270)
                && width <= height) {
            landscape = true;
        }
        return landscape;
    }

    // Searches for the front and back cameras
    void findCameraIds() {
        int numCameras = Camera.getNumberOfCameras();
        for (int i = 0; i < numCameras; i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);
            // The first camera of each facing wins; an id stays -1 when no camera faces that way.
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK && backCameraId < 0) 
                backCameraId = i;
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT && frontCameraId < 0) 
                frontCameraId = i;
        }
    }
}
