package com.velvario.retrocam;

/**
 * Carries a save status and the full and preview paths back to the activity. It is meant for
 * posting to the UI thread.
 */
class ActionRunnable implements Runnable
{
    ActionRunnable(CamActivity parentActivity, int saveStatus, String savedFullPath, String savedPreviewPath)
    {
    	activity = parentActivity;
    	status = saveStatus;
    	fullPath = savedFullPath;
    	previewPath = savedPreviewPath;
    }

    public void run()
    {
    	activity.onSaveFinished(status, fullPath, previewPath);
	}

    final CamActivity activity;
    final String fullPath;
    final String previewPath;
    final int status;
}
