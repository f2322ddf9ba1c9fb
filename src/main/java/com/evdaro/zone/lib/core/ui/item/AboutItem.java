package com.evdaro.zone.lib.core.ui.item;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.Html;
import android.view.View;

import com.evdaro.psdg.android.commons.Util;
import com.evdaro.zone.lib.core.CoreZone;
import com.evdaro.zone.lib.core.Prefs;
import com.evdaro.zone.lib.core.R;
import com.evdaro.zone.lib.core.data.BrandData;
import com.evdaro.zone.lib.core.data.Item;
import com.evdaro.zone.lib.core.data.Page;

import java.io.File;
import java.util.Date;

import org.apache.log4j.Logger;

public class AboutItem extends ListRow10TemplateItem {

    public static final String TEMPLATE_TYPE = "about";
    private static final Logger log = Logger.getLogger(AboutItem.class);

    /**
     * Returned by getTagId as the tag key for this item's view holder.
     */
    private static int TAG_ID = R.string.about_item_view_holder;

    public AboutItem(Page page, Item item) {
        super(page, item);
    }

    @Override
    public int getTagId() {
        return TAG_ID;
    }

    @Override
    public ListRow10TemplateItem.ViewHolder getViewHolderInstance(View row) {
        // Supplies the holder subclass whose setParagraph override fills the paragraph with the
        // about text.
        return new AboutViewHolder(row);
    }

    protected static class AboutViewHolder extends ListRow10TemplateItem.ViewHolder {

        AboutViewHolder(View row) {
            super(row);
        }

        @Override
        void setParagraph(Item item) {
            // The text is rebuilt on each call, so version and update dates show their current
            // values.
            paragraph.setText(Html.fromHtml(constructAboutText(paragraph)));
        }

        /**
         * Appends all the knowledge required for the about section.
         *
         * @return Concise information about the app version, copyright, etc.
         */
        private String constructAboutText(View paragraph) {
            StringBuilder msg = new StringBuilder();
            Context context = paragraph.getContext();

            // Each line ends with <br/> because the string is parsed as HTML, where plain newlines
            // would collapse.
            msg.append(context.getString(R.string.app_name)).append("<br/>");

            // Both values start as the not-available text so a failed lookup still prints
            // something. If the lookup fails after the version is read, only the install date
            // stays unavailable.
            String versionName = context.getString(R.string.not_available);
            String installDate = context.getString(R.string.not_available);
            try {
                PackageManager manager = context.getPackageManager();
                PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
                versionName = info.versionName;
                ApplicationInfo appInfo = manager.getApplicationInfo(context.getPackageName(), 0);
                String appFile = appInfo.sourceDir;
                // The install date is the last-modified time of the installed package file.
                // File.lastModified gives 0 if the file cannot be read, which formats as the
                // epoch.
                long installed = new File(appFile).lastModified(); //Epoch Time
                installDate = Util.formatDate(new Date(installed));
            } catch (Exception e) {
                log.error("Exception - Couldn't find package information in PackageManager", e);
            }

            msg.append(context.getString(R.string.version_label)).append(" ").append(versionName).append("<br/>")
                    .append(context.getString(R.string.about_last_update)).append(installDate).append("<br/>").append("<br/>");

            // Content info
            //The last update is kept in the Prefs
            Prefs prefs = new Prefs(context);
            // Prefs supplies the stored times in epoch milliseconds, wrapped in Date for
            // Util.formatDate.
            Date lastUpdate = new Date(prefs.getLastUpdate());
            msg.append(context.getString(R.string.content_version_label)).append(" ").append(CoreZone.getContent(context).getVersion()).append("<br/>");

            //Append the Last Update
            msg.append(context.getString(R.string.last_update_label)).append(" ").append(Util.formatDate(lastUpdate)).append("<br/>");

            // Next scheduled update
            Date nextUpdate = new Date(prefs.getNextScheduledUpdate());
            msg.append(context.getString(R.string.next_update_label)).append(" ").append(Util.formatDate(nextUpdate)).append("<br/>").append("<br/>");

            msg.append(BrandData.instance().getCopyright());

            return msg.toString();
        }
    }
}
