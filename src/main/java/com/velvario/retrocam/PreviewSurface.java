package com.velvario.retrocam;

import android.content.Context;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Surface view with push buffers whose callbacks do nothing; it only provides a holder for the
 * camera to draw into.
 */
class PreviewSurface extends SurfaceView implements SurfaceHolder.Callback
{
    public PreviewSurface(Context context)
    {
    	super(context);
    	
        // Install a SurfaceHolder.Callback so we get notified when the
        // underlying surface is created and destroyed.
        holder = getHolder();
        holder.addCallback(this);
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }
    
    SurfaceHolder holder;
    
    public void surfaceCreated(SurfaceHolder holder)
    {
    }
    
    public void surfaceDestroyed(SurfaceHolder holder)
    {
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height)
	{
	}
}
