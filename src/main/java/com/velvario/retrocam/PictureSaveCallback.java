/*
 * Picture callback with two outcomes. On null data it shows an error and posts a camera reset.
 * Otherwise it hands the JPEG to native code, shows the progress dialog and saves on a new thread.
 */
package com.velvario.retrocam;

import android.hardware.Camera;

import com.velvario.lib.Capture;

public class PictureSaveCallback implements Camera.PictureCallback
{
	final CamActivity activity;
	
	public PictureSaveCallback(CamActivity parentActivity)
	{
		activity = parentActivity;
	}
	
    @Override
    public void onPictureTaken(byte[] data, Camera camera)
    {
        if (data == null)
        {
    		activity.showToast(R.string.msg_save_error);
            // The reset goes through the handler rather than running inline, so it happens after
            // this callback returns.
            activity.handler.post(new PictureResetRunnable(this));
        }
        else
        {
            // Hand the JPEG to native code, show progress and save on a worker thread.
            Capture.setJpeg(data, activity.upsideDown);
            activity.showDialogFragment("progress");
            new Thread(new SaveFinishRunnable(this)).start();
        }
    }
}
