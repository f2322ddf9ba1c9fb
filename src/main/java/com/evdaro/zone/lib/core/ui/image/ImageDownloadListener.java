package com.evdaro.zone.lib.core.ui.image;

import com.evdaro.zone.lib.core.data.Image;

/**
 * This interface allows items with background images to know when the images are done downloading.
 */
public interface ImageDownloadListener {

	/**
	 * Method is called with the image that has been downloaded and is ready to view
	 *
	 * @param image
	 */
	public void imageDownloadSuccess(Image image);

	/**
	 * The download has failed and the default item should be shown
	 *
	 * @param e Exception that occurred while trying to download the Image
	 */
	public void imageDownloadFailed(Exception e);
}
