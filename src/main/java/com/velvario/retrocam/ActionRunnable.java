package com.velvario.retrocam;

/**
 * Carries a save result and two strings back to the activity. It is meant for posting to the UI
 * thread.
 */
class ActionRunnable implements Runnable
{
    ActionRunnable(CamActivity parentActivity, int saveResult, String thePath, String content)
    {
    	activity = parentActivity;
    	mode = saveResult;
    	title = thePath;
    	subtitle = content;
    }

    public void run()
    {
    	activity.onSaveFinished(mode, title, subtitle);
	}

    final CamActivity activity;
    final String title;
    final String subtitle;
    final int mode;
}
