/*
 * Runs the activity's saveImage; PictureSaveCallback starts it on a new thread so saving stays off
 * the UI thread.
 */
package com.velvario.retrocam;

class SaveFinishRunnable implements Runnable
{
    SaveFinishRunnable(PictureSaveCallback pictureCallback)
    {
    	saveCallback = pictureCallback;
    }

    final PictureSaveCallback saveCallback;

	@Override
	public void run() {
    	saveCallback.activity.saveImage();
	}
}
