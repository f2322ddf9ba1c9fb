package com.evdaro.zone.lib.core.ui.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;
import android.widget.ImageView;

import com.evdaro.zone.lib.core.PageItem;
import com.evdaro.zone.lib.core.data.Image;

import org.apache.log4j.Logger;

/**
 * Class holds a static reference to a Cache of Bitmaps.
 */
public class ImageManager {
    /**
     * The memory cache gets one eighth of the heap limit.
     */
    public static final int PORTION_OF_TOTAL = 8;
    public static final int KILOBYTE = 1024;
    private static final Logger log = Logger.getLogger(ImageManager.class);
    //This cache only holds Bitmaps while the app is running.
    private static LruCache<String, Bitmap> IMAGE_CACHE = null;

    // Initialize the Image Cache
    static {
        initializeImageCache();
    }

    /**
     * Only builds the cache when none exists, so repeated calls keep the existing entries.
     */
    public static void initializeImageCache() {
        if (IMAGE_CACHE == null) {
            // Use a portion of the maximum memory available for the app, in KB
            final int maxMemory = (int) (Runtime.getRuntime().maxMemory()/KILOBYTE/PORTION_OF_TOTAL);

            IMAGE_CACHE = new LruCache<String, Bitmap>(maxMemory) {

                @Override
                protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
                    log.debug("Removing image="+key+" oldValue="+ oldValue +" newValue"+ newValue);

                    super.entryRemoved(evicted, key, oldValue, newValue);
                }

                // Entries are weighed in KB to match the capacity unit. A bitmap under 1 KB weighs
                // 0 and never counts toward eviction.
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    // The cache size will be measured in kilobytes rather
                    // than number of items.
                    int size = bitmap.getByteCount() / KILOBYTE;   //KiB
                    log.debug("size of image="+key+" Size="+size+" KB");
                    return size;
                }
            };
        }
    }

    /**
     * Getter that returns a Bitmap
     * @param key
     * @return
     */
    public static Bitmap getImageCache(String key) {
        // clearImageCache empties the cache without nulling it, so this lazy setup only matters
        // before the static initializer has run.
        if (IMAGE_CACHE == null) {
            initializeImageCache();
        }

        // Keys go through processImageUrl, so URLs with a path keep their whole text as the cache
        // entry.
        return IMAGE_CACHE.get(processImageUrl(key));
    }

    /**
     * Save this Bitmap for future use
     * @param key
     * @param value
     */
    public static void saveImage(String key, Bitmap value) {
        if (IMAGE_CACHE == null) {
            initializeImageCache();
        }

        final String keyName = processImageUrl(key);
        // A key that is already present keeps its first bitmap; a later save with a new bitmap is
        // ignored.
        if (IMAGE_CACHE.get(keyName) == null) {
            //Write image to cache
            IMAGE_CACHE.put(keyName, value);
            log.debug("size of CACHE after ADD key=" + keyName + " Size=" + IMAGE_CACHE.size());
        }
    }

    /**
     * Does nothing when the cache was never built.
     */
    public static void removeImage(String key) {
        if (IMAGE_CACHE != null) {
            IMAGE_CACHE.remove(processImageUrl(key));

            log.debug("size of CACHE after remove key=" + key + " Size=" + IMAGE_CACHE.size());
        }
    }

    public static void clearImageCache() {
        if (IMAGE_CACHE != null) {
            IMAGE_CACHE.evictAll();
        }
    }

    /**
     * Load a local resource image
     * @param context
     * @param imageUrl
     * @return
     */
    public static Bitmap loadResourceImage(Context context, String imageUrl) {
        return loadResourceImage(context, imageUrl, false);
    }

    /**
     * Load a local resource image
     * @param context
     * @param imageUrl
     * @param rescale
     * @return
     */
    public static Bitmap loadResourceImage(Context context, String imageUrl, boolean rescale) {
        Bitmap bitmap = null;
        // Removes every "res:" in the string, not just a leading one. For example, "res:ic_star"
        // looks up the drawable named "ic_star".
        String resName = imageUrl.replace("res:", "");
        int resId = context.getResources().getIdentifier(resName, "drawable", context.getPackageName());

        ImageManager.log.debug("ImageManager resource name: "+resName);
        // getIdentifier returns 0 when no drawable has that name; the method then returns null.
        if (resId > 0) {
            try {
                BitmapFactory.Options o = new BitmapFactory.Options();
                // With inJustDecodeBounds false the full bitmap is decoded; outWidth and outHeight
                // are filled in as well and are logged below. The rescale flag is not read.
                o.inJustDecodeBounds = false;
                o.inPurgeable = true;
                bitmap = BitmapFactory.decodeResource(context.getResources(), resId, o);
                ImageManager.log.debug("ImageManager RESCALED name=" + resName + " width=" + o.outWidth + " height=" + o.outHeight);
            } catch (RuntimeException e) {
                // Decode failures are logged and the method returns null rather than throwing.
                ImageManager.log.error("Exception decoding icon", e);
            }
        }
        return bitmap;
    }

    public static void loadBitmap(ImageView icon, Image image, int default_image) {
        ImageLoaderTask.loadBitmap(icon, image, default_image, null);
    }

    public static void loadBitmap(ImageView icon, Image image, int default_image, ImageDownloadListener listener) {
        ImageLoaderTask.loadBitmap(icon, image, default_image, listener);
    }

    public static void loadBitmap(ImageView iv, Image image, int default_image, PageItem pageItem, boolean halfSize, ImageDownloadListener listener) {
        ImageLoaderTask.loadBitmap(iv, image, default_image, pageItem, halfSize, listener);
    }

    public static void loadBitmap(ImageView iv, Image image, int default_image, PageItem pageItem, PageItem bsi) {
        loadBitmap(iv, image, default_image, pageItem, bsi, false, null);
    }

    public static void loadBitmap(ImageView iv, Image image, int default_image, PageItem pageItem, PageItem bsi, ImageDownloadListener listener) {
        loadBitmap(iv, image, default_image, pageItem, bsi, false, listener);
    }

    public static void loadBitmap(ImageView iv, Image image, int default_image, PageItem pageItem, PageItem bsi, Boolean scaleHalf, ImageDownloadListener listener) {
        ImageLoaderTask.loadBitmap(iv, image, default_image, pageItem, bsi, scaleHalf, listener);
    }

    public static void loadBitmap(ImageView iv, Image image, int default_image, PageItem gallery_item, int[] alphaStates, int[] regularState, ImageDownloadListener listener) {
        ImageLoaderTask.loadBitmap(iv, image, default_image, gallery_item, alphaStates, regularState, listener);
    }

    public static int getResourceId(Context context, String imageURL) {
        // Returns 0 when no drawable of that name exists in this package.
        String resName = imageURL.replace("res:", "");
        int resId = context.getResources().getIdentifier(resName, "drawable", context.getPackageName());
        return resId;
    }

    // Keeps an image URL that has a '/' whole; otherwise reduces it to the part after its last ':'
    private static String processImageUrl(String imageUrl) {
        if (imageUrl != null) {
            int imageLoc = -1;
            if (imageUrl.indexOf('/') == -1 && imageUrl.indexOf(':') != -1) {
                imageLoc = imageUrl.lastIndexOf(':');
            }
            imageUrl = imageUrl.substring(imageLoc + 1);
        }
        return imageUrl;
    }
}
