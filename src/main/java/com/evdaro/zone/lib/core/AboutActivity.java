package com.evdaro.zone.lib.core;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.evdaro.psdg.android.commons.CrashReport;
import com.evdaro.psdg.android.commons.Util;
import com.evdaro.psdg.android.eggs.MultiTapTouchListener;
import com.evdaro.zone.lib.core.action.Action;
import com.evdaro.zone.lib.core.action.Params;
import com.evdaro.zone.lib.core.data.BrandData;
import com.evdaro.zone.lib.core.data.Content;
import com.evdaro.zone.lib.core.data.UserViewable;
import com.evdaro.zone.lib.core.style.TextViewStyle;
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

public class AboutActivity extends PageActivity
{
  public static final String PAGE_TYPE = "about_page";
  private final Logger log = Logger.getLogger(AboutActivity.class);
  /**
   * Shared by every item class below, so all text rows on this page get the same "feature_text"
   * styling.
   */
  private static TextViewStyle s_TextStyle = new TextViewStyle("feature_text");

  /**
   * The content object the list was last built from. It is compared by reference, so an equal but
   * distinct object still triggers a rebuild.
   */
  private Content mContent = null;
  /**
   * Attached to the title header row by MultitapRawTextHeaderItem. It is built in onCreate, before
   * the first list is built.
   */
  private MultiTapTouchListener mDebugListener = null;
  /**
   * Only ever set to true here, so once enabled every later rebuild during this activity's life
   * appends the debug panel.
   */
  private boolean mDebug = false;
  private ListView mListView = null;
  private DisplayableItemListAdapter mListAdapter = null;

  /**
   * Items may return null Params, as a link without an intent does, and that null is passed to
   * Action unchanged.
   */
  final AdapterView.OnItemClickListener onItemClick =
    new AdapterView.OnItemClickListener()
    {
      public void onItemClick(AdapterView<?> parent,
                              View view,
                              int position,
                              long id)
      {
        // Guards against a click position that is no longer in the adapter, for example after a
        // rebuild has replaced it.
        if(position < mListAdapter.getCount())
        {
          DisplayableItem displayableItem = mListAdapter.get(position);
          Action.instance().doAction(AboutActivity.this,
                                     displayableItem.createActionParams());
        }
      }
    };

  /**
   * Called by items from their onCreate. mListAdapter must already exist, and clearView guarantees
   * this before any item is added.
   */
  public void addToView(DisplayableItem item)
  {
    mListAdapter.addToView(item);
  }

  /**
   * Empties the old adapter and replaces it. The list view keeps showing the old, now empty
   * adapter until refreshView installs the new one.
   */
  protected void clearView()
  {
    if(mListAdapter != null)
    {
      mListAdapter.clear();
    }
    mListAdapter = new DisplayableItemListAdapter();
  }

  @Override
    public void onCreate(Bundle savedInstanceState)
  {
    // Three taps run this Runnable. It sets debug mode and forces a rebuild, because the content
    // object has not changed and an unforced refresh would skip the rebuild.
    mDebugListener =
      new MultiTapTouchListener(3,  // number of taps to trigger event
                                this,
                                new Runnable()
                                {
                                  public void run()
                                  {
                                    log.info("Enabling debug mode");
                                    mDebug = true;
                                    refreshContent(true, null);
                                  }
                                });

    super.onCreate(savedInstanceState);

    setContentView(R.layout.list_page_activity);

    mZoneActionBar.setActionBarTitle(getResources().
                                     getString(R.string.about_header));

    mListView = (ListView)findViewById(R.id.page_item_list);
    mListView.setOnItemClickListener(onItemClick);

    // mContent is still null here, so the first build always happens unless CoreZone returns null.
    refreshContent(false, savedInstanceState);
  }

  /**
   * If no item reached the adapter, the user sees an error and the activity finishes.
   */
  protected void refreshView()
  {
    if(mListAdapter.isEmpty())
    {
      Messaging.showError(this, getString(R.string.about_empty));
      finish();
    }

    mListView.setAdapter(mListAdapter);
  }

  @Override
    public void onResume()
  {
    // Runs again on every resume. The list is rebuilt only if the content object changed while the
    // page was away.
    refreshContent(false, null);
    super.onResume();
  }

  public void refreshContentImpl(boolean force, Bundle savedInstanceState)
  {
    Content content = CoreZone.getContent(this);

    if((content != mContent) || force)
    {
      mContent = content;
      clearItems();
      clearView();

      // The title row uses the multitap variant so that it carries the debug listener.
      addItem(new MultitapRawTextHeaderItem(this,
                                            getString(R.string.about_title,
                                                      getString(R.string.app_name))));


      StringBuilder msg = new StringBuilder();

      // msg is HTML, with lines separated by <br/>, because AboutPageTextItem renders it through
      // Html.fromHtml.
      msg.append(getString(R.string.app_name)).append("<br/>");

      // Both values stay "not applicable" if any lookup in the try block throws.
      String versionName = getString(R.string.not_applicable);
      String installDateText = getString(R.string.not_applicable);

      try
      {
        PackageManager manager = getPackageManager();
        PackageInfo  info = manager.getPackageInfo(this.getPackageName(), 0);
        versionName = info.versionName;
        ApplicationInfo appInfo = manager.getApplicationInfo(getPackageName(), 0);
        String appFile = appInfo.sourceDir;
        // The install date is the modification time of the APK file. File.lastModified returns 0
        // if the file cannot be read, which yields the epoch date.
        long installed = new File(appFile).lastModified(); //Epoch Time
        installDateText = Util.formatDate(new Date(installed));
      }
      catch (Exception e)
      {
        log.error("Exception - Couldn't find package information in PackageManager", e);
      }

      msg.append(getString(R.string.version_label))
        .append(" ").append(versionName).append("<br/>")
        .append(getString(R.string.about_last_update) + installDateText).append("<br/>")
        .append("<br/>");

      Prefs prefs = new Prefs(this);

      // The stored update times are milliseconds since the epoch, wrapped in Date for
      // Util.formatDate.
      Date lastUpdate = new Date(prefs.getLastUpdate());
      msg.append(getString(R.string.content_version_label)).append(" ")
        .append(mContent.getVersion()).append("<br/>");

      msg.append(getString(R.string.last_update_label)).append(" ")
        .append(Util.formatDate(lastUpdate)).append("<br/>");

      Date nextUpdate = new Date(prefs.getNextScheduledUpdate());
      msg.append(getString(R.string.next_update_label)).append(" ")
        .append(Util.formatDate(nextUpdate)).append("<br/>")
        .append("<br/>");

      // Copyright message
      msg.append(BrandData.instance().getCopyright()).append("<br/>");

      addItem(new AboutPageTextItem(msg.toString()));


      Intent privacyIntent = null;
      try
      {
        Resources resources = getResources();
        // The URL is the base string and the filename joined verbatim, so any separator has to be
        // part of the base string.
        String privacyPolicyStatementUrl =
          resources.getString(R.string.base_privacy_url);
        String privacyPolicyStatementResourceFilename =
          resources.getString(R.string.privacy_policy_filename);
        privacyPolicyStatementUrl =
          privacyPolicyStatementUrl.
          concat(privacyPolicyStatementResourceFilename);

        privacyIntent =
          new Intent(Intent.ACTION_VIEW, Uri.parse(privacyPolicyStatementUrl));
      }
      catch(Throwable t)
      {
        log.error("dispatch privacy policy error", t);
      }

      if(privacyIntent != null)
      {
        addItem(new RawTextHeaderItem(this, getString(R.string.about_privacy_statement_label)));
        addItem(new AboutPageLink(getString(R.string.about_privacy_statement_text),
                                  privacyIntent));
      }

      // This row opens SettingsActivity inside the app through an explicit intent.
      Intent settingsIntent = new Intent(this, SettingsActivity.class);
      if(settingsIntent != null)
      {
        addItem(new RawTextHeaderItem(this, getString(R.string.about_settings_label)));
        addItem(new AboutPageLink(getString(R.string.about_settings_text), settingsIntent));
      }


      addItem(new RawTextHeaderItem(this, getString(R.string.about_refresh_content_label)));
      // This link has no intent. Its Params carry the action name "refresh" and no uri or extra,
      // so Action handles it by name.
      addItem(new AboutPageActionLink(getString(R.string.about_refresh_content_text), "refresh", null, null));

      BrandData brandData = BrandData.instance();

      // Brand values default to "", so a missing entry fails the non-empty check and its header
      // and link are both left out.
      String developedBy = brandData.getString("developed_by", "");
      if(Util.isNonEmptyString(developedBy))
      {
        addItem(new RawTextHeaderItem(this, getString(R.string.about_developed_by_label)));
        // A null intent makes this row show text only. Its createActionParams returns null.
        addItem(new AboutPageLink(developedBy, null));
      }


      String website = brandData.getString("website", "");
      if(Util.isNonEmptyString(website))
      {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                                   Uri.parse(website));

        addItem(new RawTextHeaderItem(this, getString(R.string.about_website_label)));
        addItem(new AboutPageLink(website, intent));
      }

      String email = brandData.getString("email", "");
      if(Util.isNonEmptyString(email))
      {
        // Opens a share or send chooser with the brand address as recipient and the app name as
        // subject.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("plain/text");
        intent.putExtra(android.content.Intent.EXTRA_EMAIL,
                        new String[] {email});
        intent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                        getString(R.string.app_name));

        addItem(new RawTextHeaderItem(this, getString(R.string.about_email_label)));
        addItem(new AboutPageLink(email, intent));
      }

      String telephone = brandData.getString("telephone", "");
      if(Util.isNonEmptyString(telephone))
      {
        // ACTION_DIAL with a tel: URI opens the dialer with the number filled in, but does not
        // place the call.
        String link = "tel:" + telephone;
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(link));

        addItem(new RawTextHeaderItem(this, getString(R.string.about_telephone_label)));
        addItem(new AboutPageLink(telephone, intent));
      }

      if(mDebug)
      {
        addItem(new RawTextHeaderItem(this, "Debug Info"));
        addItem(new AboutPageDebugInfo());
      }

      // The items must reach the adapter before refreshView tests it for emptiness and attaches
      // it, so this order matters.
      initializeItems(savedInstanceState);
      refreshView();
    }
  }

  /**
   * Does nothing. Rows change only through a full rebuild in refreshContentImpl.
   */
  public void updateItemView(DisplayableItem item)
  {
  }

  /**
   * A non-clickable row that renders HTML text. It reports itself disabled and has no
   * user-viewable data.
   */
  private class AboutPageTextItem extends DisplayableItem
  {
    private String mText = null;

    public AboutPageTextItem(String text)
    {
      mText = text;
    }

    public boolean isEnabled()
    {
      return false;
    }

    public void onCreate(DisplayableActivity context, Bundle savedInstanceState)
    {
      super.onCreate(context, savedInstanceState);
      context.addToView(this);
    }

    public UserViewable getUserViewableItem()
    {
      return null;
    }

    public int getViewType()
    {
      return R.layout.about_text_item;
    }

    /**
     * Reuses convertView when the list supplies one, and otherwise inflates the layout that
     * getViewType names.
     */
    public View getView(int position, View convertView, ViewGroup parent)
    {
      View result = convertView;

      if(result == null)
      {
        result = getLayoutInflater().inflate(R.layout.about_text_item, null);
      }

      TextView aboutText = (TextView)result.findViewById(R.id.about_text);
      aboutText.setText(Html.fromHtml(mText));
      s_TextStyle.apply(aboutText);

      return result;
    }
  }

  /**
   * A plain-text row whose tap opens the given intent. Without an intent it does nothing on tap.
   */
  private class AboutPageLink extends DisplayableItem
  {
    private String mText = null;
    private Intent mIntent = null;

    public AboutPageLink(String text, Intent intent)
    {
      mText = text;
      mIntent = intent;
    }

    public void onCreate(DisplayableActivity context, Bundle savedInstanceState)
    {
      super.onCreate(context, savedInstanceState);
      context.addToView(this);
    }

    public UserViewable getUserViewableItem()
    {
      return null;
    }

    public int getViewType()
    {
      return R.layout.feature_item_text;
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
      View result = convertView;

      if(result == null)
      {
        result = getLayoutInflater().inflate(R.layout.feature_item_text, null);
      }

      TextView aboutText = (TextView)result.findViewById(R.id.feature_text);
      aboutText.setText(mText);
      s_TextStyle.apply(aboutText);

      // Indents the text 5 pixels from the left edge of the row.
      result.setPadding(5, 0, 0, 0);

      return result;
    }

    /**
     * Returns null when there is no intent. onItemClick passes that null to Action.
     */
    public Params createActionParams()
    {
      Params result = null;

      if(mIntent != null)
      {
        result = new Params();
        result.setIntent(mIntent);
      }

      return result;
    }
  }

  /**
   * A link that runs a named action instead of an intent. It passes a null intent to the
   * superclass and overrides createActionParams.
   */
  private class AboutPageActionLink extends AboutPageLink
  {
    private final String mUri;
    private String mAction;
    private String mExtra;

    public AboutPageActionLink(String text, String action,
                               String uri, String extra)
    {
      super(text, null);
      mAction = action;
      mUri = uri;
      mAction = action;
      mExtra = extra;
    }

    public Params createActionParams()
    {
      // Always builds Params from the stored action, uri and extra, even when uri and extra are
      // null, as they are for the refresh row.
      Params result = new Params(mAction, mUri, mExtra, null, null);

      return result;
    }
  }

  /**
   * A header row whose view receives the triple-tap debug listener. The listener is set again each
   * time the view is requested, so a recycled view also carries it.
   */
  private class MultitapRawTextHeaderItem extends RawTextHeaderItem
  {
    public MultitapRawTextHeaderItem(DisplayableActivity context, String text)
    {
      super(context, text);
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
      View result = super.getView(position, convertView, parent);
      if(result != null)
      {
        result.setOnTouchListener(mDebugListener);
      }

      return result;
    }
  }

  /**
   * The debug panel. Its text and checkbox states are read from Prefs every time the view is
   * built, so they reflect current preferences.
   */
  private class AboutPageDebugInfo extends DisplayableItem
  {
    public void onCreate(DisplayableActivity context, Bundle savedInstanceState)
    {
      super.onCreate(context, savedInstanceState);
      context.addToView(this);
    }

    public UserViewable getUserViewableItem()
    {
      return null;
    }

    public int getViewType()
    {
      return R.layout.about_debug_item;
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
      View result = convertView;

      if(result == null)
      {
        result = getLayoutInflater().inflate(R.layout.about_debug_item,
                                             null);
      }

      TextView textView = (TextView)result.findViewById(R.id.debug_info);
      StringBuilder debugInfo = new StringBuilder();
      Prefs prefs = new Prefs(AboutActivity.this);

      debugInfo.append("Make: ").append(Build.MANUFACTURER).
        append("<br/>");
      debugInfo.append("Model: ").append(Build.MODEL).
        append("<br/>");
      debugInfo.append("ID: ").append(Build.ID).
        append("<br/>");
      debugInfo.append("Display: ").append(Build.DISPLAY).
        append("<br/>");
      // The alarm time is stored in milliseconds and shown in the fixed zone used by
      // getNotificationTime.
      debugInfo.append("Notification Time: ").
        append(getNotificationTime(prefs.getAlarmTime())).
        append("<br/>");
      debugInfo.append("URL: ").append(prefs.getBaseUrl()).
        append(prefs.isCustomBaseUrl() ? "(custom)" : "").
        append("<br/>");

      debugInfo.append("Zone: ").append(BrandData.instance().getZoneId()).
        append("<br/>");

      // Used memory is this runtime's total heap minus its free heap. The total and max figures
      // are shown beside it.
      debugInfo.append("Memory: ").append(
          (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) / 1024 / 1000 + " MB, " +
          "Total:" + Runtime.getRuntime().totalMemory() / 1024 / 1000 + " MB, " + "Max:" + Runtime.getRuntime().maxMemory() / 1024 / 1000 + " MB"
          );

      textView.setText(Html.fromHtml(debugInfo.toString()));
      s_TextStyle.apply(textView);

      // zms crash report status
      TextView zmsCR = (TextView)result.findViewById(R.id.zms_CR_info);
      // Shows the label followed by the raw boolean, for example "…true".
      zmsCR.setText(zmsCR.getContext().getString(R.string.zms_CR_enabled) + prefs.isZMSCrashReport());
      s_TextStyle.apply(zmsCR);

      // checkbox to enable/disable local CR
      CheckBox button = (CheckBox) result.findViewById(R.id.local_CR_enabled);

      // The box starts from the stored local crash-report flag. Each click writes the new checked
      // state through CrashReport.
      button.setChecked(prefs.isLocalCrashReport());
      button.setOnClickListener(new View.OnClickListener() {
       @Override
       public void onClick(View v) {
           CrashReport.storeValueInSharedPrefs(getApplicationContext(), ((CheckBox) v).isChecked(), true);
           }
       });

      // test content enabled

      CheckBox testContent = (CheckBox) result.findViewById(R.id.test_content_enabled);
      // Each of these toggles writes to the same Prefs instance the moment it is clicked. No
      // confirmation and no rebuild follow.
      testContent.setChecked(prefs.isTestContent());
      testContent.setOnClickListener(new View.OnClickListener() {
       @Override
       public void onClick(View v) {
           prefs.setTestContent(((CheckBox) v).isChecked());
           }
       });

      // show Error Details

      CheckBox showErrorDetails = (CheckBox) result.findViewById(R.id.show_error_details);
      showErrorDetails.setChecked(prefs.showErrorDetails());
      showErrorDetails.setOnClickListener(new View.OnClickListener() {
       @Override
       public void onClick(View v) {
           prefs.setShowErrorDetails(((CheckBox) v).isChecked());
        }
       });

      CheckBox httpForFeed = (CheckBox) result.findViewById(R.id.http_feed);
      httpForFeed.setChecked(prefs.useHttpForFeed());
      httpForFeed.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          prefs.setUseHttpForFeed(((CheckBox) v).isChecked());
        }
      });

      // Export first removes any previous export, then writes a timestamp file, then copies the
      // app's private data into the external "debug" folder.
      TextView exportButton = (TextView)result.findViewById(R.id.debug_export_button);
      exportButton.setOnClickListener(new View.OnClickListener() {
	  public void onClick(View v) {
	      File directory = null;
	      try {
		  // make sure external storage directory exists
		  directory = new File(getExternalFilesDir(null), "debug");
		  log.debug("External directory: " + directory.toString());
		  // mkdirs returns false when the folder already exists, so its result is only logged.
		  boolean success = directory.mkdirs();
		  log.debug("directory' " + directory + "' created: " + success + ", exists: " + directory.exists() + ", isDirectory: " + directory.isDirectory());

		  // delete all current data
		  log.debug("Should delete " + directory);
		  if (directory.exists()) {
		      Util.deleteRecursive(directory);
		  }
		  // The folder is created again because deleteRecursive just removed it along with its
		  // contents.
		  directory.mkdirs();

		  // Add timestamp information file
		  File timestamp = new File(directory, "timestamp.txt");
		  PrintStream ps = new PrintStream(timestamp);
		  long unixTime = System.currentTimeMillis();
		  ps.println(new Date(unixTime).toString());
		  // The time is written twice, once readable and once as raw milliseconds, so the export
		  // can be matched to log entries.
		  ps.println(unixTime);
		  ps.close();

		  // make copy of private data
		  File source = getFilesDir().getParentFile();
		  Util.copyDirectory(source, directory);

		  Messaging.showToast(AboutActivity.this, "Data exported to " + directory.toString());
	      } catch (Throwable e) {
		  String msg = "Error exporting data to '" + directory + "'";
		  log.error(msg, e);
		  Messaging.showToast(AboutActivity.this, msg + ": " + e.toString());
	      }
	  }
      });

      TextView clearButton = (TextView)result.findViewById(R.id.debug_clear_button);
      clearButton.setOnClickListener(new View.OnClickListener() {
          public void onClick(View v) {
              try {
                  // Clears the data, exits the application, then finishes this activity. A failure
                  // is only logged, and the page stays open.
                  ZoneApplication.clearApplicationData(AboutActivity.this);
                  LaunchFunAndGames.exitFromApplication(AboutActivity.this, true);
                  finish();
              } catch (Throwable e) {
                  log.error("Error clearing  data", e);
              }
          }
      });

      TextView crashButton = (TextView)result.findViewById(R.id.debug_force_crash_button);
      crashButton.setOnClickListener(new View.OnClickListener() {
          public void onClick(View v) {
              // Not caught here, so the exception leaves the click handler and terminates the app.
              throw new RuntimeException("This is a simluated force close");
          }
      });

      return result;
    }
  }

  /**
   * Formats epoch milliseconds as yyyy-MM-dd HH:mm:ss in the America/Chicago zone, whatever the
   * device zone. For example, 0 becomes 1969-12-31 18:00:00.
   */
  private String getNotificationTime(long time) {
	  DateFormat dfm = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	  Calendar cal = new GregorianCalendar();
	  cal.setTimeInMillis(time);

	  dfm.setTimeZone(TimeZone.getTimeZone("America/Chicago"));
	  return dfm.format(cal.getTime());

  }
}
