package com.garmevel.sdk.internal.models;

/**
 * Response from smart-listens/: the smart-listening rules, start and end as ISO-8601 date-times.
 */
public class RulesResponse {

    public Data data;

    public static class Data {
        public Rules[] rules;

        public static class Rules {
            public String id;
            public String name;
            public String type;
            public String timeZone;
            public String start;
            public String end;
        }
    }
}
