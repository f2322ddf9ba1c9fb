/*
 * Turns string-keyed actions carried by a Params object into work: either an ActionHandler that
 * acts directly, or an IntentFactory whose Intent is then started. One process-wide instance, set
 * through install, owns both maps; the protected constructor fills them with defaults, and callers
 * may replace entries by key. doAction and doNavAction check the handler map first and otherwise
 * call createIntent, which picks the factory (an empty action becomes "none"), copies extras, and
 * shows a dialog for unknown keys. Failures are logged and shown in a dialog, except for the
 * "apppass" action, which instead tries to launch a fixed package. The nested factories build
 * intents for installed apps or their store pages, web links with an optional "uri_2" redirect,
 * in-app activities, searches and home-screen shortcuts.
 */
package com.evdaro.zone.lib.core.action;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;

import com.evdaro.psdg.android.commons.Util;
import com.evdaro.zone.lib.core.NotificationsPageActivity;
import com.evdaro.zone.lib.core.Prefs;
import com.evdaro.zone.lib.core.PrivacyPolicyActivity;
import com.evdaro.zone.lib.core.PrivacyPolicyActivityFromFun;
import com.evdaro.zone.lib.core.R;
import com.evdaro.zone.lib.core.WebviewActivity;
import com.evdaro.zone.lib.core.util.HttpRedirectRequestHandler;
import com.evdaro.zone.lib.util.Messaging;
import com.evdaro.zone.lib.util.Utils;

import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Action
 * 
 * Actions come from an external source, so they may contain invalid
 * data or may be null.  This singleton class has a few static methods
 * that should be used as the entry point into this class. It will fire an
 * intent (or run an action handler) based upon the parameters in the
 * calling Params object.
 * 
 * May augment Action activity by installing custom action handlers or
 * intent factories, e.g.:
 * 
 *   Action action = Action.instance();
 *   action.installIntentFactory("custom", new MyCustomIntentFactory());
 *   
 *   Installing for an existing action overwrites the previous entry.
 *
 */
public class Action {	
	/**
	 * Shared with the static nested handlers and factories, which log through it as well.
	 */
	private static Logger log = Logger.getLogger(Action.class);
	public static String path;
	
	// singleton instance
	private static Action sInstance = null;
		
	// Map of webview-style activity handler classes
	private static HashMap<String, Class<?>> mActionClassMap = new HashMap<String, Class<?>>();
	
	static {
		// Maps action keys to the activity classes that GenericIntentFactory and
		// WebViewIntentFactory target. Alerts and notifications share one activity. The constants
		// are compile-time strings, so using them here before their declarations is fine.
		mActionClassMap.put(Action.ACTION_WEBVIEW, WebviewActivity.class);
		mActionClassMap.put(Action.ACTION_ALERTS, NotificationsPageActivity.class);
		mActionClassMap.put(Action.ACTION_NOTIFICATIONS, NotificationsPageActivity.class);
		mActionClassMap.put(Action.ACTION_PRIVACY, PrivacyPolicyActivity.class);
		mActionClassMap.put(Action.ACTION_PRIVACY_FUN, PrivacyPolicyActivityFromFun.class);
	}
	
	// factory for generating intents
	private PageIntentFactory mPageIntentFactory = null;
	
	// maps of action handlers and intent factories, keyed by action (allows easy customization)
	private final HashMap<String, ActionHandler> mActionHandlers = new HashMap<String, ActionHandler>();
	/**
	 * Final but assigned in the constructor. AppPassLauncherFactory reads it directly through the
	 * installed instance to reuse the "page" and "web" factories.
	 */
	private final HashMap<String, IntentFactory> mIntentFactories;
	
	/**
	 * Get the singleton Action instance
	 */
	public static Action instance() {
		// Returns null until one of the install overloads has run. Every lookup made through the
		// singleton depends on that happening first.
		return sInstance;
	}
	
	/**
	 * Install your own Action singleton
	 * @param instance
	 */
	public static void install(Action instance) {
		// Replaces the singleton outright. Handlers and factories registered on a previous
		// instance are not carried over, so custom entries must be installed again on the new one.
		sInstance = instance;
	}
	
	/**
	 * Get the page intent factory
	 */
	public PageIntentFactory getPageIntentFactory() {
		// This is the same object that the constructor registers under "page". Installing a
		// different factory for "page" changes the map entry but not this field.
		return mPageIntentFactory;
	}
	
	/**
	 * Install a new Action singleton using the given page intent factory
	 * @param pageIntentHandler
	 */
	public static void install(PageIntentFactory pageIntentHandler) {
		// Builds a fresh instance with all default handlers and factories before installing it.
		install(new Action(pageIntentHandler));
	}
	
	/**
	 * Install custom action handler (for custom action)
	 * @param action
	 * @param handler
	 */
	public void installActionHandler(String action, ActionHandler handler) {
		// Handlers win over factories: doAction consults this map first, so registering a handler
		// for a key that also has a factory means the factory is never reached through doAction.
		ActionHandler existing = mActionHandlers.get(action);
		if(existing != null)
			log.warn("Overwriting action handler '" + 
				existing.getClass().toString() + "' for action '" + 
				action + "' with '" + handler.getClass().toString() + "'");
		mActionHandlers.put(action, handler);
	}
	
	/**
	 * Install custom intent factory (for custom action)
	 * @param action
	 * @param intentFactory
	 */
	public void installIntentFactory(String action, IntentFactory intentFactory) {
		// Factories are consulted only by createIntent. doAction gets there only when no handler
		// exists for the same key; for example "connection" has both, so doAction never uses its
		// factory.
		IntentFactory existing = mIntentFactories.get(action);
		if(existing != null)
			log.warn("Overwriting intent factory '" + 
				existing.getClass().toString() + "' for intent '" + 
				action + "' with '" + intentFactory.getClass().toString() + "'");
		mIntentFactories.put(action, intentFactory);
	}
	
	/**
	 * Create an action intent
	 * @param context
	 * @param params
	 * @return the intent or null if there is missing (or invalid) information (i.e. null params or intent-params)
	 */
	public Intent createIntent(Context context, Params params) {
		// A prebuilt intent on params is returned as is, bypassing every factory and the extras
		// copy below.
		Intent intent = null;
		if(params != null) {
			intent = params.getIntent();
			if(intent == null) {
				String action = params.getAction();
				log.debug("Action.createIntent(): " + action);
				
				// A null or empty action falls back to "none". Its NullIntentFactory returns null,
				// so such calls quietly produce no intent and no dialog.
				if(action == null || action.equals("")) {
					log.info("createIntent - missing action [" + action + "] - using ACTION_NONE");
					action = ACTION_NONE;
				}

				// Lookup is an exact, case-sensitive string match; any key without an entry drops
				// into the error dialog branch.
				IntentFactory handler = mIntentFactories.get(action);
				if(handler != null) {
					// A factory may legitimately return null, for example the shortcut factory
					// after broadcasting, or AppIntentFactory after handing off an http link.
					intent = handler.createIntent(context, params);
					
					// Copies params extras only when the factory attached none of its own, so
					// factories that set extras (such as ActivityIntentFactory) are not
					// overwritten here.
					if(intent != null && 
							params.getExtras() != null && 
							intent.getExtras() == null)
						 intent.putExtras(params.getExtras());
					
					
				} else {
					// Reached only for an unregistered key; the method still returns null after
					// the dialog is shown.
					Prefs prefs = new Prefs(context);
					
					StringBuilder msg = new StringBuilder();
					msg.append(context.getString(R.string.action_failed_start));
					
					//display  advanced error message
					if(prefs.showErrorDetails()) {
						// With error details on, action "foo" and uri "x" give: failure text,
						// unknown-intent label, "foo", uri label, "x". With details off, only the
						// failure text is shown.
						msg.append(context.getString(R.string.action_unknown_intent)
								).append(action).append(
								context.getString(R.string.uri_unknown_intent)
								).append(params.getUri());
					}
					// Every button simply dismisses the dialog; no retry is offered.
					Messaging.showDialog(context,context.getString(R.string.oops), msg.toString(),
							false, new Messaging.MessagingInterface() {
						@Override
						public void onPositiveClick(DialogInterface dialog) {
							dialog.dismiss();
						}

						@Override
						public void onNeutralClick(DialogInterface dialog) {
							dialog.dismiss();
						}

						@Override
						public void onNegativeClick(DialogInterface dialog) {
							dialog.dismiss();
						}
					});

					log.error("unknown action: " + action + " or uri: " + params.getUri());
				}
			}
		}
		return intent;
	}
	
	/**
	 * Same as the three-argument form with no parcelable attached.
	 */
	public boolean doAction(Context context, Params params) {
		return doAction(context, params, null);
	}
	
	/**
	 * Execute the action
	 */
	public boolean doAction(Context context, Params params, Parcelable parcelable) {
		// Stays false unless a handler reports success or an intent is actually started.
		boolean executed = false;
		if(params != null) {
			String action = params.getAction();
			String uri = params.getUri();
			
			log.debug("Action.doAction(): " + action + ", uri: " + uri);
			
			// check for action handler
			ActionHandler actionHandler = mActionHandlers.get(action);
			if(actionHandler != null) {
				try {
					log.debug("Action handler is not null");
					// The handler's own return value is passed through as the result.
					executed = actionHandler.doAction(context, params);
				} catch(Throwable t) {
					log.error(params.toString(), t);
					StringBuilder msg = new StringBuilder();
					msg.append(context.getString(R.string.action_failed_start));
					
					Prefs prefs = new Prefs(context);
					// Details are appended only when the user preference asks for them: the
					// throwable's message, then params' string form.
					if(prefs.showErrorDetails()) {
						msg.append(t.getMessage());
						msg.append(params);
					}
					/**
					 * APPPASS LAUNCH - fall back to launching the App Pass app directly.
					 */
					if("apppass".equals(params.getAction()))
					{
						try
						{
							Intent startApps = context.getPackageManager().getLaunchIntentForPackage("com.mobiroo.xgen");
					        context.startActivity(startApps);
					        executed=true;
						}
						catch(Exception e)
						{
							executed=false;
						}
					}//END APPPASS LAUNCH
					else
					{	
						// This overload passes R.string.button_ok and -1 for the other two button
						// arguments.
						Messaging.showDialog(context,context.getString(R.string.oops), msg.toString(),
								false, R.string.button_ok, -1, -1, new Messaging.MessagingInterface() {
							@Override
							public void onPositiveClick(DialogInterface dialog) {
								dialog.dismiss();
							}

							@Override
							public void onNeutralClick(DialogInterface dialog) {
								dialog.dismiss();
							}

							@Override
							public void onNegativeClick(DialogInterface dialog) {
								dialog.dismiss();
							}
						});
					}
				}
			} else {
				// otherwise, check the intent factories
				try {
					log.debug("Firing intent here");
					// createIntent may itself show the unknown-action dialog and return null; in
					// that case nothing starts and the result stays false.
					Intent intent = createIntent(context, params);
					if(intent != null) {
						// Extras are put again after createIntent. putExtras merges, so keys from
						// params overwrite same-named keys the factory set.
						Bundle extras = params.getExtras();
						if (extras != null) {
							log.debug("Extras=" + extras.toString());
							intent.putExtras(extras);
						}
						// The parcelable travels under a fixed extra key so the started activity
						// can read it.
						if (parcelable != null) {
							intent.putExtra("com.evdaro.extra.NOTIFICATION_DATA_PARCEL", parcelable);
						}
						
						// startActivity throws, for example ActivityNotFoundException, when
						// nothing can handle the intent; the catch below then reports the failure.
						context.startActivity(intent);
						executed = true;
					}			
				} catch (Throwable t) {
					log.error(params.toString(), t);
					StringBuilder msg = new StringBuilder();
					msg.append(context.getString(R.string.action_failed_start));
					
					Prefs prefs = new Prefs(context);
					if(prefs.showErrorDetails()) {
						msg.append(t.getMessage());
						msg.append(params);
					}
					/**
					 * APPPASS LAUNCH - fall back to launching the App Pass app directly.
					 */
					if("apppass".equals(params.getAction()))
					{
						try
						{
							Intent startApps = context.getPackageManager().getLaunchIntentForPackage("com.mobiroo.xgen");
					        context.startActivity(startApps);
					        executed=true;
						}
						catch(Exception e)
						{
							executed=false;
						}
					}//END APPPASS LAUNCH
					else
					{	
						Messaging.showDialog(context,context.getString(R.string.oops), msg.toString(),
								false, R.string.button_ok, -1, -1, new Messaging.MessagingInterface() {
							@Override
							public void onPositiveClick(DialogInterface dialog) {
								dialog.dismiss();
							}

							@Override
							public void onNeutralClick(DialogInterface dialog) {
								dialog.dismiss();
							}

							@Override
							public void onNegativeClick(DialogInterface dialog) {
								dialog.dismiss();
							}
						});
					}
				}
			}
		}		
		return executed;
	}
    /* Like doAction, but starts the activity in a new, cleared task */
    public boolean doNavAction(Context context, Params params) {
        return doNavAction(context, params, null);
    }
	/**
	 * Mirrors doAction, with two differences: factory-built intents get NEW_TASK and CLEAR_TASK,
	 * and error dialogs use the showDialog overload without explicit button arguments. Handler
	 * actions run exactly as in doAction, so the flags never apply to them.
	 */
	public boolean doNavAction(Context context, Params params, Parcelable parcelable) {
		
		boolean executed = false;
		if(params != null) {
			String action = params.getAction();
			String uri = params.getUri();
			
			// The log tag is the same as in doAction, so log lines from the two paths cannot be
			// told apart.
			log.debug("Action.doAction(): " + action + ", uri: " + uri);
			
			// check for action handler
			ActionHandler actionHandler = mActionHandlers.get(action);
			if(actionHandler != null) {
				try {
					log.debug("Action handler is not null");
					executed = actionHandler.doAction(context, params);
				} catch(Throwable t) {
					log.error(params.toString(), t);
					StringBuilder msg = new StringBuilder();
					msg.append(context.getString(R.string.action_failed_start));
					
					Prefs prefs = new Prefs(context);
					if(prefs.showErrorDetails()) {
						msg.append(t.getMessage());
						msg.append(params);
					}
					/**
					 * APPPASS LAUNCH - fall back to launching the App Pass app directly.
					 */
					if("apppass".equals(params.getAction()))
					{
						try
						{
							Intent startApps = context.getPackageManager().getLaunchIntentForPackage("com.mobiroo.xgen");
					        context.startActivity(startApps);
					        executed=true;
						}
						catch(Exception e)
						{
							executed=false;
						}
					}//END APPPASS LAUNCH
					else
					{	
						// Uses the shorter showDialog overload; only this and the similar call
						// below differ from doAction's dialogs.
						Messaging.showDialog(context,context.getString(R.string.oops), msg.toString(),
								false, new Messaging.MessagingInterface() {
							@Override
							public void onPositiveClick(DialogInterface dialog) {
								dialog.dismiss();
							}

							@Override
							public void onNeutralClick(DialogInterface dialog) {
								dialog.dismiss();
							}

							@Override
							public void onNegativeClick(DialogInterface dialog) {
								dialog.dismiss();
							}
						});
					}
				}
			} else {
				// otherwise, check the intent factories
				try {
					log.debug("Firing intent here");
					Intent intent = createIntent(context, params);
					if(intent != null) {
						// CLEAR_TASK only takes effect together with NEW_TASK; the task that will
						// host the activity is cleared before it starts, so Back does not return
						// to earlier screens.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
						
						Bundle extras = params.getExtras();
						if (extras != null) {
							log.debug("Extras=" + extras.toString());
							intent.putExtras(extras);
						}
						if (parcelable != null) {
							intent.putExtra("com.evdaro.extra.NOTIFICATION_DATA_PARCEL", parcelable);
						}
						
						context.startActivity(intent);
						executed = true;
					}			
				} catch (Throwable t) {
					log.error(params.toString(), t);
					StringBuilder msg = new StringBuilder();
					msg.append(context.getString(R.string.action_failed_start));
					
					Prefs prefs = new Prefs(context);
					if(prefs.showErrorDetails()) {
						msg.append(t.getMessage());
						msg.append(params);
					}
					/**
					 * APPPASS LAUNCH - fall back to launching the App Pass app directly.
					 */
					if("apppass".equals(params.getAction()))
					{
						try
						{
							Intent startApps = context.getPackageManager().getLaunchIntentForPackage("com.mobiroo.xgen");
					        context.startActivity(startApps);
					        executed=true;
						}
						catch(Exception e)
						{
							executed=false;
						}
					}//END APPPASS LAUNCH
					else
					{	
						Messaging.showDialog(context,context.getString(R.string.oops), msg.toString(),
								false, new Messaging.MessagingInterface() {
							@Override
							public void onPositiveClick(DialogInterface dialog) {
								dialog.dismiss();
							}

							@Override
							public void onNeutralClick(DialogInterface dialog) {
								dialog.dismiss();
							}

							@Override
							public void onNegativeClick(DialogInterface dialog) {
								dialog.dismiss();
							}
						});
					}
				}
			}
		}		
		return executed;
	}

	protected static Uri getUri2(Context context, Uri link) {
		Uri uri = null;
		
		if(link != null) {
			try {
				String uri_2 = link.getQueryParameter("uri_2");
				if(uri_2 != null) {
					log.debug("uri_2 (encoded): " + uri_2);
					uri_2 = Uri.decode(uri_2);
					log.debug("uri_2 (decoded): " + uri_2);
					uri = Uri.parse(uri_2);
				}
			} catch(Exception ex) {
				log.error("Error parsing uri_2: " + link, ex);
			}
		}
		
		return uri;
	}
	
	/**
	 * isNullAction - helper fn that returns true when the action string
	 * is set and is not one of the null types
	 * @param action
	 */
	public static boolean isNullAction(String action) {
		// Returns true only for a usable action: "web" gives true, while null, "" and "null" give
		// false.
		return (action != null && !action.equals("") && !action.equals(ACTION_NULL));
	}
	
	/**
	 * The handler map is filled before the factory map is created. "connection" is registered in
	 * both, so doAction resolves it through NullActionHandler. Most keys get their own factory
	 * instance; settings shares the SettingsIntentFactory instance.
	 */
	protected Action(PageIntentFactory pageIntentHandler) {
		// add defaults
		mActionHandlers.put(ACTION_CONNECTION, new NullActionHandler());
		mActionHandlers.put(ACTION_REFRESH, new RefreshAction());
		mActionHandlers.put(ACTION_REFRESH_ACCOUNT, new RefreshAccountActionHandler());
		
		mIntentFactories = new HashMap<String, IntentFactory>();

		// set the page intent handler
		mPageIntentFactory = pageIntentHandler;
		// Page actions are routed to the caller-supplied factory, which is kept in
		// mPageIntentFactory as well.
		mIntentFactories.put(ACTION_PAGE, pageIntentHandler);
		// The webview factory targets the activity class registered for "webview" in
		// mActionClassMap.
		mIntentFactories.put(ACTION_WEBVIEW, new WebViewIntentFactory(mActionClassMap.get(Action.ACTION_WEBVIEW)));
        mIntentFactories.put(ACTION_ALERTS, new GenericIntentFactory());
		mIntentFactories.put(ACTION_NOTIFICATIONS, new GenericIntentFactory());
		mIntentFactories.put(ACTION_NONE, new NullIntentFactory());	
		mIntentFactories.put(ACTION_APP, new AppIntentFactory());
		mIntentFactories.put(ACTION_WEB, new WebIntentFactory());
		// Map actions reuse the web factory, so a map action is simply a view of its uri.
		mIntentFactories.put(ACTION_MAP, new WebIntentFactory());
		mIntentFactories.put(ACTION_SPRINT_MUSIC, new MediaLauncherIntentFactory(SPRINT_MUSIC_PACKAGE_NAME, SPRINT_MUSIC_INTENT_TYPE));
        mIntentFactories.put(ACTION_SPRINT_TV, new SprintTvIntentFactory());  
        mIntentFactories.put(ACTION_YOUTUBE, new YoutubeLauncherIntentFactory(YOUTUBE_PACKAGE_NAME, Intent.ACTION_SEARCH));
        // An empty intent type makes MediaLauncherIntentFactory set a null MIME type, so matching
        // relies on the uri alone.
        mIntentFactories.put(ACTION_SLACKER, new MediaLauncherIntentFactory(SLACKER_PACKAGE_NAME, ""));
        mIntentFactories.put(ACTION_SPOTIFY, new MediaLauncherIntentFactory(SPOTIFY_PACKAGE_NAME, ""));
        mIntentFactories.put(ACTION_PANDORA, new MediaLauncherIntentFactory(PANDORA_PACKAGE_NAME, ""));
        mIntentFactories.put(ACTION_RHASPODY, new MediaLauncherIntentFactory(RHASPODY_PACKAGE_NAME, ""));
        mIntentFactories.put(ACTION_RUMPUS, new MediaLauncherIntentFactory(RUMPUS_PACKAGE_NAME, ""));
        mIntentFactories.put(ACTION_SEARCH, new SearchIntentFactory());
        mIntentFactories.put(ACTION_ACTIVITY, new ActivityIntentFactory());
        mIntentFactories.put(ACTION_CONNECTION, new NullIntentFactory());  
        mIntentFactories.put(ACTION_SETTINGS, SettingsIntentFactory.instance());
        mIntentFactories.put(ACTION_PRIVACY, new GenericIntentFactory());
        mIntentFactories.put(ACTION_PRIVACY_FUN, new GenericIntentFactory());  
        mIntentFactories.put(ACTION_ADD_SHORTCUT, new ShortcutIntentFactory());
        mIntentFactories.put(ACTION_ZONE_MAP, new GenericIntentFactory());
        // This factory looks up the "page" and "web" entries of the installed singleton at call
        // time, so replacing those entries also changes its behavior.
        mIntentFactories.put(ACTION_APP_PASS, new AppPassLauncherFactory());
        
	}
	
	public static class RefreshAccountActionHandler implements ActionHandler {
		@Override
		public boolean doAction(Context context, Params params) {
			
			String action = params.getUri();
			
			if (Util.isNonEmptyString(action)) {
				Prefs prefs = new Prefs(context);
				
				if ("clear".equals(action)) {
					prefs.clearAccountDataUrl();
				} else if ("extra".equals(action)) {
					if (params.getExtra() != null) {
						prefs.setAccountDataExtra(params.getExtra());
					}
					prefs.setAccountDataUrl(action);
				} else {
					prefs.setAccountDataUrl(action);
				}					
			}
			
			// A toast failure is only logged, so the handler still reports success.
			try {
				Messaging.showToast(context, context.getString(R.string.updating_account));				
			} catch (Throwable t) {
				log.error("UpdateAccount", t);
			}
			
			// Always reports success, whatever the uri held.
			return true;
		}
	}	
	
	/**
	 * Does nothing and reports success, so "connection" counts as executed without any intent
	 * being started.
	 */
	public static class NullActionHandler implements ActionHandler {
		@Override
		public boolean doAction(Context context, Params params) {			
			return true;
		}
	}	
	
	/**
	 * Builds an explicit intent to the activity class that mActionClassMap holds for the action
	 * key, with no data or extras of its own; createIntent copies params extras afterwards.
	 */
	protected static class GenericIntentFactory implements IntentFactory {
		
		public GenericIntentFactory() {			
		}

		@Override
		public Intent createIntent(Context context, Params params) {
			Intent intent = null;
			
			if(params != null) {
				
				String actionKey = params.getAction();        	
				intent = new Intent(context, mActionClassMap.get(actionKey));
			}		
			
			return intent;
		}
	}

	
	/**
	 * Starts the class given at construction. The uri becomes the intent data only when non-empty;
	 * content and extra go under fixed extra keys. params is not null-checked because createIntent
	 * only calls factories with non-null params.
	 */
	protected static class WebViewIntentFactory implements IntentFactory {
		
		private final Class<?> mClass;
		
		public WebViewIntentFactory(Class<?> clazz) {
			mClass = clazz;
		}
		
		@Override
		public Intent createIntent(Context context, Params params) {
			Intent intent = new Intent(context, mClass);
			
			String uri = params.getUri();		
			if (uri != null && uri.length() > 0) {
				intent.setData(Uri.parse(uri));
			}
			
			if(params.getContent() != null) {
				intent.putExtra("com.evdaro.extra.WEBVIEW_CONTENT", params.getContent());
			}
			
			if(params.getExtra() != null) {
				intent.putExtra("com.evdaro.extra.WEBVIEW_PAGE_TITLE", params.getExtra());
			}
			
			return intent;
		}
	}	
	
	/**
	 * Broadcasts a launcher install-shortcut request whose target is this app's ShortcutActivity
	 * with NEW_TASK and CLEAR_TOP, plus a fixed label and icon. It returns null, so doAction
	 * starts nothing and reports false even though the broadcast was sent.
	 */
	protected static class ShortcutIntentFactory implements IntentFactory {
		
		public ShortcutIntentFactory() {		
		}

		@Override
		public Intent createIntent(Context context, Params params) {
			Intent shortcutIntent = new Intent();
			
			Intent intent = new Intent(Intent.ACTION_MAIN);
			ComponentName cName = new ComponentName(context.getPackageName(), "com.evdaro.zone.lib.core.ShortcutActivity");
			intent.setComponent(cName);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			
			shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
			shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, "Entertain ME");
			shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(
				context, R.drawable.ic_ez_shortcut));
			shortcutIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
			context.sendBroadcast(shortcutIntent);	
			return null;
		}
	}		
	
	/**
	 * Treats the uri as a package name. getPackageInfo throws NameNotFoundException when the
	 * package is absent; otherwise its launch intent is used. getLaunchIntentForPackage can return
	 * null for a package with no launcher activity, which the check further down tolerates.
	 */
	protected static class AppIntentFactory implements IntentFactory {
		
		public AppIntentFactory() {		
		}

		@Override
		public Intent createIntent(Context context, Params params) {
			Intent intent = new Intent();
			try {
				PackageManager pm = context.getPackageManager();
				pm.getPackageInfo(params.getUri(), 0);
				intent = pm.getLaunchIntentForPackage(params.getUri());
			} catch(PackageManager.NameNotFoundException nameNotFoundX) {
				String extra = params.getExtra();
				
				log.info("Package not found: " + params.getUri());
				log.debug("   extra: " + extra);
				
				// marketplace link by default, but use extra field if provided (null if not)
				intent.setAction(android.content.Intent.ACTION_VIEW);
				if(extra != null && extra.length() > 0) {
				
					// get uri_2 if provided in extra value
					Uri uri2 = Action.getUri2(context, Uri.parse(extra));
					if(uri2 != null) {
						log.debug("Using uri_2: " + uri2);
						extra = uri2.toString();
					} 
					
					// http links are handed to HttpRedirectRequestHandler and null is returned, so
					// the caller starts no activity for them.
					if(extra != null && (extra.startsWith("http") || extra.startsWith("https"))) {
						(new HttpRedirectRequestHandler(context)).sendRequest(extra);
						return null;
					} else {
				        intent.setData(Uri.parse(extra));
					}
				} else {
					intent.setData(Uri.parse("market://details?id=" + params.getUri()));
				}
			}
			
			if(intent != null)
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			
			return intent;
		}
	}	
	
	protected static class WebIntentFactory implements IntentFactory {
		
		public WebIntentFactory() {		
		}

		@Override
		public Intent createIntent(Context context, Params params) {
			String sUri = params.getUri();
			Uri link = Uri.parse(sUri);
			Uri redirectLink = Action.getUri2(context, link);
			if(redirectLink != null) {
				log.debug("Using uri_2: " + redirectLink);
				link = redirectLink;
			} 
			
			log.debug("Web link: " + link.toString());
			
	        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, link);
	        
	        if(intent != null)
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        
			return intent;
		}
	}	
	
	/**
	 * Always returns null, so doAction reports false and createIntent shows no error dialog.
	 */
	protected static class NullIntentFactory implements IntentFactory {
		
		public NullIntentFactory() {		
		}

		@Override
		public Intent createIntent(Context context, Params params) {
			return null;
		}
	}		
	
	/**
	 * Builds a VIEW intent for the uri and configured MIME type, then asks PackageManager whether
	 * any default-category activity can handle it. If none can, a store page for the configured
	 * package is returned instead, and that fallback has no NEW_TASK flag.
	 */
	protected static class MediaLauncherIntentFactory implements IntentFactory {

		private final String mPackageName;
		private final String mIntentType;

		MediaLauncherIntentFactory(String packageName, String intentType) {
			mPackageName = packageName;
			mIntentType = intentType;
		}

		@Override
		public Intent createIntent(Context context, Params params) {

			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.parse(params.getUri()), mIntentType.isEmpty() ? null : mIntentType);
			final PackageManager packageManager = context.getPackageManager();
			List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
			
			// Clears extra on the caller's Params before choosing a branch, so later readers of
			// params see null.
			params.setExtra(null);
			
			
			if (list.size() == 0) {
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
						+ mPackageName));
			}
			else {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			return intent;
		}
	}
	
	/**
	 * Holds a package name and intent action for two paths: vnd.youtube uris open directly, and
	 * any other uri is sent as a search query. Both fall back to the package's store page.
	 */
	protected static class YoutubeLauncherIntentFactory implements IntentFactory {

		private final String mPackageName;
		private final String mIntentAction;

		YoutubeLauncherIntentFactory(String packageName, String intentAction) {
			mPackageName = packageName;
			mIntentAction = intentAction;
		}

		@Override
		public Intent createIntent(Context context, Params params) {
		    // vnd.youtube links open directly; anything else is used as a search query
		    if(params.getUri().startsWith("vnd.youtube")){
		        return createStandardYoutubeIntent(context, params);
		    } else {
		        return createSearchYoutubeIntent(context, params);
		    }
		}
		
		/**
		 * Uses the configured action, which the constructor call passes as ACTION_SEARCH, with the
		 * uri as data. If no activity resolves it, a store-page intent without NEW_TASK is
		 * returned instead.
		 */
		private Intent createStandardYoutubeIntent(Context context, Params params){
            Intent intent = new Intent();
            intent.setAction(mIntentAction);
            intent.setData(Uri.parse(params.getUri()));
            final PackageManager packageManager = context.getPackageManager();
            List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            
            params.setExtra(null);
            
            if (list.size() == 0) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + mPackageName));
            }
            else {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            return intent;
		}
		
		/**
		 * Checks that the package is installed by calling getPackageInfo. If it is, the uri
		 * becomes the "query" extra, the intent is restricted to that package, and params' extra
		 * is cleared; otherwise the store page is opened.
		 */
		private Intent createSearchYoutubeIntent(Context context, Params params){
			Intent intent = new Intent();
			
			// checking the availability of Youtube First
		    final PackageManager pm = context.getPackageManager();
		        try {
		           pm.getPackageInfo(mPackageName, 0);
		           intent.putExtra("query", params.getUri());
			 	   intent.setAction(mIntentAction);
		           intent.setPackage(mPackageName);
		           params.setExtra(null);  
		        } catch (PackageManager.NameNotFoundException nameNotFoundX) {
		           //Directing user to the play store page of the app
		           intent.setAction(Intent.ACTION_VIEW);
        		   intent.setData(Uri.parse("market://details?id=" + mPackageName));
		        }
		    // NEW_TASK is added on both the search and the store-page path.
		    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);	   
			return intent;
		}		
	}
	
	/**
	 * Sets the uri and a fixed MIME type but no action, then queries for activities that match.
	 * When none match, a VIEW intent for the fixed package's store page is used. NEW_TASK is added
	 * on both paths, and params' extra is cleared first.
	 */
	protected static class SprintTvIntentFactory implements IntentFactory {

		@Override
		public Intent createIntent(Context context, Params params) {
			Intent intent = new Intent();
			intent.setDataAndType(Uri.parse(params.getUri()), SPRINT_TV_INTENT_TYPE);
			params.setExtra(null);
			PackageManager pm = context.getPackageManager();
			List<ResolveInfo> ri = pm.queryIntentActivities(intent, Intent.FLAG_ACTIVITY_NEW_TASK);
			if(ri.isEmpty()) {
				intent = new Intent().setAction(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id="
						+ SPRINT_TV_PACKAGE_NAME));
			}
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			return intent;
		}
	}
	
	/**
	 * Treats the uri as a class name resolved inside this app's package. extra goes under the
	 * "extra" key, and params extras are copied here, so createIntent's own copy step is skipped.
	 */
	protected static class ActivityIntentFactory implements IntentFactory {
		
		public ActivityIntentFactory() {
		}

		@Override
		public Intent createIntent(Context context, Params params) {
			Intent intent = new Intent();
			intent.setClassName(context, params.getUri());
			
			if(params.getExtra() != null) {
				intent.putExtra("extra", params.getExtra());
			}
			
			if(params.getExtras() != null) {
				intent.putExtras(params.getExtras());
			}
			
			return intent;
		}
	}	
	
	/**
	 * For uri "zone_app_pass", uses the page factory when Utils.checkAppPassInstalled reports the
	 * app installed; otherwise it views extra, or a default web address when extra is empty. Any
	 * other uri is built by the web factory and then restricted to a fixed package.
	 */
	protected static class AppPassLauncherFactory implements IntentFactory 
	{	
		@Override
		public Intent createIntent(Context context, Params params) 
		{
			/**
			 * APPPASS LAUNCH - open the App Pass page if installed, otherwise its web page;
			 * other uris are opened in the App Pass app.
			 */
			Intent intent=null;
			String extra;
			String myuri=params.getUri();
			log.info("My uri="+myuri);
			if(myuri.equals("zone_app_pass"))
			{
				if(Utils.checkAppPassInstalled(context))
					intent = Action.instance().mIntentFactories.get(ACTION_PAGE).createIntent(context, params);
				else
				{
					extra= params.getExtra();
					if(extra==null||extra.isEmpty())
							extra="http://portal.example/mobile/";
					intent = new Intent(Intent.ACTION_VIEW, Uri.parse(extra));
				}
				
			}
			else
			{
				intent=Action.instance().mIntentFactories.get(ACTION_WEB).createIntent(context, params);
				if(intent!=null)
					intent.setPackage("com.mobiroo.xgen");
			}
			return intent;
		}
	}
	/**
	 * Sends the uri as the "query" extra of a web-search intent with no package set, so the system
	 * chooses which app handles it.
	 */
	protected static class SearchIntentFactory implements IntentFactory {
		
		@Override
		public Intent createIntent(Context context, Params params) {
			Intent intent = new Intent();
			intent.setAction(SEARCH_INTENT);
			intent.putExtra("query", params.getUri());
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			
			return intent;
		}
	}		
	
	/* action types */
	public static final String ACTION_NOTIFICATIONS = "notifications";
	/**
	 * Action keys are compared with exact, case-sensitive equals against the map keys, so callers
	 * must send them exactly as written here.
	 */
	public static final String ACTION_WEB = "web";
	public static final String ACTION_APP = "app";
	public static final String ACTION_MAP = "map";
	public static final String ACTION_PAGE = "page";
	public static final String ACTION_WEBVIEW = "webview";	
	public static final String ACTION_REFRESH = "refresh";
	/**
	 * Unlike the other keys, this one is mixed case, and it is matched as written.
	 */
	public static final String ACTION_REFRESH_ACCOUNT = "UpdateAccount";
	public static final String ACTION_ALERTS = "alerts";
	public static final String ACTION_NONE = "none";
	public static final String ACTION_SPRINT_MUSIC = "sprint-music";
	public static final String ACTION_SPRINT_TV = "sprint-tv";
	public static final String ACTION_YOUTUBE = "youtube";
	public static final String ACTION_SLACKER = "slacker";
	public static final String ACTION_SPOTIFY = "spotify";
	public static final String ACTION_PANDORA = "pandora";
	public static final String ACTION_RHASPODY = "rhaspody";
	public static final String ACTION_RUMPUS = "rumpus";
	public static final String ACTION_ACTIVITY = "activity";
	/**
	 * No handler or factory is registered for this key, so doAction with it reaches the
	 * unknown-action dialog; isNullAction treats it as no action.
	 */
	public static final String ACTION_NULL = "null";
	public static final String ACTION_SEARCH = "search";
	public static final String ACTION_CONNECTION = "connection";		
    public static final String ACTION_SETTINGS = "settings";
    public static final String ACTION_PRIVACY = "privacy_policy";
    public static final String ACTION_PRIVACY_FUN = "privacy_policy_fun";    
    public static final String ACTION_ADD_SHORTCUT = "add-shortcut";
    public static final String ACTION_ZONE_MAP = "zonemap";
    
    /**
     * Private, unlike the other keys, so outside code passes the literal "apppass"; the fallback
     * checks in doAction and doNavAction compare against the same literal.
     */
    private static final String ACTION_APP_PASS= "apppass";
	
	/**
	 * Package names below are the targets of the store-page fallbacks that the media, search and
	 * TV factories build.
	 */
	private static final String SPRINT_MUSIC_PACKAGE_NAME = "com.evdaro.android.musicplus2033";
	/**
	 * Same string value as Intent.ACTION_WEB_SEARCH.
	 */
	private static final String SEARCH_INTENT = "android.intent.action.WEB_SEARCH";
	private static final String SPRINT_MUSIC_INTENT_TYPE = "application/x-sprint-music";
	private static final String YOUTUBE_PACKAGE_NAME = "com.google.android.youtube";
	private static final String SLACKER_PACKAGE_NAME = "com.slacker.radio";
	private static final String SPOTIFY_PACKAGE_NAME = "com.spotify.mobile.android.ui";
	private static final String PANDORA_PACKAGE_NAME = "com.pandora.android";
	private static final String RHASPODY_PACKAGE_NAME = "com.rhapsody";
	private static final String RUMPUS_PACKAGE_NAME ="com.livewiremobile.rumpus.smart";
	private static final String SPRINT_TV_PACKAGE_NAME = "com.mobitv.client.sprinttvng";
	private static final String SPRINT_TV_INTENT_TYPE = "Application/x-pcs-mcd+xml";
	
}
