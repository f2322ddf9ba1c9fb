package com.evdaro.psdg.android.handler;

import com.evdaro.psdg.android.commons.Prefs;
import com.evdaro.psdg.android.logging.LogMessage;
import com.evdaro.psdg.android.logging.LogUtils;
import com.evdaro.psdg.android.logging.SprintLevel;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

import org.apache.log4j.Logger;

/**
 * This class is designed to capture any unhandled exceptions that occur within
 * the application. It logs the stack trace of the exception as an application
 * error message and then passes the exception on to the default handler that
 * was installed when this handler was created.
 */
public class SprintExceptionHandler implements
        Thread.UncaughtExceptionHandler {

    /** Standard Logger. */
    private static final Logger log = Logger.getLogger(SprintExceptionHandler.class);

    /** Identifier for the object running this handler.  */
    private String id, alternateId, make, model;
    
    /** Previous handler to be chained to after writing the messages. */
    private Thread.UncaughtExceptionHandler handler;

    /**
     * Simple default constructor. Does not set a previous handler, so
     * uncaught exceptions are neither logged nor chained.
     */
    public SprintExceptionHandler() {
    }

    /**
     * Simple constructor that sets an ID that can be used to track the 
     * object the handler is tied to. Sets the previous handler reference.
     */
    public SprintExceptionHandler(String id) {
        this.id = id;
        // Set a handle to store the previous handler
        // so we can chain the calls when we are done with it.
        handler = Thread.getDefaultUncaughtExceptionHandler();
    }

    /**
     * Simple constructor that sets the prefs. Extracts the make and model from 
     * the prefs and uses those as part of the logging process. Sets the 
     * previous handler reference.
     */
    public SprintExceptionHandler(Prefs values) {
        // Identifiers are empty here, and make and model are null in the other constructors, when
        // the log message is built.
        this.id = "";
        this.alternateId = "";
        make = values.getMake();
        model = values.getModel();
        // Set a handle to store the previous handler
        // so we can chain the calls when we are done with it.
        handler = Thread.getDefaultUncaughtExceptionHandler();
    }
    
    /**
     * Gets called when an uncaught exception occurs. If a previous handler
     * was stored, logs the exception and then passes it on to that handler.
     */
    public void uncaughtException(Thread t, Throwable e) {
        // With no previous handler, as after the no-argument constructor, the exception is dropped
        // without logging.
        if (handler != null) {
            logErrorMessage(e);

            // Chaining after logging lets the previous default handler still run its usual crash
            // handling.
            handler.uncaughtException(t, e);

        }
    }

    /**
     * Logs the stack trace of the given throwable as an application error
     * message at the {@link SprintLevel#SPRINT} level.
     */
    private void logErrorMessage(Throwable e) {

        StringWriter sw = null;
        PrintWriter pw = null;
        // Convert the stack trace to String format
        try {
            sw = new StringWriter();
            pw = new PrintWriter(sw);
            e.printStackTrace(pw);

            LogMessage msg = LogUtils.createTemplateErrorAppLogMessage(id, alternateId, make, model, sw.toString());
            // The log message header is marked to skip redundant fields before logging.
            msg.getHeader().setAddRedundant(false);
            log.log(SprintLevel.SPRINT, msg);

        } catch (Exception fail) {
            // failed to write the error message to the log
            fail.printStackTrace();

        } finally {
            if (sw != null) {
                try {
                    sw.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }

            if (pw != null) {
                pw.close();
            }
        }
    }
    
    /**
     * Set the ID for this tracker.
     */
    public void setId(String id) {
        this.id = id;
    }
}
