/*
 * Builds the debug row of the about page: each time the list asks for its view, it fills a text
 * block with device build fields, stored preference values, the zone id and heap figures. It also
 * wires checkboxes to preferences and buttons to export, clear and crash actions. The item
 * registers itself with the hosting DisplayableActivity in onCreate. That same activity, kept from
 * the constructor, supplies the inflater, preferences, file locations and toasts. A fresh Prefs
 * object is made on every getView call and is shared by the checkbox listeners attached during
 * that call.
 */
package com.evdaro.zone.lib.core;

import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.evdaro.psdg.android.commons.CrashReport;
import com.evdaro.psdg.android.commons.Util;
import com.evdaro.zone.lib.core.data.BrandData;
import com.evdaro.zone.lib.core.data.UserViewable;
import com.evdaro.zone.lib.util.Messaging;

import java.io.File;
import java.io.PrintStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.apache.log4j.Logger;

/**
 *  Displayable item for displaying Debug info on the about page
 *
 */
public class AboutPageDebugInfo extends DisplayableItem {

    /** Log4J Logger */
    private static final Logger log = Logger.getLogger(AboutPageDebugInfo.class);

    /** Context */
    private DisplayableActivity mContext = null;

    /**
     * The context is kept because getView and its click listeners need an activity for inflation,
     * preferences, directories and finishing, and getView is not given one.
     */
    public AboutPageDebugInfo(final DisplayableActivity context) {
        super();
        mContext = context;

    }

    @Override
    public void onCreate(final DisplayableActivity context, final Bundle savedInstanceState) {
        super.onCreate(context, savedInstanceState);
        context.addToView(this);
    }


    @Override
    public UserViewable getUserViewableItem() {
        return null;
    }

    @Override
    public int getViewType() {
        return R.layout.about_debug_item_zone5;
    }

    @Override
    public View getView(final int pos, final View v, final ViewGroup parent) {

        // A passed-in view is reused as is and is only inflated when absent. Every call then
        // rewrites the text and replaces each listener, since setOnClickListener keeps only the
        // last one set.
        View result = v;
        if (result == null) {
            result = mContext.getLayoutInflater().inflate(R.layout.about_debug_item_zone5, null);
        }
        TextView textView = (TextView) result.findViewById(R.id.debug_info);

        StringBuilder debugInfo = new StringBuilder();
        final Prefs prefs = new Prefs(mContext);

        debugInfo.append("Make: ").append(Build.MANUFACTURER).append("<br/>");
        debugInfo.append("Model: ").append(Build.MODEL).append("<br/>");
        debugInfo.append("ID: ").append(Build.ID).append("<br/>");
        debugInfo.append("Display: ").append(Build.DISPLAY).append("<br/>");
        // The stored alarm time in milliseconds is printed by getNotificationTime as a date in the
        // America/Chicago zone.
        debugInfo.append("Notification Time: ").append(getNotificationTime(prefs.getAlarmTime())).append("<br/>");
        // The suffix "(custom)" is appended directly after the URL, with no space, when the
        // preference marks it as a custom base URL.
        debugInfo.append("URL: ").append(prefs.getBaseUrl()).append(prefs.isCustomBaseUrl() ? "(custom)" : "").append("<br/>");
        debugInfo.append("Zone: ").append(BrandData.instance().getZoneId()).append("<br/>");
        // Used memory is total minus free, and each figure is integer-divided by 1024 and then by
        // 1000. For example, 52,428,800 bytes gives 51200, then 51, so the line reads 51 MB.
        debugInfo.append("Memory: ").append((Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) / 1024 / 1000 + " MB, "
                + "Total:" + Runtime.getRuntime().totalMemory() / 1024 / 1000 + " MB, "
                + "Max:" + Runtime.getRuntime().maxMemory() / 1024 / 1000 + " MB");
        debugInfo.append("<br/>");

        // The builder uses <br/> separators, so the text is parsed as HTML to break it into lines.
        textView.setText(Html.fromHtml(debugInfo.toString()));

        // Display ZMS crash report status
        TextView zmsCR = (TextView) result.findViewById(R.id.zms_CR_info);
        // The boolean flag is concatenated onto the label string, so it shows as true or false.
        zmsCR.setText(zmsCR.getContext().getString(R.string.zms_CR_enabled) + prefs.isZMSCrashReport());

        // Displays the status this app logging crash reports
        CheckBox localCRBox = (CheckBox) result.findViewById(R.id.local_CR_enabled);
        localCRBox.setChecked(prefs.isLocalCrashReport());
        localCRBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // isChecked is read inside the click handler, after the CheckBox has already
                // toggled itself, so the new state is the one stored.
                boolean isChecked = ((CheckBox) v).isChecked();
                CrashReport.storeValueInSharedPrefs(mContext, isChecked, true);
            }
        });

        // test content enabled
        CheckBox checkbox = (CheckBox) result.findViewById(R.id.test_content_enabled);
        checkbox.setChecked(prefs.isTestContent());
        checkbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                boolean isChecked = ((CheckBox) v).isChecked();
                prefs.setTestContent(isChecked);
            }
        });


        // show error details
        CheckBox checkbox2 = (CheckBox) result.findViewById(R.id.show_error_details);
        checkbox2.setChecked(prefs.showErrorDetails());
        checkbox2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                boolean isChecked = ((CheckBox) v).isChecked();
                prefs.setShowErrorDetails(isChecked);
            }
        });

        CheckBox checkbox21 = (CheckBox) result.findViewById(R.id.http_feed);
        checkbox21.setChecked(prefs.useHttpForFeed());
        checkbox21.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                boolean isChecked = ((CheckBox) v).isChecked();
                prefs.setUseHttpForFeed(isChecked);
            }
        });


        // export data
        TextView button = (TextView) result.findViewById(R.id.debug_export_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                File directory = null;
                try {
                    // The export target is a debug folder in the app's own external files
                    // folder, not in shared storage.
                    directory = new File(mContext.getExternalFilesDir(null), "debug");
                    log.debug("External directory: " + directory.toString());
                    // The first mkdirs result is only logged; any existing folder is then deleted
                    // and recreated below, so earlier export contents are cleared before copying.
                    boolean created = directory.mkdirs();
                    log.debug("directory' " + directory + "' created: " + created
                            + ", exists: " + directory.exists() + ", isDirectory: " + directory.isDirectory());

                    log.debug("Should delete " + directory);
                    if (directory.exists()) {
                        // keep only one debug folder
                        Util.deleteRecursive(directory);
                    }

                    directory.mkdirs();

                    // timestamp.txt records the export time twice: as Date.toString text on the
                    // first line and as raw epoch milliseconds on the second.
                    final File timestampFile = new File(directory, "timestamp.txt");
                    PrintStream ps = new PrintStream(timestampFile);
                    final long now = System.currentTimeMillis();
                    ps.println(new Date(now).toString());
                    ps.println(now);
                    ps.close();

                    // The parent of the app's files directory is the app's data directory, so the
                    // whole private data tree is copied into the debug folder.
                    File source = mContext.getFilesDir().getParentFile();
                    Util.copyDirectory(source, directory);

                    Messaging.showToast(mContext, "Data exported to " + directory.toString());
                } catch (final Throwable e) {
                    // Any Throwable, including failures from the copy or the directory lookup, is
                    // logged and shown in a toast with the exception text instead of leaving the
                    // click handler.
                    String msg = "Error exporting data to '" +
                            directory + "'";
                    log.error(msg, e);
                    Messaging.showToast(mContext, msg + ": " + e.toString());
                }
            }
        });

        // clear data button
        TextView button2 = (TextView) result.findViewById(R.id.debug_clear_button);
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                try {
                    // Data is cleared first, then the app exit is requested and this activity is
                    // finished; a failure at any step is only logged, and the later steps are
                    // skipped.
                    ZoneApplication.clearApplicationData(mContext);
                    LaunchFunAndGames.exitFromApplication(mContext, true);
                    mContext.finish();
                } catch (final Throwable t) {
                    log.error("Error clearing  data", t);
                }
            }
        });

        // force crash button
        TextView button3 = (TextView) result.findViewById(R.id.debug_force_crash_button);
        button3.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // The exception is not caught here, so it propagates out of the click
                        // handler on the main thread as an unhandled exception.
                        throw new RuntimeException("This is a simluated force close");
                    }
                });
        return result;
    }

    /**
     * Returns a String representation of the notification time
     *
     * @param time notification time in milliseconds
     * @return String representation of the notification time
     */
    private String getNotificationTime(final long time) {
        // A new formatter is built on each call, and the zone is set on the formatter rather than
        // the calendar, because the formatter decides which zone's clock the instant is printed
        // in.
        DateFormat dfm = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar cal = new GregorianCalendar();
        cal.setTimeInMillis(time);
        dfm.setTimeZone(TimeZone.getTimeZone("America/Chicago"));
        return dfm.format(cal.getTime());
    }
}
