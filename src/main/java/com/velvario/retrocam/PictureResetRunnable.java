/*
 * Clears the activity's capturing flag and restarts the camera. It is posted when a picture
 * arrives with no data.
 */
package com.velvario.retrocam;

class PictureResetRunnable implements Runnable
{
    PictureResetRunnable(PictureSaveCallback pictureCallback)
    {
    	saveCallback = pictureCallback;
    }

    final PictureSaveCallback saveCallback;

	@Override
	public void run() {
		saveCallback.activity.capturing = false;
		saveCallback.activity.restartCamera();
	}
}
