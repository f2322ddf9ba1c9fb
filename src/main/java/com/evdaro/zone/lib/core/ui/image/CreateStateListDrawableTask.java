package com.evdaro.zone.lib.core.ui.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.evdaro.psdg.android.http.HttpClient;
import com.evdaro.zone.lib.core.R;
import com.evdaro.zone.lib.core.data.ContentDB;
import com.evdaro.zone.lib.core.data.Image;

import org.apache.log4j.Logger;

// Builds a StateListDrawable for the different image states
public class CreateStateListDrawableTask extends AsyncTask<Void, Void, StateListDrawable> {
    
    private static final HttpClient httpClient = new HttpClient();
    private static Logger sLog = Logger.getLogger(CreateStateListDrawableTask.class);
    private final ImageView mImageView;
    private final Image mNormalImage, mPressedImage, mFocusedImage, mDisabledImage;
            
    /**
     * 
     * @param iv The ImageView that receives the StateListDrawable
     * @param normal The Image for the normal state (required)
     * @param pressed The Image for the pressed state, or null
     * @param focused The Image for the focused state, or null
     * @param disabled The Image for the disabled state, or null
     */
    public CreateStateListDrawableTask(ImageView iv, Image normal, Image pressed, Image focused, Image disabled) {
    	mImageView = iv;
        mNormalImage = normal;
        mPressedImage = pressed;
        mFocusedImage = focused;
        mDisabledImage = disabled;
        
        if (mImageView == null) {
        	throw new IllegalArgumentException("ImageView cannot be null");
        }
        if (mNormalImage == null) {
        	throw new IllegalArgumentException("Normal Image cannot be null");
        }
    }

	/* (non-Javadoc)
	 * @see android.os.AsyncTask#doInBackground(Params[])
	 */
	@Override
	protected StateListDrawable doInBackground(Void... params) {
		// Save the normal Image to the ImageView Tag
    	mImageView.setTag(mNormalImage.getImageUrl());
    	
    	//Normal State
    	BitmapDrawable normal = getBitmapDrawable(mNormalImage);

    	//Pressed State
    	BitmapDrawable pressed = null;
    	// Pressed, focused and disabled bitmaps are only resolved when that Image was given, so a
    	// null Image never costs a cache lookup, disk read or download.
    	if (mPressedImage != null) {
			pressed = getBitmapDrawable(mPressedImage);
    	}

    	//Focused State
    	BitmapDrawable focused = null;
    	if (mFocusedImage != null) {
        	focused = getBitmapDrawable(mFocusedImage);
    	}

    	//Disabled State
    	BitmapDrawable disabled = null;
    	if (mDisabledImage != null) {
        	disabled = getBitmapDrawable(mDisabledImage);
    	}
        
        //Add the states to a StateListDrawable
        StateListDrawable stateDrawable = new StateListDrawable();
        // StateListDrawable picks the first entry whose states match, so pressed is checked before
        // focused, then disabled; a view that is both pressed and focused shows the pressed image.
        if (mPressedImage != null) {
            stateDrawable.addState(new int[] {android.R.attr.state_pressed},
            		pressed);
        }
        if (mFocusedImage != null) {
	        stateDrawable.addState(new int[] {android.R.attr.state_focused},
	        		focused);
        }
        if (mDisabledImage != null) {
	        // The negative attribute matches when the view is not enabled.
	        stateDrawable.addState(new int[] {-android.R.attr.state_enabled},
	        		disabled);
        }
        // The empty state set matches every view, so it has to be added last; added earlier, it
        // would hide every state listed after it.
        stateDrawable.addState(new int[] {},
        		normal);
        return stateDrawable;
	}

	/**
	 * Never returns a drawable without a bitmap: it tries the Image's own bitmap, then disk or
	 * network, then the bundled default icon.
	 */
	private BitmapDrawable getBitmapDrawable(Image image) {
    	Bitmap bitmap = image.getBitmap();
    	// If the image does not have a Bitmap saved, check the disk cache then go by URL
    	if (bitmap== null) {
    		bitmap = loadBitmap(image);
    	}
    	// Make sure there is a default icon if no Bitmap is found
    	if (bitmap == null) {
    		sLog.warn("Bitmap is null ["+Image.getBaseUrl()+" / "+image.getImageUrl()+"]");
    		// The default icon is used when neither disk nor network gives a bitmap, so the state
    		// list always gets a drawable.
    		bitmap = BitmapFactory.decodeResource(mImageView.getContext().getResources(), R.drawable.ic_default);
    	}
    	BitmapDrawable bitmapDrawable = new BitmapDrawable(mImageView.getContext().getResources(), bitmap);
    	return bitmapDrawable;
	}
	
    @Override
    protected void onPostExecute(StateListDrawable stateDrawable) {
        // Runs on the UI thread after doInBackground, so the ImageView is only changed here.
        mImageView.setImageDrawable(stateDrawable);
    }

    /**
     * Loads a Bitmap from disk or downloads it, saving it locally and to the static cache
     * @param image - the Image whose URL is loaded
     * @return the Bitmap, or null if it could not be loaded
     */
    private Bitmap loadBitmap(Image image) {
        // Bitmaps read from disk are not written back; new downloads are written to disk. Both
        // kinds go into the shared memory cache.
        Bitmap bitmap = null;
        
        // Decide if the bitmap needs to be written to disk
        boolean isDiskCached = false;
        
        // Check disk cache first
        bitmap = ContentDB.getImageFromFile(mImageView.getContext(), image.getImageUrl());
        
        // If not on disk then download it
        if (bitmap == null) {
            bitmap = httpClient.getPhotoBitmap(Image.getBaseUrl(), image.getImageUrl(), mImageView.getContext());
            sLog.debug("Downloading image file="+ image.getImageUrl());
        } else { // Already on disk
            isDiskCached = true;
        }

        if (bitmap != null) {
            if (!isDiskCached) {
                // A fresh Image holding only the URL carries the bitmap to ContentDB, leaving the
                // caller's Image untouched.
                Image saveImage = new Image(image.getImageUrl()); 
    
                // Save bitmap to Image
                saveImage.setBitmap(bitmap);
                sLog.debug("Saving image file="+ saveImage.getImageUrl() +" saving image size="+bitmap.getByteCount());
                ContentDB.writeImageToFile(mImageView.getContext(), saveImage);
            }
            
            // save the image bitmap to the static cache
            ImageManager.saveImage(image.getImageUrl(), bitmap);
        }
        // Null when both the disk read and the download fail; getBitmapDrawable then uses the
        // default icon.
        return bitmap;
    }
}
