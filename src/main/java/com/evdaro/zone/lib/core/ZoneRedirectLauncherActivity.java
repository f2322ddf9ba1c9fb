/*
 * Shows nothing itself: its view hooks are empty and onCreate immediately forwards to
 * LaunchFunAndGames, then finishes. When the launching URI, URL-decoded as UTF-8, carries a "p="
 * query parameter naming a page that exists in the current Content, that page id travels as the
 * CONTENT_PAGE extra; otherwise the plain launch intent is used.
 */
package com.evdaro.zone.lib.core;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.evdaro.zone.lib.core.data.Content;

import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

public class ZoneRedirectLauncherActivity extends DisplayableActivity {

    private static final Logger log = Logger.getLogger(ZoneRedirectLauncherActivity.class);

    /**
     * Quoted inside the regular expression, so it is matched as literal text.
     */
    private static final String PAGE_TOKEN = "p=";

    @Override
    public void addToView(DisplayableItem item) {

    }

    @Override
    public void refreshContentImpl(boolean force, Bundle savedInstanceState) {

    }

    @Override
    protected void refreshView() {

    }

    @Override
    protected void clearView() {


    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        redirectToZone();
    }

    private void redirectToZone() {
        Intent intent = null;
        try {

            if (getIntent().getData() != null) {
                Uri uri = getIntent().getData();

                if(uri != null && URLDecoder.decode(uri.toString(), "UTF-8").split(PAGE_TOKEN) != null) {

                    // Without a "p=" parameter in the decoded URI, the page id is null; the intent
                    // then stays null and the plain home activity starts.
                    Matcher pageMatcher = Pattern.compile("[?&]" + Pattern.quote(PAGE_TOKEN) + "([^&#]+)")
                            .matcher(URLDecoder.decode(uri.toString(), "UTF-8"));
                    // The value runs to the next "&" or "#"; for "?a=1&p=games#top" the page id is
                    // "games".
                    String contentPageId = pageMatcher.find() ? pageMatcher.group(1) : null;//get page id value of the p parameter

                    Content mContent = CoreZone.getContent(this);
                    if(contentPageId != null && mContent != null){

                        intent = new Intent(this, LaunchFunAndGames.class);
                        intent.putExtra("com.evdaro.extra.CONTENT_PAGE", contentPageId);

                        // An unknown page id drops the extra, falls back to a plain launch intent
                        // and is logged.
                        if (mContent.getPage(contentPageId) == null ) {
                            intent.removeExtra("com.evdaro.extra.CONTENT_PAGE");
                            intent = new Intent(this, LaunchFunAndGames.class);
                            log.error("Launch Zone Page Not found:"+ contentPageId);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Decoding or content lookup failures fall through to the default intent below.
            e.printStackTrace();
        }

        if (intent == null) {
            intent = new Intent(this, LaunchFunAndGames.class);
        }

        //Start the home activity
        startActivity(intent);
        // Finishing keeps this redirect screen out of the back stack.
        finish();
    }

}
