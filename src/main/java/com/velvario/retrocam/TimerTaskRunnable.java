/*
 * When the timer fires, hides the preview's grid brackets on the UI thread, and does nothing if
 * there is no preview.
 */
package com.velvario.retrocam;

class TimerTaskRunnable implements Runnable {
	TimerTaskRunnable(CamTimerTask task) {
		timerTask = task;
	}

	final CamTimerTask timerTask;

	@Override
	public void run() {
		if (timerTask.activity.preview != null)
			timerTask.activity.preview.setGridVisible(false);
	}
}
