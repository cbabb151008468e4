/*
 * Background job that renders a 144x144 bitmap for each preset between Capture.beginThumbnails and
 * endThumbnails. It then posts the list to the UI thread through ThumbnailUpdater. The thumbnails
 * keep the order of activity.presets, so index i matches preset i.
 */
package com.velvario.retrocam;

import android.graphics.Bitmap;

import com.velvario.lib.Capture;

import java.util.ArrayList;
import java.util.List;

public class ThumbnailLoader implements Runnable {
	public ThumbnailLoader(CamActivity parentActivity) {
		activity = parentActivity;
	}

	final CamActivity activity;

	@Override
	public void run() {
		List<Bitmap> presetThumbs = new ArrayList<Bitmap>(activity.presets.size());
		Capture.beginThumbnails(144);
		for (int i = 0; i < activity.presets.size(); i++) {
			Bitmap bitmap = Bitmap.createBitmap(144,
					144, Bitmap.Config.ARGB_8888);
			Capture.getThumbnail((Preset) activity.presets.get(i), bitmap);
			presetThumbs.add(bitmap);
		}
		Capture.endThumbnails();
		activity.runOnUiThread(new ThumbnailUpdater(this, presetThumbs));
	}
}
