/*
 * Handles a tap on a preset button. It moves the selected state from the previous button to this
 * one, reads the preset index from the button's Integer tag, and passes that preset to
 * Capture.setParams.
 */
package com.velvario.retrocam;

import android.view.View;

import com.velvario.lib.Capture;

class FilterClickListener implements View.OnClickListener
{
	FilterClickListener(CamActivity parentActivity) {
		this.activity = parentActivity;
	}

	final CamActivity activity;

	@Override
	public void onClick(View button) {
		if (activity.selectedPresetView != null) {
			activity.selectedPresetView.setSelected(false);
		}
		button.setSelected(true);
		activity.selectedPresetView = button;
		activity.presetIndex = (Integer) button.getTag();
		Capture.setParams((Preset) activity.presets.get(activity.presetIndex));
	}
}
