/*
 * Downloads one bundle package from a URL into a temporary APK file and then installs it from that
 * file, all on an AsyncTask background thread. findDownloadTarget chooses external storage if it
 * has room, otherwise internal storage, and opens the output stream. doInBackground fills that
 * stream and then installs from the same file. Status objects travel through publishProgress and
 * the return value to onProgressUpdate and onPostExecute, which store each one in mStatus and pass
 * it to the current Listener. cleanup cancels the task, reports CANCELLED and deletes whatever
 * temp file was chosen.
 */
package com.evdaro.zone.lib.installer;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.StatFs;

import com.evdaro.psdg.android.http.HTTPRequestHelper;
import com.evdaro.zone.lib.core.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;

import org.apache.log4j.Logger;

/**
 * Task for downloading a single bundle package and installing it
 */
public class InstallerTask extends AsyncTask<Void, InstallStatus, InstallStatus> {

    private final Logger log = Logger.getLogger(InstallerTask.class);

    /**
     * Pairs the chosen temp file with an output stream already opened on it, so the caller gets
     * both from one lookup.
     */
    private class DownloadTarget {
        private final File mDest;
        private final FileOutputStream mStream;

        public DownloadTarget(File dest, FileOutputStream stream) {
            mDest = dest;
            mStream = stream;
        }

        /**
         * A target is usable only when both a file and a stream were produced; a null URL or too
         * little space leaves at least one of them null.
         */
        public boolean isValid() {
            return mDest != null && mStream != null;
        }

        public File getDest() {
            return mDest;
        }

        public FileOutputStream getStream() {
            return mStream;
        }
    }

    public interface Listener {
        void updateProgress(InstallStatus status);
    }

    private final Context mContext;
    private Listener mListener;
    private final String mPackageName;
    private final String mUrl;
    /**
     * Set by findDownloadTarget on the background thread, then read by the install step and by
     * cleanup.
     */
    private File mTempFile = null;
    /**
     * Latest status handed to updateListener, so getInstallStatus has a value even while no
     * listener is attached.
     */
    private InstallStatus mStatus;

    public InstallerTask(Context context, Listener listener, String packageName, String url) {
        // Keeps the application context rather than the one passed in, so a short-lived context is
        // not retained by the task.
        mContext = context.getApplicationContext();
        mListener = listener;
        mPackageName = packageName;
        mUrl = url;
        mStatus = new InstallStatus(this, InstallStatus.Stage.DOWNLOADING,
                mContext.getString(R.string.bundle_preparing));
    }

    public String getPackageName() {
        return mPackageName;
    }

    public String getUrl() { return mUrl; }

    /**
     * Records the status even when the listener is null, so a listener attached later can read it
     * with getInstallStatus.
     */
    private void updateListener(InstallStatus status) {
        mStatus = status;
        if (mListener != null) {
            mListener.updateProgress(mStatus);
        }
    }

    /**
     * Cancels first, so the isCancelled checks in the progress and result callbacks stop any later
     * status from replacing CANCELLED.
     */
    public void cleanup() {
        cancel(true);
        updateListener(new InstallStatus(this, InstallStatus.Stage.CANCELLED,
                mContext.getString(R.string.bundle_canceled)));
        File tempFile;
        synchronized(this) {
            tempFile = mTempFile;
        }
        if (tempFile != null) {
            tempFile.delete();
        }
    }

    public InstallStatus getInstallStatus() {
        return mStatus;
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public void clearListener() {
        mListener = null;
    }

    @Override
    protected InstallStatus doInBackground(Void... params) {
        HttpURLConnection c = null;
        final String downloadMsg = mContext.getString(R.string.bundle_downloading);
        FileOutputStream fos = null;

        final String label = "InstallTask: " + mPackageName;
        log.info(label);

        try {
            log.info(label + ": Downloading");
            log.debug("Downloading " + mUrl);
            c = HTTPRequestHelper.prepareGetRequest(mUrl);

            int rc = c.getResponseCode();

            // A non-200 code is thrown and caught by the Throwable handler below, which reports it
            // as a download error.
            if (rc != HttpURLConnection.HTTP_OK) {
                String msgString = "HTTP protocol error: " + rc;
                log.error(label + ": " + msgString);
                throw new Exception(msgString);
            }

            HTTPRequestHelper.ProgressMonitor monitor = null;
            // Content length is -1 when the server does not send it, so the download then runs
            // with no progress reports.
            final int length = c.getContentLength();

            DownloadTarget target = findDownloadTarget(mUrl, length);
            // Returning here still runs the finally block, which disconnects the connection; fos
            // is still null at this point.
            if (target == null || !target.isValid()) {
                return new InstallStatus(this, InstallStatus.Stage.ERROR,
                        mContext.getString(R.string.bundle_error_no_space));
            }
            final File dest = target.getDest();

            log.info(label + ": Length=" + length + ", target=" + dest);

            fos = target.getStream();

            if (length > 0) {
                monitor = new HTTPRequestHelper.ProgressMonitor() {
                    private int mDownloaded = 0;

                    @Override
                    public void updateProgress(int progress) {
                        // Throwing aborts the transfer from inside the progress callback once the
                        // task is cancelled.
                        if (isCancelled()) {
                            throw new RuntimeException("Interrupted");
                        }
                        // Each progress value is treated as an increment, for example two calls
                        // with 4096 report 8192 of length.
                        mDownloaded += progress;
                        publishProgress(new InstallStatus(InstallerTask.this,
                                InstallStatus.Stage.DOWNLOADING, mDownloaded, length, downloadMsg));
                    }
                };
            }

            // The whole body is held in memory and written to the file in one call.
            byte[] bytes = HTTPRequestHelper.readResult(c, monitor);
            log.info(label + ": Download complete");
            log.debug("Downloaded " + bytes.length + " bytes " +
                    "(content length=" + length + ", writing to " + dest.getPath());

            fos.write(bytes);

        } catch (Throwable e) {
            log.error("Downloading bundle", e);
            return new InstallStatus(this, InstallStatus.Stage.ERROR,
                    mContext.getString(R.string.bundle_error_download));
        } finally {
            if (c != null) {
                try {
                    c.disconnect();
                } catch (Throwable t) { log.error("Disconnecting", t); }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (Throwable t) { log.error("Closing", t); }
            }
        }

        // Install the package
        final String installMsg = mContext.getString(R.string.bundle_installing);
        // Reaching this point means the file was written and closed by the finally block above.
        publishProgress(new InstallStatus(this,
                InstallStatus.Stage.INSTALLING, installMsg));

        try {
            String path = "file://" + mTempFile.getPath();

            log.info(label + ": Installing from '" + path + "'");

            final Uri uri = Uri.parse(path);

            if (!ZoneInstaller.installPackage(uri, true, mPackageName)) {
                log.error(label + ": install failed");
                return new InstallStatus(this, InstallStatus.Stage.ERROR,
                        mContext.getString(R.string.bundle_error_install_failed));
            }

            log.info(label + ": install success");
            Thread.sleep(500);

        } catch (Throwable e) {
            log.error("Bundle install failed: ", e);
            return new InstallStatus(this, InstallStatus.Stage.ERROR,
                    mContext.getString(R.string.bundle_error_install_failed));
        }

        return new InstallStatus(this, InstallStatus.Stage.COMPLETE,
                "Completed.");
    }

    @Override
    protected void onProgressUpdate(InstallStatus... progress) {
        // Skipped after cancellation so the CANCELLED status set by cleanup stays final.
        if (!isCancelled()) {
            updateListener(progress[0]);
        }
    }

    @Override
    protected void onPostExecute(InstallStatus result) {
        if (!isCancelled()) {
            // A null result is turned into an ERROR status so the listener always gets a stage.
            if (result == null) {
                result = new InstallStatus(this, InstallStatus.Stage.ERROR,
                        mContext.getString(R.string.null_result));
            }
            log.info("InstallTask: " + mPackageName + " " + result.getStage());
            updateListener(result);
        }
    }

    /**
     * Resets mTempFile, then picks external storage when it is mounted and has more free bytes
     * than len, and otherwise internal storage when it has more than 2.5 times len; mTempFile
     * stays null if neither has room.
     */
    private DownloadTarget findDownloadTarget(String url, long len)
            throws FileNotFoundException {
        mTempFile = null;

        FileOutputStream fos = null;

        if (url != null) {
            // The name comes from the URL's hash, so the same URL always maps to the same temp
            // file name.
            final String apkTmpName = "." + Integer.toHexString(url.hashCode()) + ".apk";

            // Check for available space
            {
                File tmpFile = new File(mContext.getExternalFilesDir(null), apkTmpName);
                // Removes a leftover file from an earlier attempt before free space is measured.
                tmpFile.delete();

                String state = Environment.getExternalStorageState();
                if (Environment.MEDIA_MOUNTED.equals(state)) {

                    // Check SD card storage space
                    StatFs sfs = new StatFs(tmpFile.getParent());
                    // The cast makes the multiplication run in long, so large block counts times
                    // block size do not overflow an int.
                    long avail = ((long) sfs.getAvailableBlocks() * sfs.getBlockSize());
                    if (avail > len) { mTempFile = tmpFile; }
                }

                if (mTempFile == null) {
                    // Make sure we have enough internal storage
                    tmpFile = new File(mContext.getFilesDir(), apkTmpName);
                    tmpFile.delete();

                    StatFs sfs = new StatFs(Environment.getDataDirectory().getPath());

                    // For len 10,000,000 this reaches 25,000,000 bytes; for an unknown length of
                    // -1 it is -2, so any free space passes.
                    long neededInternal = len + len/2;
                    neededInternal += len;

                    long avail = ((long) sfs.getAvailableBlocks() * sfs.getBlockSize());
                    if (avail > neededInternal) {
                        mTempFile = tmpFile;
                        mTempFile.delete();
                        // openFileOutput writes into getFilesDir, which is the same path as
                        // tmpFile.
                        fos = mContext.openFileOutput(apkTmpName,
                                Context.MODE_WORLD_READABLE);
                    }
                } else {
                    // External branch: the stream is opened directly on the chosen file.
                    mTempFile.delete();
                    fos = new FileOutputStream(mTempFile);
                }
            }
        }

        // mTempFile may be null here and fos may be null, which isValid reports as no usable
        // target.
        return new DownloadTarget(mTempFile, fos);
    }
}
