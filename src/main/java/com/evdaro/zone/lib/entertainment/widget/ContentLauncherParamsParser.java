/*
 * Turns an item's template string into a map from each scheme name to a Params holding that
 * entry's URI and an action chosen from the name's ending. For example, "a-spotify:=u1!bad!b:=u2"
 * yields "a-spotify" with action "spotify" and URI u1, and "b" with a null action and URI u2. The
 * "bad" entry is skipped.
 */
package com.evdaro.zone.lib.entertainment.widget;

import com.evdaro.zone.lib.core.action.Params;
import com.evdaro.zone.lib.core.data.Item;

import java.util.HashMap;
import java.util.Map;

public class ContentLauncherParamsParser {

    public static Map<String, Params> parse(Item item) {

        String action;
        Params params;
        String[] items;
        String[] tmp;

        // Template entries are separated by '!', each in the form scheme:=uri
        items = item.getTemplate().split("!");
        Map<String, Params> paramsMap = new HashMap<String, Params>();
        for (String s : items) {
            // An entry with no ":=" or with more than one is dropped. So is "k:=", because split
            // discards the trailing empty string and leaves one part.
            tmp = s.split(":=");
            if (tmp.length != 2) {
                continue;
            }
            String key=tmp[0];
            String uri = tmp[1];
            params = new Params();
            action = getAction(key);
            params.setAction(action);
            params.setUri(uri);
            // A repeated scheme name overwrites the earlier entry.
            paramsMap.put(key, params);
        }

        return paramsMap;
    }

    /**
     * Checks the suffixes in order and the first match wins; a name matching none gets a null
     * action.
     */
    private static String getAction(String name) {
        String action;
        if (name.endsWith("sprint-music")) {
            action = "sprint-music";
        } else if (name.endsWith("slacker")) {
            action = "slacker";
        } else if (name.endsWith("spotify")) {
            action = "spotify";
        } else if (name.endsWith("youtube")) {
            action = "youtube";
        } else if (name.endsWith("rhapsody")) {
            action = "rhaspody";
        } else if (name.endsWith("slacker")) {
            action = "slacker";
        } else if (name.endsWith("pandora")) {
            action = "pandora";
        } else if (name.endsWith("rumpus")) {
            action = "rumpus";
        } else {
            action = null;
        }
        return action;
    }
}
