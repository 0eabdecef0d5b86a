/*
 * Keeps one shared image loader. It is configured on the first call to getImageLoader, and later
 * calls return the same instance. That first call builds the default display options and limits
 * the memory cache to 15% of the app's available memory.
 */
package com.alnolia.pad.framework.cache;

import android.graphics.Bitmap;

import com.alnolia.pad.KankanPadApplication;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.cyvolio.kankan.pad.R;

public class ImageLoaderHolder {
	private static ImageLoader imageLoader;
	private static DisplayImageOptions displayOptions;

	public static ImageLoader getImageLoader() {
		if (imageLoader != null) {
			return imageLoader;
		}

		initDisplayOptions();

		ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(KankanPadApplication.appContext)
				.defaultDisplayImageOptions(displayOptions).memoryCacheSizePercentage(15).build();
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(configuration);
		return imageLoader;
	}

	private static void initDisplayOptions() {

		// Options are built only once and reused.
		if (displayOptions != null) {
			return;
		}

		// RGB_565 uses 2 bytes per pixel instead of 4. The default poster is shown while loading
		// and on failure, and images are cached in memory and on disk.
		displayOptions = new DisplayImageOptions.Builder()
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.considerExifParams(false)
				.showImageOnLoading(R.drawable.default_poster)
			    .showImageOnFail(R.drawable.default_poster)
				.cacheInMemory(true).cacheOnDisc(true)
				.build();
	}
}
