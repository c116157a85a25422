/*
 * Holds the parsed reply of the apps/me call, with a status code in meta and an array of app
 * entries in data.
 */
package com.garmevel.sdk.internal.models;

public class ApplicationResponse {

    /**
     * Both parts start as empty instances, so a new response has non-null meta and data while apps
     * stays null.
     */
    public Meta meta = new Meta();
    public Data data = new Data();

    public static class Meta {
        public int statusCode;
    }

    public static class Data {
        public Apps[] apps;

        public static class Apps {
            public String id;
            public boolean smartListeningEnabled;
            public String name;
        }
    }
}
