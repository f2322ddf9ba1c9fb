/*
 * Immutable snapshot of an installer task's state: the task, its stage, a progress count out of a
 * maximum, and a message, all fixed at construction and read back through getters.
 */
package com.evdaro.zone.lib.installer;

public class InstallStatus {

    private InstallerTask mTask;
    private Stage mStage;
    private int mProgress;
    private int mProgressMax;
    private String mMessage;

    public enum Stage {
        UNINSTALLING,
        DOWNLOADING,
        INSTALLING,
        COMPLETE,
        ERROR,
        CANCELLED
    }

    /**
     * Sets progress and maximum to -1, so a status carrying no progress figures can be told apart
     * from one with measured progress.
     */
    public InstallStatus(InstallerTask task, Stage stage, String message) {
        mTask = task;
        mStage = stage;
        mProgress = -1;
        mProgressMax = -1;
        mMessage = message;
    }

    public InstallStatus(InstallerTask task, Stage stage, int progress, int progressMax, String message) {
        mTask = task;
        mStage = stage;
        mProgress = progress;
        mProgressMax = progressMax;
        mMessage = message;
    }

    public InstallerTask getTask() {return mTask;}

    public Stage getStage() {
        return mStage;
    }

    public int getProgress() {
        return mProgress;
    }

    public int getProgressMax() {
        return mProgressMax;
    }

    public String getMessage() {
        return mMessage;
    }
}
