/*
 * Static helpers for an Android widget that fetch images over HTTP (either into an in-memory
 * Bitmap or as raw bytes into the app cache directory), fetch and parse a JSON object, save and
 * load PNG bitmaps in that cache directory, and report whether a usable network is active. The
 * download and bitmap file methods address files by name under the same cache directory, so a name
 * written by downloadImageFromURL or saveBitmapFile can later be read with loadBitmapFile. The
 * network methods catch their failures, log them to both log4j and the Android log, and report
 * them to the caller as null or false.
 */
package com.evdaro.zone.lib.entertainment.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import org.apache.http.util.ByteArrayBuffer;
import org.apache.log4j.Logger;
import org.json.JSONObject;

public class WidgetProviderUtil {

    /**
     * Shared by the three network methods; the two file methods write only to the Android log.
     */
    private static Logger log = Logger.getLogger(WidgetProviderUtil.class);
    /**
     * Private so the class cannot be instantiated; every member is static.
     */
    private WidgetProviderUtil() {
    }

    /**
     * Returns the decoded image, or null when the status is not 2xx, when any caught exception
     * occurs, or when BitmapFactory cannot decode the body.
     */
    public static Bitmap loadImageFromURL(String url) {
        URL aUrl;
        URI uri;
        HttpURLConnection con = null;
        Bitmap myBitmap = null;
        try {
            aUrl = new URL(url);
            // The multi-argument URI constructor quotes characters that are illegal in each
            // component, so a path such as "/a b.png" is sent as "/a%20b.png". These constructors
            // also always quote '%', so an input that already contains "%20" is sent as "%2520".
            uri = new URI(aUrl.getProtocol(), aUrl.getUserInfo(),
                    aUrl.getHost(), aUrl.getPort(), aUrl.getPath(),
                    aUrl.getQuery(), aUrl.getRef());
            URL end_url = uri.toURL();
            con = (HttpURLConnection) end_url.openConnection();
            // Only connection setup is bounded (10000 ms, or 10 s); no read timeout is set, so a
            // stalled body read is not cut off here.
            con.setConnectTimeout(10000);

            // getResponseCode connects and sends the request itself. The later connect() call then
            // has no further effect, because connect is ignored on an already connected
            // HttpURLConnection.
            int http_status = con.getResponseCode();
            con.connect();
            try {
                // Integer division accepts the whole 2xx range: 200/100 and 206/100 are both 2,
                // while 304/100 is 3 and leaves the result null.
                if (http_status / 100 == 2) {
                    InputStream in = con.getInputStream();
                    myBitmap = BitmapFactory.decodeStream(in);
                }

            } catch (SocketTimeoutException e) {
                // A timeout while opening the body stream is handled here and logged the same way
                // as an outer timeout. Other IOExceptions from the body propagate to the outer
                // catches.
                log.error("WidgetProviderUtil loadImageFromURL SocketTimoutException from "
                        + url, e);
                Log.d("WidgetProviderUtil loadImageFromURL",
                        "SocketTimeoutException e", e);
            }

        } catch (SocketTimeoutException e) {
            log.error("WidgetProviderUtil loadImageFromURL SocketTimoutException from "
                    + url, e);
            Log.d("WidgetProviderUtil loadImageFromURL",
                    "SocketTimeoutException e", e);
        } catch (MalformedURLException e) {
            log.error("WidgetProviderUtil loadImageFromURL MalformedURLException from "
                    + url, e);
            Log.d("WidgetProviderUtil loadImageFromURL",
                    "MalformedURLException e", e);
        } catch (IOException e) {
            log.error("WidgetProviderUtil loadImageFromURL IOException from "
                    + url, e);
            Log.d("WidgetProviderUtil loadImageFromURL", "IOException e", e);
        } catch (URISyntaxException e) {
            log.error("WidgetProviderUtil loadImageFromURL URISyntaxException from "
                    + url, e);
            Log.d("WidgetProviderUtil loadImageFromURL",
                    "URISyntaxException e" + url, e);
        } finally {
            // Runs on success and on failure. con is still null when the URL or URI could not be
            // built, for example for a malformed string.
            if (con != null) {
                con.disconnect();
            }
        }
        return myBitmap;
    }

    /**
     * Copies the response body byte for byte into cacheDir/name, overwriting any file with that
     * name. It returns true only after the whole body is written and the stream closes without
     * error. No decoding happens, so any 2xx body is stored as-is.
     */
    public static boolean downloadImageFromURL(Context context, String url,
            String name) {
        // The application context makes getCacheDir resolve to the app's own cache directory,
        // whatever kind of context is passed in.
        Context mContext = context.getApplicationContext();
        URL aUrl;
        URI uri;
        HttpURLConnection con = null;
        File myFile = new File(mContext.getCacheDir(), name);
        boolean cache = false;
        try {
            aUrl = new URL(url);
            uri = new URI(aUrl.getProtocol(), aUrl.getUserInfo(),
                    aUrl.getHost(), aUrl.getPort(), aUrl.getPath(),
                    aUrl.getQuery(), aUrl.getRef());
            URL end_url = uri.toURL();
            con = (HttpURLConnection) end_url.openConnection();
            con.setConnectTimeout(10000);

            int http_status = con.getResponseCode();
            con.connect();

            if (http_status / 100 == 2) {
                // The body is copied in 1500-byte chunks. For example, a 4000-byte body is written
                // as 1500, 1500 and 1000 bytes, and then read returns -1 and the loop ends.
                byte[] bitData = new byte[1500];
                int bytes = 0;
                OutputStream out = null;
                try {
                    InputStream is = con.getInputStream();
                    out = new FileOutputStream(myFile);
                    while ((bytes = is.read(bitData, 0, bitData.length)) >= 0) {
                        out.write(bitData, 0, bytes);
                    }
                    cache = true;

                } catch (Exception e) {
                    // Any failure during the copy is handled here, before cache is set to true, so
                    // the method returns false. The file may already hold the bytes written before
                    // the failure.
                    log.error(
                            "WidgetProviderUtil Exception downloadImageFromURL from "
                                    + url, e);
                    Log.d("WidgetProviderUtil downloadImageFromURL",
                            "Exception " + url, e);
                } finally {
                    if (out != null) {
                        // An IOException from close skips the inner catch and reaches the outer
                        // IOException handler.
                        out.close();
                    }
                }
            }

        } catch (SocketTimeoutException e) {
            log.error(
                    "WidgetProviderUtil SocketTimoutException downloadImageFromURL from "
                            + url, e);
            Log.d("WidgetProviderUtil downloadImageFromURL",
                    "SocketTimeoutException from " + url, e);
        } catch (MalformedURLException e) {
            log.error(
                    "WidgetProviderUtil MalformedURLException downloadImageFromURL from "
                            + url, e);
            Log.d("WidgetProviderUtil downloadImageFromURL",
                    "MalformedURLException e" + url, e);
        } catch (IOException e) {
            log.error(
                    "WidgetProviderUtil downloadImageFromURL IOException from "
                            + url, e);
            Log.d("WidgetProviderUtil downloadImageFromURL", " IOException e"
                    + url, e);
            // This is the case where the copy finished and cache was already true, but closing the
            // file failed; the result is turned back to false.
            cache = false;
        } catch (URISyntaxException e) {
            log.error(
                    "WidgetProviderUtil downloadImageFromURL URISyntaxException from "
                            + url, e);
            Log.d("WidgetProviderUtil downloadImageFromURL",
                    "URISyntaxException e" + url, e);

        } finally {
            if (con != null) {
                con.disconnect();
            }
        }
        return cache;
    }

    /**
     * The context argument is not used. Unlike the image methods, the string is opened without URI
     * re-quoting, so it must already be a valid URL.
     */
    public static JSONObject loadJson(Context context, String url) {
        HttpURLConnection connection = null;

        JSONObject object = null;
        try {
            URL urlstring = new URL(url);
            connection = (HttpURLConnection) urlstring.openConnection();
            connection.setConnectTimeout(10000);
            // Here connect() runs before getResponseCode, which then reads the status from the
            // open connection.
            connection.connect();
            int http_status = connection.getResponseCode();
            try {
                if (http_status / 100 == 2) {
                    InputStream in = connection.getInputStream();
                    BufferedInputStream bis = new BufferedInputStream(in);
                    // The buffer starts at 1000 bytes and grows as chunks are appended. offset
                    // stays 0, so each append takes the first read bytes of buffer.
                    ByteArrayBuffer baf = new ByteArrayBuffer(1000);
                    int offset = 0;
                    byte[] buffer = new byte[1024];
                    while (true) {
                        int read = bis.read(buffer);
                        if (read == -1)
                            break;
                        baf.append(buffer, offset, read);
                    }

                    // Uses the platform default charset, which on Android is UTF-8.
                    String sObject = new String(baf.toByteArray());
                    Log.d("loadJson object", sObject);
                    // Throws JSONException when the body is not a JSON object, for example an
                    // array like "[1]". The inner catch turns that into a null result.
                    object = new JSONObject(sObject);
                }
            } catch (Exception e) {
                // Any Exception from reading or parsing is handled here, so the outer handlers
                // only see failures from opening the connection or fetching the status.
                log.error("WidgetProviderUtil loadJson Exception from " + url,
                        e);
                Log.d("WidgetProviderUtil loadJson", "Exception e from " + url,
                        e);
                object = null;
            }
        } catch (SocketTimeoutException e) {
            log.error("WidgetProviderUtil loadJson SocketTimoutException from "
                    + url, e);
            Log.d("WidgetProviderUtil loadJson", "SocketTimeoutException e", e);
            object = null;
        } catch (MalformedURLException e) {
            log.error(
                    "WidgetProviderUtil loadJson MalformedURLException from "
                            + url, e);
            Log.d("WidgetProviderUtil loadJson ", "MalformedURLException e", e);
            object = null;
        } catch (IOException e) {
            log.error("WidgetProviderUtil loadJson IOException from " + url, e);
            Log.d("WidgetProviderUtil loadJson ", "IOException e", e);
            object = null;
        } catch (Throwable t) {
            // This also catches Errors such as OutOfMemoryError from the outer block, so the
            // method still returns null instead of throwing.
            log.error("WidgetProviderUtil loadJson Throwable from " + url, t);
            Log.d("WidgetProviderUtil loadJson ", "Throwable t", t);
            object = null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return object;
    }

    /**
     * Returns true only for an active mobile, Wi-Fi or WiMAX network that is available and not
     * roaming. Roaming mobile data, Ethernet and having no active network all give false.
     */
    public static boolean checkConnection(Context context) {
        Context mContext = context.getApplicationContext();
        // Reading network state needs the ACCESS_NETWORK_STATE permission.
        ConnectivityManager cm = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        // getActiveNetworkInfo returns null when there is no default network.
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null)
            return false;

        if ((info.getType() == ConnectivityManager.TYPE_MOBILE
                || info.getType() == ConnectivityManager.TYPE_WIFI ||
                info.getType() == ConnectivityManager.TYPE_WIMAX)
                && info.isAvailable() && !info.isRoaming())
            return true;
        else
            return false;
    }

    /**
     * Writes the bitmap as PNG to cacheDir/file, replacing any existing file; I/O failures are
     * logged and otherwise ignored.
     */
    public static void saveBitmapFile(String file, Bitmap image,
            Context context) {
        Context mContext = context.getApplicationContext();
        File myFile = new File(mContext.getCacheDir(), file);
        try {

            // Encoding into memory first means the file is only opened once compression has
            // produced its bytes.
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument of 100 is ignored.
            image.compress(Bitmap.CompressFormat.PNG, 100, bos);
            byte[] bitmapdata = bos.toByteArray();
            FileOutputStream fos = new FileOutputStream(myFile);
            fos.write(bitmapdata);
            fos.flush();
            fos.close();

        } catch (FileNotFoundException e) {
            Log.d("WidgetProviderUtil saveBitmapFile", " FileNotFoundException",
                    e);
        } catch (IOException e) {
            Log.d("WidgetProviderUtil saveBitmapFile", " IOException", e);
        }
    }

    /**
     * Reads a file written by saveBitmapFile or downloadImageFromURL under the same name. It
     * returns null when the file does not exist or its contents cannot be decoded.
     */
    public static Bitmap loadBitmapFile(String file, Context context) {

        Bitmap bit = null;
        Context mContext = context.getApplicationContext();
        File myFile = new File(mContext.getCacheDir(), file);
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(myFile);
            bit = BitmapFactory.decodeStream(fis);
        } catch (FileNotFoundException e) {
            Log.d("WidgetProviderUtil loadBitmapFile", " FileNotFoundException",
                    e);
        } finally {
            if (fis != null) {
                try {
                    // A failure to close is printed and ignored, so the decoded bitmap is still
                    // returned.
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bit;
    }

}
