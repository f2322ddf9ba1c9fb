package com.evdaro.zone.lib.core.data;

import com.google.gson.annotations.SerializedName;

/**
 * This data structure represents a key/value mapping entry
 */
public class KeyValues {

    public static final String KEY_NAME_MDN = "mdn";
    public static final String KEY_NAME_BAN = "ban";

    /**
     * An underscore at the start or end of a key marks how its value is matched.
     */
    public static final String KEY_MATCH_DELIM = "_";

    public static final int VALUE_UNKNOWN = -1;
    public static final int VALUE_CONTAINS = 0;
    public static final int VALUE_STARTS_WITH = 1;
    public static final int VALUE_ENDS_WITH = 2;
    public static final int VALUE_EXACT = 3;

    @SerializedName("key")
    private String mKey;

    @SerializedName("value")
    private String mValue;

    /**
     * Defaults to 0 (VALUE_CONTAINS). The no-argument matchesValue derives the type from the key
     * instead of reading this.
     */
    private int mMatchType = 0;

    /**
     * set mKey
     * @param aKey raw key
     */
    public void setKeyRaw(String aKey){
        mKey = aKey;
    }

    /**
     * Get mKey
     * @return mKey
     */
    public String getKeyRaw(){
        return mKey;
    }

    /**
     * Get mKey with the match delimiters removed
     * @return key
     */
    public String getKey(){
        return parseKey(mKey);
    }

    /**
     * set mValue
     * @param aValue value
     */
    public void setValue(String aValue){
        mValue = aValue;
    }

    /**
     * Get mValue
     * @return mValue
     */
    public String getValue(){
        return mValue;
    }

    /**
     * Removes all match delimiters from the key.
     *
     * @param rawKey key including match delimiters
     * @return key without delimiters, or null
     */
    public String parseKey(String rawKey){
        String key = rawKey;
        if(null != key){
            // Removes every underscore, including any inside the name.
            key = key.replace(KeyValues.KEY_MATCH_DELIM, "");
        }

        return key;
    }

    /**
     * Derives the match type from the position of the match delimiters in the key.
     *
     * @param keyAndMatch key including match delimiters
     * @return one of the VALUE_ match type constants
     */
    public int parseMatchType(String keyAndMatch){
        // A null key yields VALUE_UNKNOWN.
        int matchType = -1;

        if(null != keyAndMatch){
            String key = keyAndMatch.toLowerCase();
            // For example, "_mdn" is STARTS_WITH, "mdn_" is ENDS_WITH, "_mdn_" is EXACT and "mdn"
            // is CONTAINS. A key with only an inner underscore stays -1.
            if(keyAndMatch.contains(KEY_MATCH_DELIM)){
                if(key.startsWith(KEY_MATCH_DELIM)){
                    matchType = VALUE_STARTS_WITH;
                }

                if(key.endsWith(KEY_MATCH_DELIM)){
                    if(matchType == VALUE_STARTS_WITH){
                        matchType = VALUE_EXACT;
                    }
                    else{
                        matchType = VALUE_ENDS_WITH;
                    }
                }

            } else {
                matchType = VALUE_CONTAINS;
            }
        }

        return matchType;
    }

    /**
     * This method should match member key and value fields to the passed in values.
     * The value that is searched against the passed in value should be based on key name.
     *
     * @return true if the value matches
     */
    public boolean matchesValue(){
        return matchesValue(parseKey(mKey), mValue, parseMatchType(mKey));
    }

    /**
     *
     * @param key key name
     * @param valueToMatch value to look for
     * @param matchType one of the VALUE_ match type constants
     * @return true if the value matches
     */
    public boolean matchesValue(String key, String valueToMatch, int matchType){
        boolean gotMatch = false;

        if(null != key && null != valueToMatch){
            // getValueToSearch returns null here, so this class alone never reports a match.
            String valueToSearch = getValueToSearch(key);

            if(null != valueToSearch){
                switch(matchType){
                    case VALUE_CONTAINS:
                        gotMatch = valueToSearch.contains(valueToMatch);
                        break;
                    case VALUE_STARTS_WITH:
                        gotMatch = valueToSearch.startsWith(valueToMatch);
                        break;
                    case VALUE_ENDS_WITH:
                        gotMatch = valueToSearch.endsWith(valueToMatch);
                        break;
                    case VALUE_EXACT:
                        gotMatch = valueToSearch.equals(valueToMatch);
                        break;
                    default:
                        gotMatch = false;
                        break;
                }
            }
        }

        return gotMatch;
    }

    /**
     *
     * @param keyName key name
     * @return value to search; always null
     */
    public String getValueToSearch(String keyName) {
        // Gives null for every key name.
        String valueToSearch = null;

        return valueToSearch;
    }
}
