/*
 * Screen that shows the privacy statement and the network performance opt-in, then records the
 * user's acknowledgement. onCreate picks one of two layouts and loads the statement from
 * PrivacyStatement into a WebView, either as a URL, as a raw HTML resource with a URL substituted
 * in, or as inline HTML. When there is no statement it shows a placeholder view instead. The
 * opt-in checkbox is backed by a boolean in the default SharedPreferences: a click stores it at
 * once, onResume and onFeedUpdate set the box's checked and enabled state from that value and the
 * analytics preference, and onStop drops the intent extra that forces it off. The acknowledge
 * control stores the choice, writes a report row, may start a follow-on screen and then finishes.
 */
package com.evdaro.zone.lib.core;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.evdaro.psdg.android.commons.PrivacyStatement;
import com.evdaro.psdg.android.commons.Util;
import com.evdaro.zone.lib.core.action.Action;
import com.evdaro.zone.lib.core.action.Params;
import com.evdaro.zone.lib.core.data.ReportItem;
import com.evdaro.zone.lib.core.data.ReportingDB;
import com.evdaro.zone.lib.core.style.TextViewStyle;
import com.evdaro.zone.lib.util.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.log4j.Logger;

public class PrivacyPolicyActivity extends DisplayableActivity {
    /**
     * Instance logger; the WebViewClient created below also logs through it.
     */
    private final Logger log = Logger.getLogger(PrivacyPolicyActivity.class);

    private WebView mWebView = null;
    private Button btnAck = null;
    private TextView tvAckButton = null;
    private CheckBox privacyCheckBox;
    private TextView privacyText;
    public static final String HIDE_BUTTONS = "hide_buttons";

    /**
     * Shared by all instances; it styles the no-statement text view.
     */
    private static TextViewStyle sTextStyle = new TextViewStyle("feature_text");
    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);

        // The same variant check picks the layout here and, further down, which acknowledge
        // control is looked up; the other field stays null, so the later null checks attach a
        // listener only to the control that was looked up.
        if(Utils.isZone5Sprint()) {
            setContentView(R.layout.privacy_policy_activity_z5);
        } else {
           setContentView(R.layout.privacy_policy_activity2);
        }
        refreshContent(false, b);

        privacyCheckBox = (CheckBox) findViewById(R.id.network_performance_opt_in);
        privacyText = (TextView) findViewById(R.id.opt_in_text);

        if(Utils.isZone5Sprint()) {
            btnAck = (Button) findViewById(R.id.button_ack_privacy_policy);
        } else {
            tvAckButton =(TextView) findViewById(R.id.acknowledge_privacy_policy);
        }

        // ActionBar Title - Privacy Statement
        mZoneActionBar.setActionBarAttributes(getResources().getString(R.string.privacy_statement_title), false, null);

        mWebView = (WebView) findViewById(R.id.privacy_webview);

        // A failure while loading the statement is logged by the outer catch and onCreate carries
        // on, so the click listeners below are still set.
        try {
            PrivacyStatement ps = PrivacyStatement.instance();

            String content = ps.getStatementSourcePerVersion(Utils.isZone5Sprint());

            //Check if there is a statement to display, and display it in the appropriate location
            if (Util.isNonEmptyString(content)) {
                mWebView.setWebViewClient(createWebViewClient());
                mWebView.setWebChromeClient(createWebChromeClient());

                String lowerContent = content.toLowerCase();
                if (lowerContent.startsWith("http")) {
                    Uri uri = Uri.parse(content);
                    log.debug("PrivacyPolicy.onCreate(): uri = " + uri);

                    // Load the web page
                    mWebView.loadUrl(uri.toString());
                } else if(lowerContent.startsWith("res:")) {
                    // Strips "res:", so "res:policy" becomes the raw resource name "policy".
                    String name = content.replace("res:", "");
                    // getIdentifier returns 0 for an unknown name, in which case the check below
                    // skips loading and the WebView stays empty.
                    int resourceId = getResources().getIdentifier(name, "raw", getPackageName());

                    log.debug("resource name: " + name);
                    log.debug("package name: " + getPackageName());

                    if (resourceId > 0) {
                        log.warn("Found local bitmap resource: " + name + " -> " + resourceId);

                        InputStream inputStream = null;
                        try {
                            Resources resources = getResources();
                            inputStream = resources.openRawResource(resourceId);
                            // Reads the raw resource as text, then replaces every occurrence of
                            // the tag string with the base privacy URL followed by the policy file
                            // name; base "B/" and file "p.html" give "B/p.html".
                            String privacyPolicyImplementation = readInputStream(inputStream);
                            String basePrivacyUrl = resources.getString(R.string.base_privacy_url);
                            String privacyPolicyFile = resources.getString(R.string.privacy_policy_filename);
                            basePrivacyUrl = basePrivacyUrl.concat(privacyPolicyFile);
                            String privacyTag = resources.getString(R.string.privacy_policy_statement_tag);
                            privacyPolicyImplementation = privacyPolicyImplementation.replace(privacyTag, basePrivacyUrl);
                            // loadData treats non-base64 data as URL-encoded, so the HTML is
                            // percent-encoded first to keep characters such as '%' and '#' intact.
                            String encoded = Uri.encode(privacyPolicyImplementation);
                            mWebView.loadData(encoded, "text/html", "utf-8");
                        } catch (RuntimeException e) {
                            log.error("Exception displaying webview", e);
                        } finally {
                            if (inputStream != null) {
                                try {
                                    inputStream.close();
                                } catch (Throwable t) {
                                    log.debug("Error closing input stream: ", t);
                                }
                            }
                        }

                    }
                } else {
                    // Any other content is taken as inline HTML.
                    log.debug("PrivacyPolicy.onCreate(): content = " + content);
                    String encoded = Uri.encode(content);
                    mWebView.loadData(encoded, "text/html", "utf-8");
                }
            } else {
                // For a null or empty statement, the WebView is hidden and the placeholder view is
                // shown instead.
                mWebView.setVisibility(View.GONE);
                View noPrivacyStatement = findViewById(R.id.no_privacy_statement);
                noPrivacyStatement.setVisibility(View.VISIBLE);
            }
        } catch (Exception ex) {
            log.error("WebViewActivity: error handling new intent...", ex);
        }

        if (btnAck != null) {
            btnAck.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    buttonClicked(v.getContext());
                }
            });
        }

        if (tvAckButton != null) {
            tvAckButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    buttonClicked(v.getContext());
                }
            });
        }

        // Loops over a single id; the styling is skipped if the layout lacks that view.
        for (Integer id : new Integer[] { R.id.no_privacy_statement }) {
             TextView tv = (TextView) findViewById(id);
             if (tv != null) {
                 sTextStyle.apply(tv);
             }
        }

        // Each click writes the opt-in straight away, so the choice is kept even if the user
        // leaves without acknowledging.
        privacyCheckBox.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                SharedPreferences settings = 	PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                SharedPreferences.Editor editor = settings.edit();
                editor.putBoolean(getResources().getString(R.string.agoop_preferences_key), ((CheckBox) view).isChecked());
                editor.commit();
            }
        });
        privacyCheckBox.setSelected(true);

        privacyText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // to preserve html formatting, don't use view.setSelected()
                // being selected while enabled changes the text color. A click on the box stores
                // the choice as the box itself does.
                privacyCheckBox.performClick();
            }

        });

    }

    /**
     * Dispatch happens before finish, so any follow-on screen is started from this activity's own
     * intent and context.
     */
    public void buttonClicked(Context ctx)
    {
        PrivacyStatement.instance().setPrivacyStatementAcknowledged(true);

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(getResources().getString(R.string.agoop_preferences_key), privacyCheckBox.isChecked());
        editor.commit();

        // The editor is reused after its first commit; this second commit writes the
        // continue-pressed flag.
        editor.putBoolean(getResources().getString(R.string.privacy_policy_continue_pressed), true);
        editor.commit();

        String prefsKey = getResources().getString(R.string.agoop_preferences_key);

        // The report row carries the opt-in as the string "true" or "false", the current time and
        // the preference key; 11 and 0 are passed as given.
        ReportItem rIobj = new ReportItem(11, privacyCheckBox.isChecked()? "true" : "false", System.currentTimeMillis(), prefsKey, "Privacy Policy View", 0);

        ReportingDB.insert(ctx, rIobj);

        PrivacyStatement.instance().setAgoopStatementLaunched(true);

        dispatchIfNecessary();
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers this screen so onFeedUpdate runs after feed updates.
        FeedUpdateService.addUpdateListener(this);

        privacyCheckBox = (CheckBox) findViewById(R.id.network_performance_opt_in);

        // Get preferences
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        boolean in_app_default_on = true; // default value

        Intent intent = getIntent();
        // When this extra is true the stored opt-in is set to false; otherwise the stored
        // opt-in (default true) is kept.
        boolean disableAgoop = intent.getBooleanExtra("disableAgoop", false);
        if (disableAgoop){
            // This write persists, so the opt-in stays false after the screen closes.
            settings.edit().putBoolean(getResources().getString(R.string.agoop_preferences_key), false).commit();
            in_app_default_on = false;
        } else {
            in_app_default_on = settings.getBoolean(getResources().getString(R.string.agoop_preferences_key), true);
        }

        boolean isAgoopPhoneEnable = settings.getBoolean(getResources().getString(R.string.analytics_preferences_key), true );
        // For example, analytics on with a stored opt-in of false leaves the box enabled but
        // unchecked.
        if (isAgoopPhoneEnable && in_app_default_on) {
            // app setting and phone setting, set fully checked
            privacyCheckBox.setEnabled(true);
            privacyCheckBox.setChecked(true);
        } else if (isAgoopPhoneEnable && !in_app_default_on) {
            privacyCheckBox.setEnabled(true);
            privacyCheckBox.setChecked(false);
        } else {
            // analytics disabled: opt-in cannot be changed
            privacyCheckBox.setEnabled(false);
            privacyCheckBox.setChecked(false);
        }
    }
    @Override
    public void onFeedUpdate(boolean force, int success) {
        super.onFeedUpdate(force, success);
        // Get preferences
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        boolean isAgoopPhoneEnable = settings.getBoolean(getResources().getString(R.string.analytics_preferences_key), true );

        privacyCheckBox = (CheckBox) findViewById(R.id.network_performance_opt_in);
        // After a feed update the analytics preference decides whether the box is enabled, and the
        // stored opt-in decides whether it is checked.
        if (isAgoopPhoneEnable) {
            // The intent extra read in onResume is not consulted here.
            privacyCheckBox.setChecked(settings.getBoolean(getResources().getString(R.string.agoop_preferences_key), true));
            privacyCheckBox.setEnabled(true);
        } else {
            privacyCheckBox.setChecked(false);
            privacyCheckBox.setEnabled(false);
        }
    }
    @Override
    public void onStop() {
        super.onStop();
        // Removed so a later onResume without the extra keeps the stored opt-in.
        getIntent().removeExtra("disableAgoop");
    }

    /**
     * If the intent came from a notification or names a source page, launch the matching action.
     */
    private void dispatchIfNecessary() {
        Intent originalIntent = getIntent();
        Intent finalIntent = null;
        // A notification source opens its custom action only when both the action and the URI
        // extras are present; otherwise it opens the alerts list. Any other non-null source opens
        // the page the launcher was asked for, else that source page. With no source, nothing is
        // started.
        if ("notification".equals(originalIntent.getStringExtra("com.evdaro.extra.source"))) {
            Params params;

            // See if there's a custom action and, if so, follow that action. Otherwise default to going to the Alerts
            // list.
            if (originalIntent.getStringExtra("com.evdaro.extra.notification.action") != null &&
                    originalIntent.getStringExtra("com.evdaro.extra.notification.uri") != null) {
                params = new Params(originalIntent.getStringExtra("com.evdaro.extra.notification.action"),
                        originalIntent.getStringExtra("com.evdaro.extra.notification.uri"), null, null, null);
            } else {
                params = new Params("alerts", null, null, null, null);
            }

            finalIntent = Action.instance().createIntent(this, params);
        } else if (originalIntent.getStringExtra("com.evdaro.extra.source") != null) {
            String page = originalIntent.getStringExtra("com.evdaro.extra.CONTENT_PAGE");
            // For example, source "settings" with no CONTENT_PAGE extra gives Params("page",
            // "settings", null, null, null).
            Params params = new Params("page", page != null ? page : originalIntent.getStringExtra("com.evdaro.extra.source"), null, null,
                    null);
            finalIntent = Action.instance().createIntent(getApplicationContext(), params);
        }
        if (finalIntent != null) {
            startActivity(finalIntent);
        }
    }

    /**
     * This screen has no list items and no content refresh, so these hooks are empty.
     */
    @Override
    public void addToView(DisplayableItem item) {
    }

    @Override
    protected void refreshView() {
    }

    @Override
    protected void clearView() {
    }

    @Override
    public void handleUpArrow(View view) {
        // The up arrow only closes the screen, with no acknowledgement, report row or dispatch.
        finish();
    }

    @Override
    public void refreshContentImpl(boolean initialContentLoad, Bundle savedInstanceState) {
    }

    protected WebViewClient createWebViewClient() {
        WebViewClient client = new WebViewClient() {
            // Each link click is recorded in ReportingDB and then opened outside the WebView with
            // ACTION_VIEW in a new task. Returning true stops the WebView from loading the URL. If
            // anything throws, such as when no app handles the URL, false is returned and the
            // WebView loads the URL itself.
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                boolean handled = false;
                log.debug("WebView URL click: " + url);
                try {
                    ReportingDB.insert(PrivacyPolicyActivity.this,
                            ReportItem.createWebviewLink(url, System.currentTimeMillis()));
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    handled = true;
                } catch (Exception ex) {
                    log.error("Error creating intent for URL: " + url, ex);
                }
                return handled;
            }
        };
        return client;
    }

    protected WebChromeClient createWebChromeClient() {
        // Has no overrides, so the WebView gets the default chrome behaviour.
        WebChromeClient client = new WebChromeClient() {

        };
        return client;
    }

    private static String readInputStream(InputStream inputStream)
            throws IOException {
        StringBuilder content = new StringBuilder();

		// Uses the platform default charset. Closing the reader also closes the stream, which the
		// caller closes again in its finally block.
		BufferedReader br =
				new BufferedReader(
						new InputStreamReader(inputStream));

		try {
			String s = "";
			while ((s = br.readLine()) != null) {
				// Every line, including the last, gets "\n", so "\r\n" line endings come out as
				// "\n".
				content.append(s + "\n");
			}
		} finally {
			br.close();
		}

        return content.toString();
    }
}
