package com.evdaro.zone.lib.core.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.evdaro.zone.lib.core.ui.image.ImageManager;

import java.util.HashSet;

import org.apache.log4j.Logger;

/**
 * Wrapper for Image data; includes image caching management.
 * 
 */
public class Image
{
	// indicator that an Image has no key...has not yet been saved to the data store
	public static final long NO_KEY = -1;

	/**
	 * The URL is the cache key. Bitmaps live in ImageManager under this URL, not in this object.
	 */
	private String mImageUrl;
	private long mKey;
	private HashSet<String> mPages = new HashSet<String>();
	/**
	 * Static, so one base URL is shared by every Image.
	 */
	private static String mBaseUrl;
	/**
	 * Only recorded through setCached and read back by isCaching. No caching behaviour here
	 * depends on it.
	 */
	private boolean mCaching = false;

    private static Logger log = Logger.getLogger(Image.class);

	/**
	 * Loads an image resource from the android resource, and returns it as an Image
	 * @param context used to access resources
	 * @param resourceId resource identifier
	 * @return Image
	 */
	public static Image loadResourceImage(final Context context, final int resourceId)
	{
        Image result = null;

        // A resourceId of zero or below yields null rather than an Image.
        if(resourceId > 0)
        {
            Bitmap bitmap = null;
            try
            {
                final BitmapFactory.Options options = new BitmapFactory.Options();
                // Note: we suppress the warning in the next line because this is operating
                // within the design assumptions of this flag.
                @SuppressWarnings("all")
                final boolean inPurgeable = true;
                // The purgeable option lets the decoder release pixel memory under pressure and
                // re-decode it on demand.
                options.inPurgeable = inPurgeable;
                bitmap = BitmapFactory.decodeResource(context.getResources(), resourceId, options);
            }
            catch(RuntimeException e)
            {
                // A decode failure is only logged. An Image is still created, with a null bitmap.
                log.error("Exception decoding icon", e);
            }
            // Resource images get a URL of the form "res:<id>", e.g. resource 42 becomes "res:42",
            // which keeps them apart from network URLs.
            result = new Image("res:"+resourceId, bitmap);
         }

         return result;
	}

    /**
     * Constructor
     * @param key keyed data store value
     * @param imageUrl image URL
     * @param bitmap initial bitmap
     * @param pages page IDs associated with this Image, if known (null otherwise)
     */
	public Image(final long key, final String imageUrl, final Bitmap bitmap, final HashSet<String> pages)
	{
		mKey = key;
		mImageUrl = imageUrl;
		mPages = pages;
		if (bitmap != null) setBitmap(bitmap);
	}

    /**
     * Constructor
     * @param key keyed data store value
     * @param imageUrl image URL
     * @param bitmap initial bitmap
     */
	public Image(final long key, final String imageUrl, final Bitmap bitmap)
	{
		this(key, imageUrl, bitmap, null);
	}

	/**
	 * Constructor
	 * @param imageUrl image URL
	 * @param bitmap initial bitmap
	 */
	public Image(final String imageUrl, final Bitmap bitmap)
	{
		this(NO_KEY, imageUrl, bitmap);
	}

	/**
	 * Constructor
	 * @param imageUrl image URL
	 */
	public Image(final String imageUrl)
	{
		this(NO_KEY, imageUrl, null);
	}

	/**
	 * Retrieves the image URL
	 * @return image URL String
	 */
	public String getImageUrl()
	{
		return mImageUrl;
	}

	/**
	 * Sets the image URL (n.b. no data validation)
	 * @param imageUrl new image URL
	 */
	public void setImageUrl(final String imageUrl)
	{
		mImageUrl = imageUrl;
	}

	/**
	 * Retrieves the image cache for this image
	 * <p/>
	 * @return the bitmap from the image cache for this image
	 * (null if the bitmap not in the cache)
	 */
	public Bitmap getBitmap()
	{
		// The lookup is by URL, so two Images with equal URLs share one cached bitmap.
		return ImageManager.getImageCache(mImageUrl);
	}

	/**
	 * Saves the bitmap to cache.
	 * <p/>
	 * If bitmap is null, associated data is removed from cache
	 * @param bitmap to cache, or null to remove associated data
     * <p/>
	 */
	public void setBitmap(final Bitmap bitmap)
	{
		// A null bitmap removes the cache entry for this URL rather than storing null.
		if(bitmap != null)
		{
			ImageManager.saveImage(mImageUrl, bitmap);
		}
		else
		{
			ImageManager.removeImage(mImageUrl);
		}
	}

	/**
	 * Retrieves the data store key
	 * @return key
	 */
	public long getKey()
	{
		return mKey;
	}

	/**
	 * Sets the data store key
	 * @param key new key value
	 */
	public void setKey(final long key)
	{
		mKey = key;
	}

	/**
	 * Retrieves the page references for this image
	 * @return HashSet of page IDs
	 */
	public HashSet<String> getPages()
	{
		return mPages;
	}

	/**
	 * Sets the page references for this image
	 * @param pages HashSet of page IDs
	 */
	public void setPages(final HashSet<String> pages)
	{
		mPages = pages;
	}

	/**
	 * Retrieves the base url
	 * @return base url
	 */
	public static String getBaseUrl()
	{
		return mBaseUrl;
	}

	/**
	 * Sets the base URL for images
	 * @param baseUrl new base URL
	 */
	public static void setBaseUrl(final String baseUrl)
	{
		mBaseUrl = baseUrl;
	}

	/**
	 * Indicates whether the image is being cached
	 * @return true if the image is being cached
	 */
	public boolean isCaching()
	{
		return mCaching;
	}

	/**
	 * Set whether the image is being cached
	 * @param caching true if the image is being cached; false otherwise
	 */
	public void setCached(final boolean caching)
	{
		this.mCaching = caching;
	}

}
