/*
 * One queued item for CaptureDriver: a frame type, its buffer and its arrival time.
 */
package com.velvario.retrocam;

class FrameData
{
    FrameData(CameraPreview view)
    {
    	owner = view;
    }

    final CameraPreview owner;
    int type;
    byte data[];
    long timestamp;
}
