/*
 * On the UI thread, stores the rendered thumbnails on the activity and then rebuilds the preset
 * list from them.
 */
package com.velvario.retrocam;

import java.util.List;

class ThumbnailUpdater implements Runnable
{
	ThumbnailUpdater(ThumbnailLoader thumbnailLoader, List thumbnails)
	{
		loader = thumbnailLoader;
		thumbs = thumbnails;
	}
	
	final ThumbnailLoader loader;
	final List thumbs;
	
	@Override
	public void run()
	{
		loader.activity.presetThumbs = thumbs;
		loader.activity.populatePresets();
	}
}
