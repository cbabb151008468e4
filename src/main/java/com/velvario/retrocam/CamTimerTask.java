/*
 * Posts one TimerTaskRunnable to the activity's UI thread, then cancels itself so it fires only
 * once.
 */
package com.velvario.retrocam;

import java.util.TimerTask;

class CamTimerTask extends TimerTask
{
	CamTimerTask(CamActivity act)
	{
		activity = act;
	}
	
	final CamActivity activity;

	@Override
	public void run()
	{
		activity.runOnUiThread(new TimerTaskRunnable(this));
		this.cancel();
	}
}
