/*
 * Turns an incoming launch URI into a start of the content screen, then closes itself. onCreate
 * passes the intent to saveReferEvent, which reads the page, referrer, source and provider query
 * parameters and cleans each one with parseString or formatString. It then starts
 * SearchableActivity for one special page, or LaunchFunAndGames with the page and a combined
 * source string. With no intent or no URI data, the page stays "start" and every tracking value
 * stays "unk".
 */
package com.evdaro.zone.lib.entertainment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.evdaro.zone.lib.core.DisplayableActivity;
import com.evdaro.zone.lib.core.DisplayableItem;
import com.evdaro.zone.lib.core.LaunchFunAndGames;
import com.evdaro.zone.lib.core.action.Params;
import com.evdaro.zone.lib.entertainment.search.SearchableActivity;

import org.apache.log4j.Logger;

public class DiscLauncherActivity extends DisplayableActivity {
	private static Logger log = Logger.getLogger(DiscLauncherActivity.class);

	private static final String PARAMS_SEP = ",";
	private static final String PARAMS_PAGE = "page";
	private static final String PARAMS_REFERRER = "referrer";
	private static final String PARAMS_SOURCE = "source";
	private static final String PARAMS_PROVIDER = "provider";
	/**
	 * Matched as a substring, not as a whole value, so any input containing "null", such as
	 * "nullable", counts as missing.
	 */
	private static final String NULL = "null";
	private static final String VALUE_UNKNOWN = "unk";
	/**
	 * Upper bound on kept characters; formatString cuts longer values, so a 40-character value
	 * keeps only its first 32.
	 */
	private static final int MAX_STRING_SIZE = 32;
	
	public DiscLauncherActivity() {}

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// All the work happens at creation; the activity shows nothing of its own, and every path
		// through saveReferEvent ends in finish().
		saveReferEvent(intent);
	}

	/* (non-Javadoc)
	 * @see com.evdaro.zone.lib.core.DisplayableActivity#refreshContentImpl(boolean, android.os.Bundle)
	 */
	@Override
	public void refreshContentImpl(boolean force, Bundle response_data)
	{
		
	}

	/*
	 * Reads the page, referrer, source and provider from the launch URI and
	 * starts the matching activity.
	 */
	private void saveReferEvent(Intent intent) {
		String page = "start";
		String referrer = VALUE_UNKNOWN;
		String source = VALUE_UNKNOWN;
		String provider = VALUE_UNKNOWN;
		Intent launch = null;

		// The no-intent and no-data paths both fall through with the defaults, giving page "start"
		// and source "unk-unk-unk".
		if (intent == null) {
			new Params(PARAMS_PAGE, page, null, null, null);
			log.debug("page:" + "DISC_ZONE_START");
		} else {
			Uri data = getIntent().getData();
			
			if (data == null) {
				new Params(PARAMS_PAGE, page, null, null, null);
				log.debug("page:" + "DISC_ZONE_START");
			} else {
				page = data.getQueryParameter(PARAMS_PAGE);		
				// A URI without a page parameter gives an empty page, which stringValid() rejects.
				page = formatString(page == null ? "" : page);
				
				// Compared after truncation to 32 characters; this branch returns early, so no
				// source extra is sent.
				if(page.equals("disc_quixey_search_2")){
					launch = new Intent();
					launch.setClass(DiscLauncherActivity.this, SearchableActivity.class);
					launch.setAction(Intent.ACTION_SEARCH);
					launch.putExtra("query", "");
					launch.putExtra("com.evdaro.extra.CONTENT_PAGE", page);
					startActivity(launch);
					finish();
					return;
				}
				referrer = data.getQueryParameter(PARAMS_REFERRER);
				// A missing, empty or "null"-containing value becomes "unk"; any other value is
				// cut to 32 characters.
				referrer = parseString(referrer, VALUE_UNKNOWN);
				
				source = data.getQueryParameter(PARAMS_SOURCE);
				source = parseString(source, VALUE_UNKNOWN);
				
				provider = data.getQueryParameter(PARAMS_PROVIDER);
				provider = parseString(provider, VALUE_UNKNOWN);
				
				if(stringValid(page)){
					new Params(PARAMS_PAGE, page, null, null, null);
					StringBuffer buf = new StringBuffer();
					buf.append(page);
					buf.append(PARAMS_SEP);
					buf.append(referrer);
					buf.append(PARAMS_SEP);
					buf.append(source);
					buf.append(PARAMS_SEP);
					buf.append(provider);

					String strParams = buf.toString();
					// The comma-joined string, e.g. "games,home,widget,store", is only logged
					// here.
					log.debug("strParams:" + strParams);
				} else {
					// An invalid page is sent empty, which LaunchFunAndGames opens as the main page.
					page = "";
					new Params(PARAMS_PAGE, "start", null, null, null);
					log.debug("page:" + "DISC_ZONE_START");
				}
			}
		}
		
		// The order is referrer, provider, source, which differs from the order the URI is read
		// in: referrer=a, source=b, provider=c gives "a-c-b".
		String source_str = String.format("%s-%s-%s", referrer, provider, source);
		launch = new Intent(this, LaunchFunAndGames.class);
		launch.putExtra("com.evdaro.extra.CONTENT_PAGE", page);
		launch.putExtra("com.evdaro.extra.source", source_str);
		
		startActivity(launch);

		// Finishing right after the start removes this launcher from the back stack, so Back does
		// not return to it.
		finish();
	}
	
	private String parseString(String input, String defValue){
		if (input == null || input.contains(NULL) || input.length() == 0) {
			input = defValue;
		}
		input = formatString(input);
		return input;
	}
	
	private boolean stringValid(String input){
		boolean bvalid = true;
		// Applies the same test as parseString but reports the result instead of replacing the
		// value; an empty page fails it.
		if (input == null || input.contains(NULL) || input.length() == 0) {
			bvalid = false;
		}
		return bvalid;
	}
	
	private String formatString(String input){
		String ret = input;
    	if (input.length() > MAX_STRING_SIZE) {
    		ret = input.substring(0, MAX_STRING_SIZE);
    	}
    	return ret;
	}

	/* (non-Javadoc)
	 * @see com.evdaro.zone.lib.core.DisplayableActivity#addToView(com.evdaro.zone.lib.core.DisplayableItem)
	 */
	@Override
	public void addToView(DisplayableItem item) 
	{
	}

	/* (non-Javadoc)
	 * @see com.evdaro.zone.lib.core.DisplayableActivity#clearView()
	 */
	@Override
	protected void clearView() 
	{
	}

	/* (non-Javadoc)
	 * @see com.evdaro.zone.lib.core.DisplayableActivity#refreshView()
	 */
	@Override
	protected void refreshView() 
	{
		
	}
}
