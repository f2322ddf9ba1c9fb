package com.evdaro.psdg.android.http;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.StatFs;

import com.evdaro.psdg.android.commons.R;
import com.evdaro.psdg.android.commons.Util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;

import org.apache.http.client.ResponseHandler;
import org.apache.log4j.Logger;

/**
 * Utility for performing HTTP requests and downloading images.
 */
public class HttpClient {

	private static final int HTTP_TIMEOUT = 12000;
	public static final Logger log = Logger.getLogger(HttpClient.class);

	/**
	 * async true if you want the request to happen on a asynchronous threaded
	 * process
	 * 
	 * url = url of the REST service (including REST parameters)
	 * */
	public String get(boolean async, final String url, final String user,
			final String pass, final Map<String, String> additionalHeaders) {
		// the string we want to return
		String s = null;

		final ResponseHandler<String> responseHandler = HTTPRequestHelper
				.getResponseHandlerInstance(url);
		// asynchronous requests discard the result
		if (async) {
			// The worker thread is never joined and its result is dropped, so an async call always
			// returns null.
			Thread t = new Thread() {
				public void run() {
					HTTPRequestHelper helper = new HTTPRequestHelper(
							responseHandler);
					helper.performGet(url, user, pass, additionalHeaders);
				}
			};
			t.start();
		} else {
			HTTPRequestHelper helper = new HTTPRequestHelper(responseHandler);
			// Runs on the calling thread and blocks until the request finishes or fails.
			s = helper.performGet(url, user, pass, additionalHeaders);
		}

		return s;
	}

	/**
	 * contentType = type of content in the body of the request (xml/json/text)
	 * async true if you want the request to happen on a asynchronous threaded
	 * thread
	 * 
	 * url = url of the REST service (including REST parameters)
	 * 
	 * body = content body and fields of an HTTP post
	 * */
	public String post(boolean async, final String contentType,
			final String url, final String user, final String pass,
			final Map<String, String> additionalHeaders,
			final Map<String, String> params, final String body) {
		log.debug("MyHttpClient.post(): " + url);
		// the string we want to return
		String s = null;
		final ResponseHandler<String> responseHandler = HTTPRequestHelper
				.getResponseHandlerInstance(url);
		// asynchronous requests discard the result
		if (async) {
			Thread t = new Thread() {
				public void run() {
					HTTPRequestHelper helper = new HTTPRequestHelper(
							responseHandler);
					helper.performPost(contentType, url, user, pass,
							additionalHeaders, params, body);
				}
			};
			t.start();
		} else {
			HTTPRequestHelper helper = new HTTPRequestHelper(responseHandler);
			s = helper.performPost(contentType, url, user, pass,
					additionalHeaders, params, body);
			// A null result is passed through unchanged and is not treated as a redirect.
			if (s == null) {
				s = null;
			} else {
				// a "302" result carries the redirect url after the status code
				if (s.startsWith("302")) {
					final String redirectUrl = s.substring(4);
					// The redirect is followed once only, with the same body, headers and
					// credentials; a second "302" is returned as it stands.
					s = helper.performPost(contentType, redirectUrl, user,
							pass, additionalHeaders, params, body);
				}
			}
		}

		return s;
	}

	private final static int IO_BUFFER_SIZE = 4 * 1024;

	/**
	 * Copies all bytes from the input stream to the output stream.
	 * 
	 * @param in
	 * @param out
	 * @throws IOException
	 */
	public static void copyStream(InputStream in, OutputStream out)
			throws IOException {
		byte[] b = new byte[IO_BUFFER_SIZE];
		int read;
		// read() returns -1 only at end of stream, so a zero-byte read keeps looping; neither
		// stream is closed here.
		while ((read = in.read(b)) != -1) {
			out.write(b, 0, read);
		}
	}

	/**
	 * Loads the bitmap for the given icon, either from the app resources or
	 * by downloading it relative to the base url.
	 * 
	 * @param baseUrl
	 * @param iconUrl
	 * @param context
	 * @return Bitmap bm.
	 */
	public Bitmap getPhotoBitmap(String baseUrl, String iconUrl, Context context) {
		log.debug("ImageManager Downloading photo bitmap: " + baseUrl + " / "
				+ iconUrl);
		Bitmap bm = null;

		// check for custom logos for configuration warning
		if (iconUrl.equals("icon.png")) {
			InputStream resource = null;
			try {
				resource = context.getResources().openRawResource(
						R.drawable.ic_app_item_logo);
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inPurgeable = true;

				bm = BitmapFactory.decodeStream(resource, null, options);
				// Falls back to the drawable when the raw stream cannot be decoded, and keeps its
				// bitmap only if it is a BitmapDrawable.
				if(bm == null) {
					Drawable drawable = context.getResources().getDrawable(
							R.drawable.ic_app_item_logo);
					if(drawable instanceof BitmapDrawable) {
						BitmapDrawable bd = (BitmapDrawable)drawable;
						bm = bd.getBitmap();
					}
				}
			} catch (Throwable e) {
				log.error("Loading bitmap factory", e);
			} finally {
				if (resource != null) {
					try {
						resource.close();
					} catch (IOException e) {
						// NOP
					}
				}
			}
		} else if (iconUrl.equals("alert_icon.png")) {

			bm = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.ic_stat_notify_app);

		} else if (iconUrl.startsWith("res:")) {

			// no bitmap is loaded for "res:" icons

		} else {
			InputStream in = null;
			URLConnection conn = null;
			String url = null;
			String accessedUrl;
			
			// Absolute "http"/"file:" urls are used as given; anything else is resolved against
			// the directory of baseUrl.
			if (iconUrl.startsWith("http") || iconUrl.startsWith("file:")) {
				url = iconUrl;
				accessedUrl = url;
			} else {
				// Reset the base url so that it points to the "directory" vs.
				// the file

				if (baseUrl != null) {
					if (!baseUrl.endsWith("/")) {
						url = baseUrl.substring(0,
								baseUrl.lastIndexOf("/") + 1);
					} else {
						url = baseUrl;
					}
				}
				
				// When baseUrl is null, url stays null and the string concatenation below yields
				// "null" followed by the icon name.
				String accessedIconFileName = iconUrl;

				try {
					// Only spaces are escaped; "a b.png" becomes "a%20b.png", while url keeps the
					// unescaped name for logging.
					accessedIconFileName = accessedIconFileName.replace(" ", "%20");
				} catch (Throwable e) {
					log.error("encoding '" + iconUrl + "'", e);
				}

				// Add the icon "file" to the path
				accessedUrl = url + accessedIconFileName;

				url = url + iconUrl;
			}

			try {
				log.debug("ImageManager Downloading image " + url + " accessed="
						+ accessedUrl);
				conn = new URL(accessedUrl).openConnection();

				// Set a timeout value to limit the wait time for image read
				conn.setConnectTimeout(HTTP_TIMEOUT);
				conn.setReadTimeout(HTTP_TIMEOUT);

				conn.setDoInput(true);
				conn.setDoOutput(false);
				conn.setUseCaches(false);
				int rc = HttpURLConnection.HTTP_OK;
				if (conn instanceof HttpURLConnection) {
					HttpURLConnection httpConn = (HttpURLConnection) conn;
					httpConn.setRequestMethod("GET");

					// Make the request and get the response
					rc = httpConn.getResponseCode();
					log.debug("HTTP Response " + rc);
				}
				if (rc == HttpURLConnection.HTTP_OK) {
					in = conn.getInputStream();

					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inPurgeable = true;
					options.inScaled = true;
					// scale from a source density of 2 to the device density
					options.inDensity = 2;
					options.inTargetDensity = Util.getTargetDeviceDensity(context);
					bm = BitmapFactory.decodeStream(in, null, options);
					log.debug("ImageManager download http image="+url+" width="+options.outWidth+" height="+options.outHeight+" density="+Util.getTargetDeviceDensity(context));
				}
				
				if(bm!=null){
					// save the decoded image to a file named after the last path segment
					writeImageToFile(context, bm,
							accessedUrl.substring(accessedUrl.lastIndexOf("/") + 1));
				}
			} catch (IOException ioe) {
				log.error("Could not load icon: " + url, ioe);
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException ioe) {
						log.error("IO Exception ", ioe);
					}
				}
			}
		}
		return bm;
	}


	@SuppressLint("NewApi")
	public static void writeImageToFile(Context context,
			Bitmap bitmap, String imageFileNameStr) {
		// convert the bitmap to PNG form and save it to the app's
		// internal imageFiles directory
		File imgDir = null;
		FileOutputStream fileOutputStream = null;
		
		// before saving the image to internal file check if
		// available memory is large enough
		StatFs sFS = new StatFs(Environment.getDataDirectory().getPath());
		
		// Cast to long before multiplying so that large volumes do not overflow int arithmetic.
		long av = (long)sFS.getAvailableBlocks() * sFS.getBlockSize();
		int bmSize = bitmap.getByteCount();
		// Requires the raw bitmap size plus about 100 KB headroom; the PNG written is usually
		// smaller, so this is a conservative check.
		if (av > (bmSize + 100000)) {
			imgDir = context.getDir("imageFiles", Context.MODE_PRIVATE);
			// The file is overwritten if an image of the same name already exists.
			imgDir.mkdirs();
			String imageFileFullPathStr = imgDir.getAbsolutePath()
					+ "/" + imageFileNameStr;
			try {
				fileOutputStream = new FileOutputStream(imgDir.getAbsolutePath()
						+ "/" + imageFileNameStr);

				bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
				
				// Closing here and again in finally is harmless; the second close is there for the
				// exception paths.
				fileOutputStream.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (fileOutputStream != null) {
					try {
						fileOutputStream.close();
					} catch (IOException e) {
						log.error("Error close image write stream:"+e);
					}
				}
			}
			
		} else {
			log.error("Internal space available:  " + av + "...not enough to save image " + imageFileNameStr + " to file...");
		}
	}

}
