/*
 * Stand-in for the camera device, registered in robolectric.properties as a Robolectric shadow of
 * android.hardware.Camera. It keeps Robolectric's camera and adds what a device has: open fails
 * for a camera that isn't there, the parameters offer flash auto/on/off, autofocus and zoom, and
 * the four-callback takePicture delivers a JPEG of the last preview frame.
 */
package com.velvario.retrocam;

import android.graphics.Bitmap;
import android.hardware.Camera;

import java.io.ByteArrayOutputStream;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

@Implements(Camera.class)
public class ShadowCameraDevice extends ShadowCamera {

    @RealObject
    Camera camera;

    byte[] lastFrame;

    @Implementation
    protected static Camera open(int cameraId) {
        Map<Integer, Camera.CameraInfo> cameras = ReflectionHelpers.getStaticField(ShadowCamera.class, "cameras");
        if (!cameras.containsKey(cameraId))
            throw new RuntimeException("Fail to connect to camera service");
        return ShadowCamera.open(cameraId);
    }

    @Override
    @Implementation
    protected Camera.Parameters getParameters() {
        Camera.Parameters params = super.getParameters();
        if (!params.isZoomSupported()) {
            ShadowParameters shadow = Shadow.extract(params);
            shadow.setSupportedFlashModes(Camera.Parameters.FLASH_MODE_AUTO, Camera.Parameters.FLASH_MODE_ON, Camera.Parameters.FLASH_MODE_OFF);
            shadow.setSupportedFocusModes(Camera.Parameters.FOCUS_MODE_AUTO);
            params.set("zoom-supported", "true");
            params.set("max-zoom", 30);
        }
        return params;
    }

    @Override
    public void invokePreviewCallback(byte[] data) {
        lastFrame = data;
        super.invokePreviewCallback(data);
    }

    @Implementation
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback postview,
            Camera.PictureCallback jpeg) {
        // Callbacks run at once, inside this call, and the preview keeps running; a real camera
        // calls back later and stops the preview.
        if (shutter != null)
            shutter.onShutter();
        if (raw != null)
            raw.onPictureTaken(null, camera);
        if (postview != null)
            postview.onPictureTaken(null, camera);
        if (jpeg != null)
            jpeg.onPictureTaken(lastFrameJpeg(), camera);
    }

    /** The last preview frame as a JPEG, or an empty array before any frame. */
    byte[] lastFrameJpeg() {
        if (lastFrame == null)
            return new byte[0];
        Camera.Size size = getParameters().getPreviewSize();
        Bitmap bitmap = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(ShadowCapture.decodeNv21(lastFrame, size.width, size.height), 0, size.width, 0, 0, size.width, size.height);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }
}
