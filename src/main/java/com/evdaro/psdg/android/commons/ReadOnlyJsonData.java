package com.evdaro.psdg.android.commons;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.evdaro.psdg.android.http.HTTPRequestHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;

import org.apache.log4j.Logger;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Base read only json data access
 * 
 */
public class ReadOnlyJsonData {
    private static Logger log = Logger.getLogger(ReadOnlyJsonData.class);
    private String mSource;
    private long mVersion;
    private final JSONObject mData;
    private Context mApplicationContext;

    /**
     * Called to initialize a cached JSON resource file. The resource file is updated if-and-only-if
     * either:
     * <ol>
     * <li>The file in the resources has a newer "version"
     * <li>The file in the resources indicates a different "brand" abbreviation
     * </ol>
     * 
     * @param context application context used to read file resources
     * @param path path of file in the companion file system. This file is used as the cache file.
     *            If a cache miss occurs then the system initializes this with the contents of the
     *            resource file
     * @param resource resource ID of the resource JSON file. This is expected to be
     *            {@code /res/raw/file_NAME_json.json} where the {@code file_NAME_json} part becomes
     *            this value
     * @param forceClear true to delete the cached file before loading
     * @return the instance of the JSON data
     */
    protected static JSONObject initialize(Context context, String path, int resource,
            boolean forceClear) {
        // Cache file wins unless the bundled resource has a higher "version" or a different
        // "brand". Returns null only when neither source parses.
        final Resources resources = context.getResources();

        JSONObject resourceData = null;
        JSONObject cachedData = null;
        InputStream in = null;

        // Deleting first makes the cache read miss, so the resource is always used and rewritten.
        if (forceClear) {
            context.deleteFile(path);
        }

        // Attempt to load data from the file on persistent storage
        try {
            final File cacheFile = context.getFileStreamPath(path);
            // A missing cache file is not an error; cachedData stays null and the resource
            // decides.
            if (cacheFile.exists()) {
                in = new FileInputStream(cacheFile);
                cachedData = readInputStream(in);
            }
        } catch (Throwable error) {
            log.error("Loading data from " + path, error);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Throwable e) {
                    log.debug("Error closing input stream: ", e);
                }
            }
        }

        // Attempt to load data directly from the resources
        in = null;
        try {
            in = resources.openRawResource(resource);
            resourceData = readInputStream(in);
        } catch (Throwable error) {
            log.error("Initializing resource data from " + resource, error);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Throwable e) {
                    log.debug("Error closing input stream: ", e);
                }
            }
        }

        // Do we need to store the data from the resources?
        boolean saveData = false;
        JSONObject usableData = null;
        if (cachedData != null) {
            usableData = cachedData;
            if (resourceData != null) {
                // Missing versions default to 0, e.g. cache 3 vs resource 4 replaces the cache,
                // cache 4 vs resource 4 keeps it unless brands differ.
                final long cachedVersion = cachedData.optLong("version", 0);
                final long resourceVersion = resourceData.optLong("version", 0);

                if (cachedVersion < resourceVersion) {
                    saveData = true;
                } else {
                    // A missing brand reads as "", so a cache with no brand and a resource with a
                    // brand still differ and trigger a rewrite.
                    final String cachedBrand = cachedData.optString("brand", "");
                    final String resourceBrand = resourceData.optString("brand", "");
                    if (cachedBrand == null || !cachedBrand.equals(resourceBrand)) {
                        saveData = true;
                    }
                }

                if (saveData) {
                    usableData = resourceData;
                    // Old cache is removed before writing; if the write then fails the file is
                    // gone but resourceData is still returned.
                    context.deleteFile(path);
                }
            }
        } else if (resourceData != null) {
            usableData = resourceData;
            saveData = true;
        }

        if (saveData && usableData != null) {
            FileOutputStream fileOutputStream = null;
            try {
                final String usableDataString = usableData.toString();
                // MODE_PRIVATE truncates any existing file. getBytes uses the platform default
                // charset, which must match the one InputStreamReader uses when reading back.
                fileOutputStream = context.openFileOutput(path, Context.MODE_PRIVATE);
                fileOutputStream.write(usableDataString.getBytes());
            } catch (Throwable error) {
                log.error("saving JSON data to " + path, error);
            } finally {
                try {
                    if (fileOutputStream != null) {
                        fileOutputStream.close();
                    }
                } catch (Throwable e) {
                    log.debug("Error closing output stream: ", e);
                }
            }
        }

        return usableData;
    }

    /**
     * Called to load JSON data from the given URL.
     * 
     * @param context application context used for accessing network resource
     * @param url URL path of the JSON resource
     * @return JSONObject built from JSON content referenced by URL
     */
    protected static JSONObject loadJsonFromUrl(Context context, String url) {
        JSONObject result = null;
        HttpURLConnection connection = null;
        byte[] buffer = null;

        try {
            Log.d("**CONNECTION**", "load JSON from URL: " + url);

            // The URL is resolved before the request; the resolved form, not the caller's, is
            // logged on failure and stored as "source".
            url = Util.resolveUrl(context, url);
            connection = HTTPRequestHelper.prepareGetRequest(url);

            int rc = connection.getResponseCode();
            // Only 200 counts as success; every other code, including other 2xx and redirects left
            // unfollowed, is logged and yields null.
            if (rc == HttpURLConnection.HTTP_OK) {
                buffer = HTTPRequestHelper.readResult(connection);

                final String content = new String(buffer, "UTF-8");

                JSONTokener tokener = new JSONTokener(content);
                // A top-level array or other non-object throws ClassCastException here, which is
                // caught and turns into null.
                result = (JSONObject) tokener.nextValue();
                if (result != null) {
                    // Marks the data with where it came from, so the constructor's mSource
                    // reflects the resolved URL.
                    result.put("source", url);
                }
            } else {
                throw new Exception("HTTP protocol error: " + rc);
            }
        } catch (Throwable error) {
            log.error("Loading resource data from " + url, error);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }

        return result;
    }

    /**
     * Alternate URL loader; currently always returns {@code null}.
     * 
     * @param context application context used for accessing network resource
     * @param url URL path of the JSON resource
     * @return always {@code null}
     */
    protected static JSONObject loadJsonFromUrl2(Context context, String url) {
        return null;
    }

    /**
     * Save JSON data to the filesystem
     * 
     * @param context application context used for accessing filesystem
     * @param path name of the private app file to save the JSON data to
     * @param data {@link JSONObject} containing data to save
     * @throws IOException
     */
    protected static void saveJsonData(Context context, String path, JSONObject data)
            throws IOException {
        // Null data writes nothing and leaves any existing file untouched. Write errors propagate
        // to the caller, unlike initialize.
        if (data != null) {
            FileOutputStream fileOutputStream = null;
            try {
                final String dataString = data.toString();
                fileOutputStream = context.openFileOutput(path, Context.MODE_PRIVATE);
                fileOutputStream.write(dataString.getBytes());
            } finally {
                try {
                    if (fileOutputStream != null) {
                        fileOutputStream.close();
                    }
                } catch (Throwable e) {
                    log.debug("Error closing output stream: ", e);
                }
            }
        }
    }

    /**
     * Constructor.
     * 
     * @param context
     * @param data
     */
    protected ReadOnlyJsonData(Context context, JSONObject data) {
        if (context != null) {
            mApplicationContext = context.getApplicationContext();
        } else {
            mApplicationContext = null;
        }
        // A null data argument becomes an empty object so getData and getString never need a null
        // check.
        if (data == null) {
            data = new JSONObject();
        }

        mData = data;
        // "missing" and 0 mark data with no source or version field, as distinct from
        // createDefaultData's "default".
        mSource = data.optString("source", "missing");
        mVersion = data.optLong("version", 0);
    }

    /**
     * Getter for the application context used to create the data.
     * 
     * @return the application context or {@code null}
     */
    public Context getApplicationContext() {
        return mApplicationContext;
    }

    /**
     * Getter for the raw JSON data of this object
     */
    public JSONObject getData() {
        return mData;
    }

    // /////////////////////////////////////////////
    // JSONObject wrappers
    // /////////////////////////////////////////////

    /**
     * Wrapper around the JSON {@code optString} method
     * 
     * @param key
     * @param defaultValue
     */
    public String getString(String key, String defaultValue) {
        return mData.optString(key, defaultValue);
    }

    /**
     * @return the source from which the data loaded
     */
    public String getSource() {
        return mSource;
    }

    /**
     * Setter for the source of the data
     * 
     * @param source name of the source
     */
    public void setSource(String source) {
        mSource = source;
    }

    /**
     * Getter for the version number of this object.
     * 
     * @return version number
     */
    public long getVersion() {
        return mVersion;
    }

    /**
     * Setter for the version of the data
     * 
     * @param version version we loaded from
     */
    public void setVersion(long version) {
        mVersion = version;
    }

    /**
     * Called to create a new JSON object with only default attributes set. This includes the version
     * set to 0 and source "default".
     */
    protected static JSONObject createDefaultData() {
        JSONObject data = new JSONObject();
        try {
            data.put("version", 0L);
            data.put("source", "default");
        } catch (JSONException e) {
            log.error("Error creating default object", e);
        }

        return data;
    }

    /**
     * called to parse apart and create a new {@code JSONObject} from the input stream.
     * 
     * @param in stream to parse
     * @return the parsed object, or {@code null} if parsing failed
     * @throws IOException
     */
    protected static JSONObject readInputStream(InputStream in) throws IOException {
        JSONObject result = null;

        StringBuilder builder = new StringBuilder();
        // Decoded with the platform default charset. Line endings are normalized to "\n", harmless
        // to JSON parsing.
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        try {
            String line = null;
            while ((line = reader.readLine()) != null) {
                builder.append(line + "\n");
            }
        } finally {
            reader.close();
        }

        final String jsonString = builder.toString();
        JSONTokener tokener = new JSONTokener(jsonString);
        try {
            // Parse failures, including a non-object top level, are logged with the full text and
            // return null instead of throwing; only I/O errors throw.
            result = (JSONObject) tokener.nextValue();
        } catch (Throwable error) {
            log.error("Parsing JSON:" + jsonString, error);
        }

        return result;
    }
}
