/*
 * Picture callback that receives the picture data and does nothing with it; it keeps a reference
 * to the activity.
 */
package com.velvario.retrocam;

import android.hardware.Camera;

public class EmptyPictureCallback implements Camera.PictureCallback
{
	final CamActivity activity;
	
	public EmptyPictureCallback(CamActivity parentActivity)
	{
		activity = parentActivity;
	}
	
    @Override
    public void onPictureTaken(byte[] data, Camera camera)
    {
        // intentionally empty
    }
}
