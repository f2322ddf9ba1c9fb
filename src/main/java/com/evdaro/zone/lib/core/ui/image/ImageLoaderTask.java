package com.evdaro.zone.lib.core.ui.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.evdaro.psdg.android.http.HttpClient;
import com.evdaro.zone.lib.core.PageItem;
import com.evdaro.zone.lib.core.data.ContentDB;
import com.evdaro.zone.lib.core.data.Image;

import org.apache.log4j.Logger;

/**
 * Shows the default image, then loads the bitmap ("res:" drawable, disk file, then network) off
 * the UI thread into the cache and the ImageView. With a PageItem the bitmap is drawn through
 * PageItem.setImageView with the default image as the pressed mask.
 */
public class ImageLoaderTask extends AsyncTask<Void, Void, Bitmap> {

    private static final HttpClient httpClient = new HttpClient();
    private static Logger sLog = Logger.getLogger(ImageLoaderTask.class);

    private final ImageView mImageView;
    private final Context mContext;
    private final Image mImage;
    private final int mDefaultRes;
    private final PageItem mPageItem;
    private final PageItem mSubItem;
    private final boolean mHalfSize;
    private final int[] mAlphaStates;
    private final int[] mRegularStates;
    private final ImageDownloadListener mListener;
    private Exception mError;

    private ImageLoaderTask(ImageView iv, Image image, int defaultRes, PageItem pageItem, PageItem subItem,
            boolean halfSize, int[] alphaStates, int[] regularStates, ImageDownloadListener listener) {
        mImageView = iv;
        mContext = iv.getContext();
        mImage = image;
        mDefaultRes = defaultRes;
        mPageItem = pageItem;
        mSubItem = subItem;
        mHalfSize = halfSize;
        mAlphaStates = alphaStates;
        mRegularStates = regularStates;
        mListener = listener;
        iv.setImageResource(defaultRes);
    }

    public static void loadBitmap(ImageView iv, Image image, int defaultRes, ImageDownloadListener listener) {
        new ImageLoaderTask(iv, image, defaultRes, null, null, false, null, null, listener).execute();
    }

    public static void loadBitmap(ImageView iv, Image image, int defaultRes, PageItem pageItem, boolean halfSize,
            ImageDownloadListener listener) {
        new ImageLoaderTask(iv, image, defaultRes, pageItem, null, halfSize, null, null, listener).execute();
    }

    public static void loadBitmap(ImageView iv, Image image, int defaultRes, PageItem pageItem, PageItem bsi,
            Boolean scaleHalf, ImageDownloadListener listener) {
        new ImageLoaderTask(iv, image, defaultRes, pageItem, bsi, scaleHalf != null && scaleHalf, null, null, listener).execute();
    }

    public static void loadBitmap(ImageView iv, Image image, int defaultRes, PageItem pageItem, int[] alphaStates,
            int[] regularStates, ImageDownloadListener listener) {
        new ImageLoaderTask(iv, image, defaultRes, pageItem, null, false, alphaStates, regularStates, listener).execute();
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        String url = mImage.getImageUrl();
        Bitmap bitmap = null;
        try {
            boolean download = false;
            if (url.startsWith("res:")) {
                bitmap = ImageManager.loadResourceImage(mContext, url);
            } else {
                bitmap = ContentDB.getImageFromFile(mContext, url);
                if (bitmap == null) {
                    sLog.debug("Downloading image file=" + url);
                    bitmap = httpClient.getPhotoBitmap(Image.getBaseUrl(), url, mContext);
                    download = true;
                }
            }
            if (bitmap != null) {
                ImageManager.saveImage(url, bitmap);
                // writeImageToFile takes the bitmap from the cache
                if (download) {
                    ContentDB.writeImageToFile(mContext, new Image(url));
                }
            }
        } catch (Exception e) {
            sLog.error("Loading image " + url, e);
            mError = e;
        }
        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (bitmap == null) {
            if (mListener != null) {
                mListener.imageDownloadFailed(mError != null ? mError : new Exception("No image " + mImage.getImageUrl()));
            }
            return;
        }
        // A view or sub item since tagged with another image has been reused: leave it alone
        String url = mImage.getImageUrl();
        boolean stale = (mImageView.getTag() instanceof String && !url.equals(mImageView.getTag()))
                || (mSubItem != null && mSubItem.getImageTag() != null && !url.equals(mSubItem.getImageTag()));
        if (!stale) {
            if (mPageItem == null) {
                mImageView.setImageBitmap(bitmap);
            } else if (mAlphaStates != null || mRegularStates != null) {
                mPageItem.setImageView(mImageView, bitmap, mDefaultRes, mAlphaStates, mRegularStates);
            } else {
                mPageItem.setImageView(mImageView, bitmap, mDefaultRes, mHalfSize);
            }
        }
        if (mListener != null) {
            mListener.imageDownloadSuccess(mImage);
        }
    }
}
