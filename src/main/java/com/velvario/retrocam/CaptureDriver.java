/*
 * Worker loop that takes queued frames from a CameraPreview and renders each into the bitmap not
 * currently shown. It then publishes that bitmap through readyIndex and hands the byte buffer back
 * to the camera. The loop ends on a RESET_CAMERA frame or on any exception.
 */
package com.velvario.retrocam;

import android.graphics.Bitmap;

import com.velvario.lib.Capture;

class CaptureDriver implements Runnable
{
    CaptureDriver(CameraPreview view)
	{
    	cameraView = view;
	}
    
	final CameraPreview cameraView;
	
    @Override
    public void run()
    {
        boolean isQuit = false;

        while (!isQuit)
        {
        	try
        	{
	            FrameData frame = (FrameData)cameraView.frameQueue.take();
	
	            switch (frame.type)
	            {
	                case CameraPreview.FRAME_AVAILABLE:
	                
	                    // render into the buffer not currently shown
	                    int index = cameraView.readyIndex == 0? 1: 0;
	                    Bitmap bitmap = cameraView.buffers[index];
	                    synchronized (bitmap)
	                    {
	                        Capture.frame(cameraView.previewSize.width, cameraView.previewSize.height,
	                                frame.timestamp, frame.data, bitmap, cameraView.mirrored);
	                    }
	
	                    // readyIndex is set only after rendering finishes and the bitmap lock is
	                    // released, so onDraw picks up only a completed bitmap.
	                    cameraView.readyIndex = index;
	                    cameraView.postInvalidate();	// UI must frame after this, since we're on worker
	
	                    synchronized (cameraView)
	                    {
	                        // Returning the buffer lets the camera fill it with a later frame. The
	                        // view lock stops setCamera from swapping the camera during the check.
	                        if (cameraView.camera != null)
	                            cameraView.camera.addCallbackBuffer(frame.data);
	                    }
	
	                    break;
	                
	                case CameraPreview.RESET_CAMERA:
	
	                    isQuit = true;
	                    break;
	                    
	                default:
	                    break;	// Should not occur
	            }
        	}
        	catch (Exception ex)
        	{
        		// Any error ends the loop, and after that no more buffers go back to the camera.
        		android.util.Log.e("CamView", "CaptureDriver", ex);
        		isQuit = true;
        	}
        }
    }
}
