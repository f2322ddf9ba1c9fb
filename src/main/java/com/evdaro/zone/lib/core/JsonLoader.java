/*
 * Describes one JSON resource (type, url, version) and the loader that fetches it, so a caller can
 * resolve and load it later by calling execute. JsonLoader implementations do the actual work
 * through loadJson.
 */
package com.evdaro.zone.lib.core;

import android.content.Context;

public abstract class JsonLoader {
    abstract public boolean loadJson(Context ctx, String filename, long version);

    public static class Data {
        private final String mType;
        private final String mUrl;
        private final long mVersion;
        private final JsonLoader mLoader;
        private final String mBaseUrl;

        public Data(String type, String url, long version, JsonLoader loader, final String baseUrl) {
            this.mType = type;
            this.mUrl = url;
            this.mVersion = version;
            this.mLoader = loader;
            this.mBaseUrl = baseUrl;
        }

        public void execute(Context ctx) {
            String url = mUrl;
            // Any url starting with "http", in any case and including "https", is used as given;
            // others are joined to the base url, so "feeds/a.json" becomes mBaseUrl +
            // "/feeds/a.json". The result of loadJson is ignored.
            if (!url.toLowerCase().startsWith("http")){
                url = mBaseUrl + "/" + url;
            }
            this.mLoader.loadJson(ctx, url, mVersion);
        }

        public String getType(){
            return this.mType;
        }

        public String getUrl(){
            return this.mUrl;
        }

        public long getVersion(){
            return this.mVersion;
        }

        public JsonLoader getLoader(){
            return this.mLoader;
        }
    }
}
