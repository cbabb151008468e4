/*
 * Shutter callback whose onShutter does nothing; it holds a reference to the activity.
 */
package com.velvario.retrocam;

import android.hardware.Camera;

public class EmptyShutterCallback implements Camera.ShutterCallback
{
	final CamActivity activity;
	
	public EmptyShutterCallback(CamActivity parentActivity)
	{
		activity = parentActivity;
	}
	
    @Override
    public void onShutter()
    {
    }
}
