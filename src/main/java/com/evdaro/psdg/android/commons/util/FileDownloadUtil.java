package com.evdaro.psdg.android.commons.util;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.os.PowerManager;
import android.os.StatFs;

import com.evdaro.psdg.android.commons.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Vector;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.log4j.Logger;

/**
 * This helper class is used to download the binary content of a specified HTTP location to a local
 * file system. It supports both internal app data folder as well as the SD card.
 */
public class FileDownloadUtil {
    private static Logger log = Logger.getLogger(FileDownloadUtil.class);

    public static HashMap<String, DownloadThread> mAllThreads = new HashMap<String, DownloadThread>();
    public static Queue<DownloadThread> mThreads = new LinkedList<DownloadThread>();

    /**
     * Error codes used for reporting.
     */
    public enum ErrorCode {
        SUCCESS, INSUFFICIENT_MEMORY, USER_CANCELLED, LOST_SERVICE, FILE_SIZE_MISMATCH, ATTRIBUTE_MISSMATCH, APP_AUTHENTICATION_FAILURE, APP_AUTHORIZATION_FAILURE, SERVER_ERROR, FORBIDDEN, OC
    };

    /**
     * Status Enum
     * 
     */
    public enum DownloadStatus {
        IDLE, IN_PROGRESS, DONE, FAILED
    }

    /**
     * A listener may be provided to gather status updates on the download process.
     */
    public static interface StatusListener {
        public void progressChanged(int progress);

        public void downloadFailed(String reason);

        public void downloadCompleted(String filePath);
    }

    /**
     * Exception class for all checked exceptions related to file download. This will help to
     * automatically attach a relevant {@link ErrorCode} to the exception once it is thrown.
     */
    public static class FileDownloadException extends Exception {
        ErrorCode code;

        public FileDownloadException(ErrorCode code) {
            super();
            this.code = code;
        }

        public FileDownloadException(ErrorCode code, String detailMessage) {
            super(detailMessage);
            this.code = code;
        }

        public FileDownloadException(ErrorCode code, Throwable throwable) {
            super(throwable);
            this.code = code;
        }

        public FileDownloadException(ErrorCode code, String detailMessage, Throwable throwable) {
            super(detailMessage, throwable);
            this.code = code;
        }

        public ErrorCode getErrorCode() {
            return code;
        }
    }

    /**
     * 
     * This method returns current Download {@link DownloadStatus} of the {@link DownloadThread}
     * identified by a given URL. This method also adds a listener to all changes to the
     * {@link DownloadStatus}. Status updates are important in case 2 downloads for the same
     * URL are triggered at the same time.
     * 
     * @param url
     *            the URL of the interested {@link DownloadThread}
     * @param listener
     *            a listener which would be triggered when download status changes
     * @return the current {@link DownloadStatus} of the {@link DownloadThread}
     */
    public static DownloadStatus addStatusListener(String url, StatusListener listener) {
        DownloadThread dt = mAllThreads.get(url);
        DownloadStatus status;

        if (dt != null) {
            synchronized (dt) {
                status = dt.addListener(listener);
            }
        } else {
            status = DownloadStatus.IDLE;
        }

        return status;
    }

    /**
     * Download the file, provided by the URL into an internal application data folder. If
     * insufficient space is available, SD card will be used as a secondary storage location
     * instead.
     * 
     * @param ctx
     *            main Android application context
     * @param url
     *            - the URL path. Every subsequent call with the same URL path will not impact
     *            ongoing downloads.
     * @param listener
     *            the status listener, may be null
     */
    public static void downloadFile(Context ctx, String url, StatusListener listener) {
        DownloadThread dt;
        synchronized (mAllThreads) {
            dt = mAllThreads.get(url);
        }

        if (dt != null) {
            synchronized (dt) {
                log.debug("downloadFile: adding listener");
                dt.addListener(listener);
            }
        } else {
            log.debug("downloadFile: creating new Thread worker");
            DownloadThread newThread = new DownloadThread(ctx, url);
            if (listener != null) {
                log.debug("downloadFile: adding the listener");
                newThread.addListener(listener);
            }

            boolean restart = mThreads.isEmpty();

            synchronized (mAllThreads) {
                mAllThreads.put(url, newThread);
            }
            mThreads.offer(newThread);

            if (restart) {
                downloadFiles();
            }
        }
    }

    /**
     * This operation is IO. Caller should favor {@link #downloadFile(Context, String, StatusListener)}
     * where possible.
     *
     * Download the file, provided by the URL into an internal application data folder. If
     * insufficient space is available, SD card will be used as a secondary storage location
     * instead.
     *
     * @param ctx
     *            main Android application context
     * @param url
     *            - the URL path. Every subsequent call with the same URL path will not impact
     *            ongoing downloads.
     * @param listener
     *            the status listener, may be null
     */
    public static synchronized void downloadFileSync(Context ctx, String url, StatusListener listener) {
        DownloadThread dt;
        synchronized (mAllThreads) {
            dt = mAllThreads.get(url);

            if (dt != null) {
                synchronized (dt) {
                    log.debug("downloadFile: adding listener");
                    dt.addListener(listener);
                }

                if (dt.mStatus == DownloadStatus.IDLE) {
                    mThreads.remove(dt);

                    dt.start();
                    try {
                        dt.join();
                        dt = mAllThreads.remove(url);
                    } catch (InterruptedException e) {
                        log.error("error downloading file", e);
                    }
                }
            }
        }

        if (dt == null) {
            log.debug("downloadFile: creating new Thread worker");
            dt = new DownloadThread(ctx, url);
            if (listener != null) {
                log.debug("downloadFile: adding the listener");
                dt.addListener(listener);
            }

            synchronized (mAllThreads) {
                dt.start();

                try {
                    dt.join();
                } catch (InterruptedException e) {
                    log.error("error downloading file", e);
                }
            }
        }
    }

    /**
     * Download the file, provided by the URL into an internal application data folder. If
     * insufficient space is available, SD card will be used as a secondary storage location
     * instead. Additionally, the user will need to provide a PSDG username and password
     * credentials to authenticate with the host system.
     * 
     * @param ctx
     *            main Android application context
     * @param url
     *            - the URL path. Every subsequent call with the same URL path will not impact
     *            ongoing downloads.
     * @param listener
     *            the status listener, may be null
     * @param userId
     *            PSDG user id required for authentication
     * @param password
     *            PSDG password required for authentication
     */
    public static void downloadFile(Context ctx, String url, StatusListener listener, String userId, String password) {
        DownloadThread dt;
        synchronized (mAllThreads) {
            dt = mAllThreads.get(url);
        }

        if (dt != null) {
            synchronized (dt) {
                dt.addListener(listener);
            }
        } else {
            DownloadThread newThread = new DownloadThread(ctx, url, userId, password);
            if (listener != null) {
                newThread.addListener(listener);
            }

            boolean restart = mThreads.isEmpty();
            mAllThreads.put(url, newThread);
            mThreads.offer(newThread);

            if (restart) {
                downloadFiles();
            }
        }
    }

    private static void downloadFiles() {
        log.debug("downloadFiles() called");
        Thread t = new Thread() {
            @Override
            public void run() {
                while (mThreads.peek() != null) {
                    log.debug("downloadFiles() getting next worker thread");
                    DownloadThread dt = mThreads.poll();
                    dt.start();

                    try {
                        log.debug("downloadFiles() waiting for worker thread");
                        dt.join();
                    } catch (InterruptedException e) {
                        log.error("downloadFiles() InterruptedException", e);
                    }

                    log.debug("downloadFiles() removing worker thread");
                    synchronized (mAllThreads) {
                        mAllThreads.remove(dt.mUrl.toString());
                    }
                }
            }
        };
        t.start();
    }

    private static class DownloadThread extends Thread {
        public static final int DOWNLOAD_BUFFER_SIZE = 50 * 1024;
        public static final int CONNECTION_TIMEOUT = 120 * 1000; // 120 sec

        private final boolean mCanceled = false;

        public String mPackFilePath;
        DownloadStatus mStatus = DownloadStatus.IDLE;
        Uri mUrl;

        Context mContext;
        PowerManager mPowerManager;
        PowerManager.WakeLock mWakeLock;

        DefaultHttpClient mClient;
        InputStream mInputStream;
        private boolean mRetry = true;

        public DownloadThread(Context ctx, String url) {
            mContext = ctx;
            mPowerManager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
            mUrl = Uri.parse(url);
            mWakeLock = mPowerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, DownloadThread.class.getName());
        }

        public DownloadThread(Context ctx, String url, String userId, String password) {
            this(ctx, url);
            mUserId = userId;
            mPassword = password;
        }

        String mUserId;
        String mPassword;

        public Vector<StatusListener> mListeners = new Vector<StatusListener>();

        public DownloadStatus addListener(StatusListener listener) {
            if (listener != null) {
                mListeners.add(listener);
            }
            return mStatus;
        };

        @Override
        public void run() {
            log.debug("worker thread starting");

            mClient = new DefaultHttpClient();

            HttpParams params = mClient.getParams();
            HttpConnectionParams.setConnectionTimeout(params, CONNECTION_TIMEOUT);
            HttpConnectionParams.setSoTimeout(params, CONNECTION_TIMEOUT);

            mStatus = DownloadStatus.IN_PROGRESS;
            HttpGet httpGetRequest = new HttpGet(mUrl.toString());
            mWakeLock.acquire();

            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

            // Normal user handling - do not add auth headers
            // Otherwise, try and add user credentials
            if (mUserId != null) {
                log.debug("Adding user credentials");
                AuthScope authScope = new AuthScope(mUrl.getHost(), mUrl.getPort());
                UsernamePasswordCredentials creds = new UsernamePasswordCredentials(mUserId, mPassword);
                mClient.getCredentialsProvider().setCredentials(authScope, creds);
            }
            executeDownload(httpGetRequest);
        }

        private void executeDownload(HttpGet httpGetRequest) {
            log.debug("executeDownload()");

            try {
                HttpResponse resp = executeHttpRequest(httpGetRequest);
                char statusCodeChar = Integer.toString(resp.getStatusLine().getStatusCode()).charAt(0);

                if ((resp.getStatusLine().getStatusCode()) == HttpStatus.SC_OK) {
                    processSuccessfulResponse(httpGetRequest, resp);
                } else if ((resp.getStatusLine().getStatusCode()) == HttpStatus.SC_FORBIDDEN) {
                    processForbiddenResponse();
                } else if ((statusCodeChar == '4') || ((statusCodeChar == '5'))) {
                    processError(ErrorCode.SERVER_ERROR);
                }
            } catch (FileDownloadException e) {
                processFileDownloadException(httpGetRequest, e);
            }
        }

        private HttpResponse executeHttpRequest(HttpGet httpGetRequest) throws FileDownloadException {
            log.debug("executeHttpRequest()");

            HttpResponse resp;
            try {
                log.debug("Sending GET request to: " + httpGetRequest.getURI().toString());
                resp = mClient.execute(httpGetRequest);
            } catch (Exception e) {
                throw new FileDownloadException(ErrorCode.SERVER_ERROR, e);
            }

            if (resp == null) {
                throw new FileDownloadException(ErrorCode.SERVER_ERROR, new NullPointerException("HttpResponse was null"));
            }
            return resp;
        }

        private void processSuccessfulResponse(HttpGet httpGetRequest, HttpResponse resp) throws FileDownloadException {
            InputStream is = null;
            Header lenh = resp.getFirstHeader("content-length");
            int len = 0;
            if (lenh != null) {
                len = Integer.parseInt(lenh.getValue());
                log.debug("SP size=" + len);
            }

            boolean path = findDownloadTarget(len);
            if (!path) {
                throw new FileDownloadException(ErrorCode.INSUFFICIENT_MEMORY);
            }

            try {
                is = new BufferedInputStream(resp.getEntity().getContent());
                mInputStream = is;
            } catch (Exception e) {
                throwFileDownloadException(ErrorCode.SERVER_ERROR, e);
            }
            FileOutputStream fos;
            try {
                if (!mPackFilePath.startsWith(mContext.getFilesDir().getPath())) {
                    fos = new FileOutputStream(mPackFilePath);
                } else {
                    fos = mContext.openFileOutput(mPackFilePath.substring(mPackFilePath.lastIndexOf(File.separator) + 1), Context.MODE_WORLD_READABLE);
                }
            } catch (FileNotFoundException e2) {
                throw new FileDownloadException(ErrorCode.OC, e2);
            }

            BufferedOutputStream bos = new BufferedOutputStream(fos);

            int r;

            byte[] buffer = new byte[DOWNLOAD_BUFFER_SIZE];
            int complete = 0;

            try {
                long lastUpdate = 0;
                int percentComplete = 0;
                long now;

                while ((r = is.read(buffer)) != -1) {
                    try {
                        bos.write(buffer, 0, r);
                    } catch (IOException e) {
                        log.error("Error writing file to disk");
                        throw new FileDownloadException(ErrorCode.OC, e);
                    }
                    complete += r;
                    percentComplete = (int) ((100d * complete) / ((double) len));
                    now = System.currentTimeMillis();
                    // Report progress at most once per second
                    if (lastUpdate + 1000 < now) {
                        lastUpdate = now;
                        updateChanged(percentComplete);
                    }
                }

            } catch (IOException e) {
                if (bos != null) {
                    try {
                        bos.flush();
                        bos.close();
                    } catch (Exception e2) {
                    }
                }
                // But still need to delete partially downloaded file.
                throwFileDownloadException(ErrorCode.SERVER_ERROR, e);

            }
            try {
                bos.flush();
                bos.close();
                is.close();
            } catch (IOException e2) {
                throw new FileDownloadException(ErrorCode.OC, e2);
            }

            log.debug("Download done; canceled=" + false);
            if ((len > 0) && (complete != len)) {
                throw new FileDownloadException(ErrorCode.FILE_SIZE_MISMATCH, mContext.getString(R.string.download_error_packsize));
            } else {
                notifyComplete(mPackFilePath);
            }
        }

        /**
         * <p>
         * Creates a file name based on the hash code of the given URL.
         * </p>
         *
         * @param url
         *            the download URL
         * @return a hidden file name derived from the url
         */
        public String getFileName(String url) {
            return "." + url.hashCode();
        }

        private void processForbiddenResponse() {
            notifyFailed(mContext.getString(R.string.download_error_forbidden));
        }

        private void processError(ErrorCode code) {
            notifyFailed(mContext.getString(R.string.download_error_generic, code));
        }

        private void processFileDownloadException(HttpGet httpGetRequest, FileDownloadException e) {
            // One retry, then set to cancelled...
            if (mInputStream != null) {
                try {
                    mInputStream.close();
                } catch (IOException e2) {
                }
            }
            log.error("Error while downloading a pack. CODE: " + e.getErrorCode(), e);
            if (mPackFilePath != null) {
                // Remove the partially downloaded file
                (new File(mPackFilePath)).delete();
            }
            // Retry once
            if (mRetry) {
                mRetry = false;
                executeDownload(httpGetRequest);
            } else {
                try {
                    httpGetRequest.abort();
                } catch (Exception e2) {}
                notifyFailed(mContext.getString(R.string.download_error_cancel, e.getMessage(), e.getErrorCode()));
            }
        }

        private void throwFileDownloadException(ErrorCode code, Throwable e) throws FileDownloadException {
            if (hasLostSevice()) {
                throw new FileDownloadException(ErrorCode.LOST_SERVICE, e);
            } else {
                throw new FileDownloadException(code, e);
            }
        }

        private boolean hasLostSevice() {
            // Not implemented; always reports service as available
            return false;
        }

        /**
         * Attempts to find a usable target location, that is large enough to fit the file of the
         * specified length. If possible, file will be written into the internal directory, if not
         * possible, an attempt to write to SD card will be performed. If insufficient space is
         * found in both locations, listeners are notified of the failure and false is returned.
         * 
         * If the file is found in either location, it will be removed as this method assumes it was
         * never properly downloaded.
         * 
         * 
         * @param length
         *            as returned by HTTP header
         * @return true - if the valid location was found
         */
        private boolean findDownloadTarget(long length) {
            if (mUrl == null) {
                return false;
            }
            boolean targetFound = true;
            mPackFilePath = getFileName(mUrl.toString());

            if (length > 0) { // Got content length?

                // clean up the SD and Internal from a previous attempt
                (new File(mContext.getExternalFilesDir(null), mPackFilePath)).delete();
                (new File(mContext.getFilesDir(), mPackFilePath)).delete();

                // Now find a place to put this thing
                // First, assume default storage location
                boolean internal = true;
                boolean sdcard = false;

                StatFs sfs = new StatFs(Environment.getDataDirectory().getPath());
                long avail = ((long) sfs.getAvailableBlocks()) * sfs.getBlockSize();

                internal = avail > length + (length / 2); // Internal storage needs 1.5 times the file size
                log.debug("Internal available: " + avail);

                if (!internal) {
                    String state = Environment.getExternalStorageState();
                    if (Environment.MEDIA_MOUNTED.equals(state)) {
                        sfs = new StatFs(mContext.getExternalFilesDir(null).getPath());
                        avail = ((long) sfs.getAvailableBlocks()) * sfs.getBlockSize();
                        sdcard = avail > length;
                        log.debug("SD card available: " + avail);
                    }
                }
                // Internal storage takes precedence over the SD card
                if (internal) {
                    mPackFilePath = mContext.getFilesDir() + File.separator + mPackFilePath;
                    log.debug("Using internal: " + mPackFilePath);
                } else if (sdcard) {
                    mPackFilePath = mContext.getExternalFilesDir(null).getPath() + File.separator + mPackFilePath;
                    log.debug("Using SD: " + mPackFilePath);
                } else {
                    targetFound = false; // Can't get through
                }
            } else {
                mPackFilePath = mContext.getFilesDir() + File.separator + mPackFilePath;
            }
            log.debug("Content-Length was 0, defaulting to TRUE");

            if (!targetFound) {
                notifyFailed(mContext.getString(R.string.download_error_space));
            }
            return targetFound;
        }

        private void notifyFailed(String errorMessage) {
            for (StatusListener l : mListeners) {
                log.debug("notifyFailed: " + errorMessage);

                l.downloadFailed(errorMessage);
            }
            if (mWakeLock.isHeld()) {
                mWakeLock.release();
            }
        }

        private void notifyComplete(String filePath) {
            for (StatusListener l : mListeners) {
                log.debug("notifyComplete: " + filePath);

                l.downloadCompleted(filePath);
            }
            if (mWakeLock.isHeld()) {
                mWakeLock.release();
            }
        }

        private void updateChanged(int percentComplete) {
            for (StatusListener l : mListeners) {
                log.debug("updateChanged: " + percentComplete);

                l.progressChanged(percentComplete);
            }

        }

    }
}
