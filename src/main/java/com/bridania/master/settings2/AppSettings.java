/*
 * Reads a settings JSON object and writes its values into the app's preference stores.
 * SettingsJsonParser walks the top-level fields and sends the AppSpecific object to
 * AppSpecificParser, which writes each scalar into the note preferences under the JSON field's own
 * name. Each other listed section object gets a SettingsDispatcher subclass, and the values that
 * handler reads pass through applyValues, which calls its storeSetting once for each key. Each
 * handler except IgnoredSettingsHandler maps known keys onto typed setters and sends any other key
 * to AppSpecificParser.storeValue. The dryRun flag travels from parseSettings down to every
 * storeSetting, and top-level fields outside the section list are parsed into the returned
 * ContentValues by parsers registered on the reader itself.
 */
package com.bridania.master.settings2;

import android.annotation.TargetApi;
import android.content.ContentValues;
import android.util.Log;

import com.bridania.master.config.AppPreferences;
import com.bridania.master.config.AppSpecificPrefs;
import com.bridania.master.config.GlobalPrefs;
import com.bridania.master.config.MapPrefs;
import com.bridania.master.config.PrefsRegistry;
import com.bridania.master.config.SocialPrefs;
import com.bridania.master.database.Database;
import com.bridania.master.modelcore.ModelReader;
import com.bridania.master.modelcore.ModelReader.BooleanParser;
import com.bridania.master.modelcore.ModelReader.LongParser;
import com.bridania.master.modelcore.ModelReader.StringParser;
import com.bridania.master.modelcore.PreferenceModelReader;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Holds no instance state of its own, only the shared TAG and parser constants and the nested
 * reader and handler classes.
 */
public class AppSettings {

    /**
     * Every nested class logs under this tag, so all settings parsing errors share one tag.
     */
    public static final String TAG = AppSettings.class.getSimpleName();

    /**
     * Shared reader for callers, since the SettingsJsonParser constructor is protected;
     * parseSettings keeps its sets and values in local variables, not in fields.
     */
    public static final SettingsJsonParser parser = new SettingsJsonParser();

    /**
     * Copies a free-form JSON object of scalars into the note preference store, keyed by each
     * field's own name, and offers storeValue as the fallback sink for section keys that no
     * handler maps.
     */
    private static final class AppSpecificParser {

        /**
         * Store fetched once per instance; parseSettings creates a new AppSpecificParser for each
         * AppSpecific field it meets, so each run uses whatever PrefsRegistry returns at that
         * moment.
         */
        private AppSpecificPrefs settings;

        /**
         * Only looks up the store; no JSON is read until parseAppSpecific is called.
         */
        public AppSpecificParser() {
            settings = PrefsRegistry.getNotePrefs();
        }

        /**
         * parseAppSpecific does not check the field name because we already know that we have reached
         * the appspecific field.
         */
        public final void parseAppSpecific(JsonReader jsonReader) {

            // Every exception, including reader IO errors, is logged and swallowed here, so a
            // broken AppSpecific block never aborts the surrounding settings parse.
            try {

                JsonToken token = jsonReader.peek();
                // JsonToken.NULL has the name NULL, which this case-insensitive check matches, so
                // a JSON null for the whole block is consumed without touching the store.
                if (token == null || "null".equalsIgnoreCase(token.name())) {

                    jsonReader.skipValue();

                } else {

                    //Start parsing objects
                    if (token == JsonToken.BEGIN_OBJECT) {

                        // Each pass of the loop lets parseEntry read one name and its value, until
                        // hasNext reports the end of the object and endObject consumes the closing
                        // brace.
                        jsonReader.beginObject();
                        while (jsonReader.hasNext()) {
                            parseEntry(jsonReader);
                        }
                        jsonReader.endObject();

                    }

                }

            } catch (Exception e) {
                // A failure mid-object still leaves every entry written before it in the store,
                // because each entry is stored as soon as it is read.
                Log.e(TAG, "Error parsing app specific values", e);
            }


        }

        /**
         * Not checking if the field name matches because we have no idea what the field names are.
         *
         * @return returns true if the field was read
         */
        private boolean parseEntry(JsonReader jsonReader) {

            // Stays false for nulls, skipped values and read failures; it becomes true only once a
            // value has been handed to the store.
            boolean result = false;
            try {
                // Field names are not checked against any list: whatever key the JSON uses becomes
                // the preference key, so {"x": true} is stored as boolean x.
                String fieldName = jsonReader.nextName();
                JsonToken token = jsonReader.peek();
                if (token == JsonToken.NULL) {
                    // A JSON null is read and dropped, so any value already stored under this key
                    // stays in place.
                    jsonReader.nextNull();
                } else if (token == JsonToken.BOOLEAN) {
                    Boolean val = jsonReader.nextBoolean();
                    settings.putBoolean(fieldName, val);
                    result = true;
                } else if (token == JsonToken.STRING) {
                    // Strings are stored as they are, even when they look like numbers, so "5"
                    // stays the string 5 and is not converted to an int.
                    String val = jsonReader.nextString();
                    settings.putString(fieldName, val);
                    result = true;
                } else if (token == JsonToken.NUMBER) {
                    // Numbers are tried as int first; Gson's nextInt throws NumberFormatException
                    // when the number is not an exact int, such as 2.5 or 3000000000.
                    try {
                        Integer val = jsonReader.nextInt();
                        settings.putInt(fieldName, val);
                        result = true;
                    } catch (NumberFormatException e) {
                        try {
                            // The fallback reads the same number as a double, so 2.5 is stored
                            // with putDouble as 2.5 and 3000000000 as 3.0E9.
                            Double val = jsonReader.nextDouble();
                            settings.putDouble(fieldName, val);
                            result = true;
                        } catch (Exception e2) {
                            // A number that fails both reads is only logged, and result stays
                            // false.
                            Log.e(TAG, "Failed to parse json number", e2);
                        }
                    }
                } else {
                    //Invalid
                    jsonReader.skipValue();
                    result = false;
                }

            } catch (IOException e) {
                // IO errors, for example from nextName, are logged and false is returned; the
                // calling loop then goes on to check hasNext again.
                Log.e(TAG, "Unable to parese app specific values", e);
                e.printStackTrace();
            }
            return result;

        }

        /**
         * Writes one already-parsed value into the note preferences by its runtime type. Null
         * returns false and writes nothing. Boolean, String, Integer, Long and Double each go to
         * their own put method, and any other non-null type matches no branch yet still returns
         * true. A Long 42L, for instance, is stored with putLong, not putInt.
         */
        public static boolean storeValue(String key, Object value) {
            boolean result = false;

            AppSpecificPrefs appSpecific = PrefsRegistry.getNotePrefs();

            if (value != null) {
                try {
                    if (value instanceof Boolean) {
                        appSpecific.putBoolean(key, (Boolean) value);
                    } else if (value instanceof String) {
                        appSpecific.putString(key, (String) value);
                    } else if (value instanceof Integer) {
                        appSpecific.putInt(key, (Integer) value);
                    } else if (value instanceof Long) {
                        appSpecific.putLong(key, (Long) value);
                    } else if (value instanceof Double) {
                        appSpecific.putDouble(key, (Double) value);
                    }
                    result = true;
                } catch (ClassCastException e) {
                    result = false;
                }
            }
            return result;

        }


    }

    /**
     * Top-level reader: it routes each named section of the settings object to its handler, copies
     * the AppSpecific block into the note store, and parses any other field with a parser
     * registered on this reader into the returned ContentValues.
     */
    public static final class SettingsJsonParser extends PreferenceModelReader {

        /**
         * Protected, so outside callers reach this reader through the static parser field.
         */
        protected SettingsJsonParser() {

        }

        /**
         * The fixed section names. parseSettings uses this list as the gate for section routing
         * and compares with contains, which is case-sensitive, so a field spelled general falls
         * through to the registered-parser branch instead of reaching GeneralSettingsHandler.
         */
        @Override
        public final Collection<String> getColumnNames() {
            return Arrays.asList("Settings"
                    , "General"
                    , "Radio"
                    , "URLs"
                    , "Social"
                    , "Keys"
                    , "Features"
                    , "Tabs"
                    , "AppSpecific");
        }


        /**
         * Consumes one JSON object from jsonReader. Section values are written to preferences by
         * the handlers as a side effect, with dryRun passed on, while the returned ContentValues
         * holds only fields read by parsers registered on this reader. nullableDatabase is only
         * handed on to each handler's readValues. Exceptions are logged and swallowed, so a
         * failure part-way through returns whatever was collected before it.
         */
        public final ContentValues parseSettings(JsonReader jsonReader, Database nullableDatabase, boolean dryRun) throws IOException {

            // Unknown names are gathered in a set, so a name that repeats is recorded once.
            Set<String> failedFields = new HashSet<String>();
            // Receives only the output of the field parsers in the final branch; section and
            // AppSpecific values never land here.
            ContentValues vals = new ContentValues();
            try {

                jsonReader.beginObject();

                while (jsonReader.hasNext()) {

                    String fieldName = null;
                    //Name
                    try {
                        fieldName = jsonReader.nextName();
                    } catch (Exception e) {
                        // If the name cannot be read, skipValue is tried so the loop can go on to
                        // the next field.
                        Log.e(TAG, "Json error", e);
                        jsonReader.skipValue();
                        continue;
                    }
                    //Handle App Specific Settings
                    if (fieldName.equals("AppSpecific") && this.getColumnNames().contains("AppSpecific")) {

                        // AppSpecific is handled ahead of the general section branch because its
                        // fields are free-form and are stored by their own names through
                        // AppSpecificParser, not by a handler with fixed keys.
                        new AppSpecificParser().parseAppSpecific(jsonReader);

                    } else if (getColumnNames().contains(fieldName)) {

                        // Only a JSON null or an object is acted on for a section; a null section
                        // leaves all of its settings untouched.
                        JsonToken token = jsonReader.peek();
                        if (token == null || "null".equalsIgnoreCase(token.name())) {
                            jsonReader.skipValue();

                        } else if (token == JsonToken.BEGIN_OBJECT) {

                            SettingsDispatcher dispatcher = null;
                            // Names have already passed the case-sensitive contains check, so
                            // equalsIgnoreCase matches exactly the listed spellings here. A listed
                            // name with no branch of its own, which in the list above is Settings,
                            // gets IgnoredSettingsHandler, whose storeSetting keeps none of the
                            // values read.
                            if ("General".equalsIgnoreCase(fieldName)) {
                                dispatcher = new GeneralSettingsHandler();
                            } else if ("URLs".equalsIgnoreCase(fieldName)) {
                                dispatcher = new UrlSettingsHandler();
                            } else if ("Social".equalsIgnoreCase(fieldName)) {
                                dispatcher = new SocialSettingsHandler();
                            } else if ("Radio".equalsIgnoreCase(fieldName)) {
                                dispatcher = new RadioSettingsHandler();
                            } else if ("Keys".equalsIgnoreCase(fieldName)) {
                                dispatcher = new KeysSettingsHandler();
                            } else if ("Features".equalsIgnoreCase(fieldName)) {
                                dispatcher = new FeatureSettingsHandler();
                            } else if ("Tabs".equalsIgnoreCase(fieldName)) {
                                // Tabs have no handler; their value is skipped below
                                dispatcher = null;
                            } else {
                                dispatcher = new IgnoredSettingsHandler();
                            }

                            // Skipping the whole object in the else branch keeps the reader lined
                            // up on the next field name.
                            if (dispatcher != null) {
                                // The dispatcher is both the receiver and an argument of
                                // readValues; the ContentValues it returns go to applyValues,
                                // which passes each entry to this dispatcher's storeSetting with
                                // the caller's dryRun flag.
                                ContentValues dispatchedValues = dispatcher.readValues(jsonReader, dispatcher, nullableDatabase);
                                dispatcher.applyValues(dispatchedValues, dryRun);
                            } else {
                                jsonReader.skipValue();
                            }

                        }
                    }
                    //Handle fields with a registered parser
                    else {
                        // Fields outside the section list are looked up in the parsers map
                        // inherited from PreferenceModelReader; a name with no parser is recorded
                        // and its value skipped.
                        ModelReader.FieldParser parser = this.parsers.get(fieldName);
                        if (parser == null) {
                            failedFields.add(fieldName);
                            // Skipping the value keeps the reader aligned on the next name,
                            // whatever the value's JSON type.
                            jsonReader.skipValue();
                        } else {
                            try {
                                // The parser writes its result into vals, which is how these
                                // fields reach the caller.
                                parser.parseInto(jsonReader, vals);
                            } catch (Exception e) {
                                // A failing parser is logged with its field name and the loop
                                // carries on with the next field.
                                Log.e(TAG, "Model "+ fieldName, e);
                                e.printStackTrace();
                            }
                        }

                    }

                }
                if (!failedFields.isEmpty()) {
                    StringBuilder bobTheBuilder = new StringBuilder();
                    bobTheBuilder.append("Unknown field names: ");

                    for (String fieldName : failedFields) {
                        bobTheBuilder.append(fieldName).append(" ");
                    }

                }

                // endObject is only reached once hasNext turns false; any exception before it
                // jumps to the catch, and the partly filled vals is still returned.
                jsonReader.endObject();

            } catch (Exception e) {
                Log.e(TAG, "Error parsing model with field", e);
            }
            return vals;
        }

    }

    /**
     * Base for the section handlers: each subclass registers field parsers in its constructor and
     * implements storeSetting, and applyValues feeds every read key and value to that method.
     */
    private abstract static class SettingsDispatcher extends PreferenceModelReader {

        protected SettingsDispatcher() {

        }

        /**
         * Receives one key with its parsed value; when dryRun is true the handlers here fetch no
         * preference objects from PrefsRegistry.
         */
        protected abstract void storeSetting(final String key, final Object value, final boolean dryRun);

        @TargetApi(11)
        public void applyValues(final ContentValues values, final boolean dryRun) {
            // Null or empty input is logged and ignored, so a section from which no key was read
            // stores nothing.
            if (values == null || values.size() <= 0) {
                Log.e(TAG, "values is NULL");
                return;
            }

            // valueSet yields each key with the boxed value ContentValues holds, which is the
            // object storeSetting then casts.
            Set<Map.Entry<String, Object>> entries = values.valueSet();
            for (Map.Entry<String, Object> entry : entries) {
                try {
                    storeSetting(entry.getKey(), entry.getValue(), dryRun);
                } catch (ClassCastException e) {

                    Log.e(TAG, "ClassCastException while storing dispatch setting { " + entry.getKey() + " }", e);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Handlers report an empty column list because section routing happens only in
         * SettingsJsonParser.
         */
        @Override
        public Collection<String> getColumnNames() {
            return Arrays.asList(new String[0]);
        }

    }

    /**
     * Handles the General section: registers a parser for each supported key and, in storeSetting,
     * maps each key onto setters of the account, event or global preferences.
     */
    public static final class GeneralSettingsHandler extends SettingsDispatcher {

        /**
         * When adding a key, register it here with the parser whose type its storeSetting branch
         * casts to, as Countdown pairs LongParser with a (Long) cast; a mismatch shows up as a
         * ClassCastException that applyValues logs with the key.
         */
        protected GeneralSettingsHandler() {

            this.registerParser("FestivalName", new StringParser("FestivalName"));
            this.registerParser("Countdown", new LongParser("Countdown"));
            this.registerParser("ParkingMapPassword", new StringParser("ParkingMapPassword"));
            this.registerParser("TintColor", new StringParser("TintColor"));
            this.registerParser("FestivalLocation", new StringParser("FestivalLocation"));
            this.registerParser("FestivalTimeZone", new StringParser("FestivalTimeZone"));
            this.registerParser("NewsFeedID", new LongParser("NewsFeedID"));
            this.registerParser("PushFeedID", new LongParser("PushFeedID"));
            this.registerParser("ShowSplashView", new BooleanParser("ShowSplashView"));
            this.registerParser("GeofenceTestMode", new BooleanParser("GeofenceTestMode"));
            this.registerParser("LocalizedPackage", new BooleanParser("LocalizedPackage"));
            this.registerParser("StageId", new LongParser("StageId"));
            this.registerParser("AccentColor", new StringParser("AccentColor"));
            this.registerParser("BackgroundScanPeriod", new StringParser("BackgroundScanPeriod"));
            this.registerParser("BackgroundScanBetweenPeriod", new StringParser("BackgroundScanBetweenPeriod"));
            this.registerParser("ForegroundScanPeriod", new StringParser("ForegroundScanPeriod"));
            this.registerParser("ForegroundScanBetweenPeriod", new StringParser("ForegroundScanBetweenPeriod"));
            this.registerParser("FestApiBaseUrl", new StringParser("FestApiBaseUrl"));
            this.registerParser("BaseTimelineUrl", new StringParser("BaseTimelineUrl"));
            this.registerParser("BaseTimelineShareUrl", new StringParser("BaseTimelineShareUrl"));
            this.registerParser("ProjectDomainUrl", new StringParser("ProjectDomainUrl"));
            this.registerParser("GarmevelApiKey", new StringParser("GarmevelApiKey"));
            this.registerParser("GarmevelEnabled", new BooleanParser("GarmevelEnabled"));
            this.registerParser("GarmevelUsesPresence", new BooleanParser("GarmevelUsesPresence"));
            this.registerParser("GarmevelBackgroundEnabled", new BooleanParser("GarmevelBackgroundEnabled"));
            this.registerParser("KruxEnabled", new BooleanParser("KruxEnabled"));
            this.registerParser("KruxFestivalName", new StringParser("KruxFestivalName"));
            this.registerParser("KruxConfigId", new StringParser("KruxConfigId"));
            this.registerParser("FeaturedPOISubTypeIDs", new StringParser("FeaturedPOISubTypeIDs"));
            this.registerParser("POICategoriesToSortByType", new StringParser("POICategoriesToSortByType"));
            this.registerParser("VenuePinName", new StringParser("VenuePinName"));
            this.registerParser("VenuePinColor", new StringParser("VenuePinColor"));
            this.registerParser("GenericRequestAuthToken", new StringParser("GenericRequestAuthToken"));
            this.registerParser("GenericRequestBaseURL", new StringParser("GenericRequestBaseURL"));
            this.registerParser("GenericRequestPath", new StringParser("GenericRequestPath"));
            this.registerParser("GenericRequestAccept", new StringParser("GenericRequestAccept"));
            this.registerParser("GenericRequestContentType", new StringParser("GenericRequestContentType"));

        }

        @Override
        protected final void storeSetting(String key, Object value, boolean dryRun) {

            AppPreferences prefs = null;
            if (!dryRun) {
                // PrefsRegistry getters are only called outside a dry run; in a dry run each store
                // stays null and the store checks in the branches below fail.
                prefs = PrefsRegistry.getAccountPrefs();
            }
            MapPrefs eventPrefs = null;
            if (!dryRun) {
                eventPrefs = PrefsRegistry.getEventPrefs();
            }
            GlobalPrefs config = null;
            if (!dryRun) {
                config = PrefsRegistry.getConfig();
            }

            if ("FestivalName".equals(key) && prefs != null) {
                prefs.setFestivalName((String) value);
            } else if ("NewsFeedID".equals(key) && prefs != null) {
                prefs.setLastPollTime(((Long) value));
            } else if ("PushFeedID".equals(key) && prefs != null) {
                prefs.setNextPollTime(((Long) value));
            } else if ("Countdown".equals(key) && prefs != null) {
                prefs.setLastViewedTime((Long) value);
            } else if ("ParkingMapPassword".equals(key) && eventPrefs != null) {
                eventPrefs.setMapName((String) value);
            } else if ("FestivalLocation".equals(key) && prefs != null) {
                prefs.setFestivalLocation((String) value);
            } else if ("FestivalTimeZone".equals(key) && prefs != null) {
                // The one time zone string is written to two settings, so both end up holding the
                // same value after a load.
                prefs.setWeatherTimezone((String) value);
                prefs.setTimeZoneId((String) value);
            } else if ("ShowSplashView".equals(key) && prefs != null) {
                prefs.setShowSplashView(((Boolean) value));
            } else if ("GeofenceTestMode".equals(key) && prefs != null) {
                prefs.setGeofenceTestMode(((Boolean) value));
            } else if ("GeofenceTestMode".equals(key) && prefs != null) {
                prefs.setGeofenceTestMode(((Boolean) value));
            } else if ("StageId".equals(key) && config != null) {
                prefs.setStageId(((Long) value));
            } else if ("LocalizedPackage".equals(key) && prefs != null) {
                // LocalizedPackage is accepted but not stored
                ;
            } else if ("AccentColor".equals(key) && prefs != null) {
                prefs.setAccentColor((String) value);
            } else if ("BackgroundScanPeriod".equals(key) && prefs != null) {
                try {
                    // The scan settings arrive as strings and are parsed to int here; "5000"
                    // stores 5000, while "5s" throws NumberFormatException, which is printed and
                    // leaves the stored value unchanged.
                    int scanPeriod = Integer.parseInt((String) value);
                    prefs.setRefreshTimeout(scanPeriod);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if ("BackgroundScanBetweenPeriod".equals(key) && prefs != null) {
                try {
                    int backgroundScanBetweenPeriod = Integer.parseInt((String) value);
                    prefs.setRetryDelay(backgroundScanBetweenPeriod);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if ("ForegroundScanPeriod".equals(key) && prefs != null) {
                try {
                    int foregroundScanPeriod = Integer.parseInt((String) value);
                    prefs.setMaxRetries(foregroundScanPeriod);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if ("ForegroundScanBetweenPeriod".equals(key) && prefs != null) {
                try {
                    int foregroundScanBetweenPeriod = Integer.parseInt((String) value);
                    prefs.setBatchSize(foregroundScanBetweenPeriod);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if ("RegionExitPeriod".equals(key) && prefs != null) {
                try {
                    int regionExitPeriod = Integer.parseInt((String) value);
                    prefs.setPageSize(regionExitPeriod);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if ("FestApiBaseUrl".equals(key) && prefs != null) {
                try {
                    // These setters sit in their own try blocks, so a failure such as a non-String
                    // value is printed here and never reaches the logging catch in applyValues.
                    prefs.setAlphaOption((String) value);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if ("BaseTimelineUrl".equals(key) && prefs != null) {
                try {
                    prefs.setBetaOption((String) value);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if ("BaseTimelineShareUrl".equals(key) && prefs != null) {
                try {
                    prefs.setGammaOption((String) value);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if ("ProjectDomainUrl".equals(key) && prefs != null) {
                try {
                    prefs.setDeltaOption((String) value);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if ("GarmevelApiKey".equals(key) && prefs != null) {
                try {
                    prefs.setGarmevelApiKey((String) value);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if ("GarmevelEnabled".equals(key) && prefs != null) {
                try {
                    prefs.setGarmevelFrameworkEnabled((Boolean) value);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if ("GarmevelUsesPresence".equals(key) && prefs != null) {
                try {
                    prefs.setGarmevelFrameworkUsesPresence((Boolean) value);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if ("GarmevelBackgroundEnabled".equals(key) && prefs != null) {
                try {
                    prefs.setGarmevelBackgroundEnabled((Boolean)value);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if ("KruxEnabled".equals(key) && prefs != null) {
                try {
                    prefs.setKruxEnabled((Boolean) value);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if ("KruxFestivalName".equals(key) && prefs != null) {
                try {
                    prefs.setKruxFestivalName((String) value);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if ("KruxConfigId".equals(key) && prefs != null) {
                try {
                    prefs.setKruxConfigId((String) value);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if ("FeaturedPOISubTypeIDs".equals(key) && prefs != null) {

                try {
                    prefs.setFeaturedPoiSubtypes((String) value);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if ("POICategoriesToSortByType".equals(key) && prefs != null) {

                try {
                    prefs.setPoiIdsToSortByType((String) value);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if ("VenuePinName".equals(key) && prefs != null) {

                try {
                    prefs.setMapVenueName((String) value);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if ("VenuePinColor".equals(key) && prefs != null) {

                try {
                    prefs.setMapVenueColor((String) value);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if ("GenericRequestAuthToken".equals(key) && prefs != null) {

                try {
                    prefs.setGenericRequestAuthToken((String) value);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if ("GenericRequestBaseURL".equals(key) && prefs != null) {

                try {
                    prefs.setGenericRequestBaseUrl((String) value);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if ("GenericRequestPath".equals(key) && prefs != null) {

                try {
                    prefs.setGenericRequestPath((String) value);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if ("GenericRequestAccept".equals(key) && prefs != null) {

                try {
                    prefs.setGenericRequestAccept((String) value);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if ("GenericRequestContentType".equals(key) && prefs != null) {

                try {
                    prefs.setGenericRequestContentType((String) value);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                // Any key without a matching branch is kept in the note preferences under its JSON
                // name through storeValue.
                AppSpecificParser.storeValue(key, value);
            }

        }
    }

    /**
     * Handles the URLs section; most keys go to the account preferences and the four feed URLs go
     * to the social preferences.
     */
    public static final class UrlSettingsHandler extends SettingsDispatcher {

        /**
         * Boomset and AccountCreationURL are registered but have no branch in storeSetting, so
         * their strings go through AppSpecificParser.storeValue into the note preferences under
         * those names.
         */
        protected UrlSettingsHandler() {

            this.registerParser("StreamURL", new StringParser("StreamURL"));
            this.registerParser("TicketsUrl", new StringParser("TicketsUrl"));
            this.registerParser("StoreUrl", new StringParser("StoreUrl"));
            this.registerParser("Boomset", new StringParser("Boomset"));
            this.registerParser("AccountCreationURL", new StringParser("AccountCreationURL"));
            this.registerParser("DiscoverSponsorLinkURL", new StringParser("DiscoverSponsorLinkURL"));
            this.registerParser("PresenceEndpoint", new StringParser("PresenceEndpoint"));
            this.registerParser("InstagramNews", new StringParser("InstagramNews"));
            this.registerParser("InstagramSocial", new StringParser("InstagramSocial"));
            this.registerParser("TwitterNews", new StringParser("TwitterNews"));
            this.registerParser("TwitterSocial", new StringParser("TwitterSocial"));
            this.registerParser("DiscoverLogoLinkURL", new StringParser("DiscoverLogoLinkURL"));
            this.registerParser("HomescreenLogoImageUrl", new StringParser("HomescreenLogoImageUrl"));

        }

        @Override
        protected final void storeSetting(String key, Object value, boolean dryRun) {
            // Both stores are fetched together and both stay null in a dry run, so the feed
            // branches can test prefs while writing through streams.
            AppPreferences prefs = null;
            if (!dryRun) {
                prefs = PrefsRegistry.getAccountPrefs();
            }
            SocialPrefs streams = null;
            if (!dryRun) {
                streams = PrefsRegistry.getSocialPrefs();
            }



            // StreamURL is also handled by RadioSettingsHandler with the same setter, so whichever
            // of the two sections comes later in the JSON sets the value.
            if ("StreamURL".equals(key) && prefs != null) {
                prefs.setRadioStreamUrl((String) value);
            } else if ("TicketsUrl".equals(key) && prefs != null) {
                prefs.setTicketUrl((String) value);
            } else if ("StoreUrl".equals(key) && prefs != null) {
                prefs.setRetailUrl((String) value);
            } else if ("DiscoverSponsorLinkURL".equals(key) && prefs != null) {
                prefs.setDiscoverSponsorLinkUrl((String) value);
            } else if ("PresenceEndpoint".equals(key) && prefs != null) {
                prefs.setPresenceUrl((String) value);
            } else if ("InstagramNews".equals(key) && prefs != null) {
                streams.setInstagramNewsUrl((String) value);
            } else if ("InstagramSocial".equals(key) && prefs != null) {
                streams.setInstagramSocialUrl((String) value);
            } else if ("TwitterNews".equals(key) && prefs != null) {
                streams.setTwitterNewsUrl((String) value);
            } else if ("TwitterSocial".equals(key) && prefs != null) {
                streams.setTwitterSocialUrl((String) value);
            } else if ("DiscoverLogoLinkURL".equals(key) && prefs != null) {
                prefs.setDiscoverLogoUrl((String) value);
            } else if ("HomescreenLogoImageUrl".equals(key) && prefs != null) {
                prefs.setHomescreenImageUrl((String) value);
            } else {
                AppSpecificParser.storeValue(key, value);
            }

        }
    }

    /**
     * Handles the Social section, writing every mapped key into the social preferences.
     */
    private static final class SocialSettingsHandler extends SettingsDispatcher {

        protected SocialSettingsHandler() {

            // GroupMeEnabled is the only key here read with BooleanParser; all the others are
            // strings, matching the String casts in storeSetting.
            this.registerParser("FacebookNamespace", new StringParser("FacebookNamespace"));
            this.registerParser("FacebookScheduleIcon", new StringParser("FacebookScheduleIcon"));
            this.registerParser("FacebookLocationIcon", new StringParser("FacebookLocationIcon"));
            this.registerParser("FacebookLocationTitle", new StringParser("FacebookLocationTitle"));
            this.registerParser("FacebookScheduleTitle", new StringParser("FacebookScheduleTitle"));
            this.registerParser("FacebookUserName", new StringParser("FacebookUserName"));
            this.registerParser("TwitterHashtag", new StringParser("TwitterHashtag"));
            this.registerParser("InstagramUserId", new StringParser("InstagramUserId"));
            this.registerParser("TwitterUserName", new StringParser("TwitterUserName"));
            this.registerParser("InstagramHashtag", new StringParser("InstagramHashtag"));
            this.registerParser("TwitterUserWidgetID", new StringParser("TwitterUserWidgetID"));
            this.registerParser("TwitterMentionsWidgetID", new StringParser("TwitterMentionsWidgetID"));
            this.registerParser("TwitterHashtagWidgetID", new StringParser("TwitterHashtagWidgetID"));
            this.registerParser("GroupMeEnabled", new BooleanParser("GroupMeEnabled"));

        }

        @Override
        protected final void storeSetting(String key, Object value, boolean dryRun) {
            SocialPrefs streams = null;
            if (!dryRun) {
                streams = PrefsRegistry.getSocialPrefs();
            }

            if ("FacebookNamespace".equals(key) && streams != null) {
                streams.setPref010((String) value);
            } else if ("FacebookScheduleIcon".equals(key) && streams != null) {
                streams.setPref011((String) value);
            } else if ("FacebookLocationIcon".equals(key) && streams != null) {
                streams.setPref012((String) value);
            } else if ("FacebookLocationTitle".equals(key) && streams != null) {
                streams.setPref013((String) value);
            } else if ("FacebookScheduleTitle".equals(key) && streams != null) {
                streams.setPref014((String) value);
            } else if ("FacebookUserName".equals(key) && streams != null) {
                streams.setFacebookPageId((String) value);
            } else if ("TwitterHashtag".equals(key) && streams != null) {
                streams.setTwitterHandle((String) value);
            } else if ("InstagramUserId".equals(key) && streams != null) {

                // A null or empty id is not written, so the id already stored stays as it was
                // rather than being cleared.
                if (value != null && !"".equalsIgnoreCase((String) value)) {
                    streams.setPref016((String) value);
                }

            } else if ("TwitterUserName".equals(key) && streams != null) {
                streams.setPref003((String) value);
            } else if ("InstagramHashtag".equals(key) && streams != null) {
                streams.setPref009((String) value);
            } else if ("TwitterUserWidgetID".equals(key) && streams != null) {
                streams.setPref005((String) value);
            } else if ("TwitterMentionsWidgetID".equals(key) && streams != null) {
                streams.setPref006((String) value);
            } else if ("TwitterHashtagWidgetID".equals(key) && streams != null) {
                streams.setPref008((String) value);
            } else if ("GroupMeEnabled".equals(key) && streams != null) {
                streams.setPref018((Boolean) value);
            } else {
                AppSpecificParser.storeValue(key, value);
            }

        }
    }

    /**
     * Handles the Radio section, writing every mapped key into the account preferences.
     */
    private static final class RadioSettingsHandler extends SettingsDispatcher {

        protected RadioSettingsHandler() {

            this.registerParser("RadioExpirationDate", new LongParser("RadioExpirationDate"));
            this.registerParser("StreamURL", new StringParser("StreamURL"));
            this.registerParser("StreamInfoURL", new StringParser("StreamInfoURL"));
            this.registerParser("RadioBannerURLAndroid", new StringParser("RadioBannerURLAndroid"));
            this.registerParser("SlackerClientId", new StringParser("SlackerClientId"));
            this.registerParser("SlackerStationId", new StringParser("SlackerStationId"));
            this.registerParser("RadioHistoryEnabled", new BooleanParser("RadioHistoryEnabled"));
            this.registerParser("SpotifyClientID", new StringParser("SpotifyClientID"));
            this.registerParser("SpotifyRedirectURI", new StringParser("SpotifyRedirectURI"));
            this.registerParser("SpotifyPlaylistURI", new StringParser("SpotifyPlaylistURI"));
            this.registerParser("SoundcloudPlaylistURL", new StringParser("SoundcloudPlaylistURL"));

        }

        /**
         * Only the account preferences are fetched for this section, and only outside a dry run.
         */
        @Override
        protected final void storeSetting(String key, Object value, boolean dryRun) {
            AppPreferences prefs = null;
            if (!dryRun) {
                prefs = PrefsRegistry.getAccountPrefs();
            }

            if ("StreamURL".equals(key) && prefs != null) {
                prefs.setRadioStreamUrl((String) value);
            } else if ("StreamInfoURL".equals(key) && prefs != null) {
                prefs.setStreamInfoUrl((String) value);
            } else if ("RadioExpirationDate".equals(key) && prefs != null) {
                // The parsed Long is unboxed with longValue before it reaches the setter.
                prefs.setLastSyncTime(((Long) value).longValue());
            } else if ("RadioBannerURLAndroid".equals(key) && prefs != null) {
                prefs.setRadioBannerUrl((String) value);
            } else if ("SlackerClientId".equals(key) && prefs != null) {
                prefs.setSlackerClientId((String) value);
            } else if ("SlackerStationId".equals(key) && prefs != null) {
                prefs.setSlackerStationId((String) value);
            } else if ("RadioHistoryEnabled".equals(key) && prefs != null) {
                prefs.setRadioHistoryEnabled((Boolean)value);
            } else if ("SpotifyClientID".equals(key) && prefs != null) {
                prefs.setSpotifyClientId((String) value);
            } else if ("SpotifyRedirectURI".equals(key) && prefs != null) {
                prefs.setSpotifyRedirectUri((String) value);
            } else if ("SpotifyPlaylistURI".equals(key) && prefs != null) {
                prefs.setSpotifyPlaylistUri((String) value);
            } else if ("SoundcloudPlaylistURL".equals(key) && prefs != null) {
                prefs.setSoundcloudPlaylistUrl((String) value);
            } else {
                AppSpecificParser.storeValue(key, value);
            }

        }
    }

    /**
     * Handles the Keys section, spreading keys across the global, social and account preferences.
     */
    public static final class KeysSettingsHandler extends SettingsDispatcher {

        protected KeysSettingsHandler() {

            // FacebookAPIKey, UAProductionKey, UAProductionSecret and UAInProduction have no
            // branch in storeSetting, so storeValue keeps them in the note preferences;
            // UAInProduction true, for example, is written with putBoolean under that name.
            this.registerParser("FacebookAPIKey", new LongParser("FacebookAPIKey"));
            this.registerParser("FacebookAPISecret", new StringParser("FacebookAPISecret"));
            this.registerParser("UAProductionKey", new StringParser("UAProductionKey"));
            this.registerParser("UAProductionSecret", new StringParser("UAProductionSecret"));
            this.registerParser("UAInProduction", new BooleanParser("UAInProduction"));
            this.registerParser("GoogleAnalyticsKey", new StringParser("GoogleAnalyticsKey"));
            this.registerParser("PresenceAPIToken", new StringParser("PresenceAPIToken"));
            this.registerParser("PresenceExpoID", new LongParser("PresenceExpoID"));
            this.registerParser("AxsPartnerId", new StringParser("AxsPartnerId"));
            this.registerParser("AxsClientId", new StringParser("AxsClientId"));
            this.registerParser("AxsClientSecret", new StringParser("AxsClientSecret"));
            this.registerParser("UseTestProximity", new BooleanParser("UseTestProximity"));

        }

        @Override
        protected final void storeSetting(String key, Object value, boolean dryRun) {
            GlobalPrefs prefs = null;
            if (!dryRun) {
                prefs = PrefsRegistry.getConfig();
            }
            SocialPrefs socialPrefs = null;
            if (!dryRun) {
                socialPrefs = PrefsRegistry.getSocialPrefs();
            }
            AppSpecificPrefs appSpecificPrefs = null;
            if (!dryRun) {
                appSpecificPrefs = PrefsRegistry.getNotePrefs();
            }
            AppPreferences appPrefs = null;
            if (!dryRun) {
                appPrefs = PrefsRegistry.getAccountPrefs();
            }

            if ("FacebookAPISecret".equals(key) && socialPrefs != null) {
                socialPrefs.setPref019((String) value);
            } else if ("GoogleAnalyticsKey".equals(key)) {
                if (prefs != null) {
                    prefs.setGaTrackingId((String) value);
                }
            } else if ("PresenceAPIToken".equals(key) && appPrefs != null) {
                appPrefs.setPresenceToken((String) value);
            } else if ("PresenceExpoID".equals(key) && appPrefs != null) {
                appPrefs.setPresenceExpoId((Long) value);
            } else if ("AxsPartnerId".equals(key) && appPrefs != null) {
                appPrefs.setAxsPartnerId((String) value);
            } else if ("AxsClientId".equals(key) && appPrefs != null) {
                appPrefs.setAxsClientId((String) value);
            } else if ("AxsClientSecret".equals(key) && appPrefs != null) {
                appPrefs.setAxsClientSecret((String) value);
            } else if ("UseTestProximity".equals(key)) {
                appPrefs.setUseTestPresenceInfo((Boolean) value);
            } else {
                AppSpecificParser.storeValue(key, value);
            }

        }
    }

    /**
     * Handles the Features section, writing to the account, event and global preferences.
     */
    private static final class FeatureSettingsHandler extends SettingsDispatcher {

        protected FeatureSettingsHandler() {

            // The three AppRating counts are read with LongParser, but storeSetting stores them as
            // int after a round trip through toString.
            this.registerParser("EventReviewsEnabled", new BooleanParser("EventReviewsEnabled"));
            this.registerParser("UseMasterAppNews", new BooleanParser("UseMasterAppNews"));
            this.registerParser("HybridMapEnabled", new BooleanParser("HybridMapEnabled"));
            this.registerParser("DiscoverStageId", new LongParser("DiscoverStageId"));
            this.registerParser("DiscoverSplashImageEnabled", new BooleanParser("DiscoverSplashImageEnabled"));
            this.registerParser("AlternateMapPassword", new StringParser("AlternateMapPassword"));
            this.registerParser("DiscoverPOICategoryId", new StringParser("DiscoverPOICategoryId"));
            this.registerParser("TBDEventsEnabled", new BooleanParser("TBDEventsEnabled"));
            this.registerParser("GridViewEnabled", new BooleanParser("GridViewEnabled"));
            this.registerParser("AppRatingEnabled", new BooleanParser("AppRatingEnabled"));
            this.registerParser("AppRatingMessage", new StringParser("AppRatingMessage"));
            this.registerParser("AppRatingDaysUntilPrompt", new LongParser("AppRatingDaysUntilPrompt"));
            this.registerParser("AppRatingUsesUntilPrompt", new LongParser("AppRatingUsesUntilPrompt"));
            this.registerParser("AppRatingEventsUntilPrompt", new LongParser("AppRatingEventsUntilPrompt"));
            this.registerParser("ScheduleCountEnabled", new BooleanParser("ScheduleCountEnabled"));
            this.registerParser("ArtistLikesEnabled", new BooleanParser("ArtistLikesEnabled"));
            this.registerParser("ArtistSharingEnabled", new BooleanParser("ArtistSharingEnabled"));
            this.registerParser("POISharingEnabled", new BooleanParser("POISharingEnabled"));
            this.registerParser("StageSharingEnabled", new BooleanParser("StageSharingEnabled"));
            this.registerParser("ParkingSharingEnabled", new BooleanParser("ParkingSharingEnabled"));

        }

        @Override
        protected final void storeSetting(String key, Object value, boolean dryRun) {
            AppPreferences prefs = null;
            if (!dryRun) {
                prefs = PrefsRegistry.getAccountPrefs();
            }
            MapPrefs eventPrefs = null;
            if (!dryRun) {
                eventPrefs = PrefsRegistry.getEventPrefs();
            }
            GlobalPrefs config = null;
            if (!dryRun) {
                config = PrefsRegistry.getConfig();
            }

            if ("UseMasterAppNews".equals(key) && prefs != null) {
                prefs.setAutoTimezone((Boolean)value);
            } else if ("HybridMapEnabled".equals(key) && eventPrefs != null) {
                eventPrefs.setHybridMapEnabled((Boolean)value);
            } else if ("DiscoverStageId".equals(key) && prefs != null) {
                prefs.setDiscoverStageId((Long) value);
            } else if ("DiscoverSplashImageEnabled".equals(key) && prefs != null) {
                prefs.setDiscoverSplashEnabled((Boolean)value);
            } else if ("EventReviewsEnabled".equals(key) && prefs != null) {
                prefs.setEventReviewsEnabled((Boolean)value);
            } else if ("AlternateMapPassword".equals(key) && eventPrefs != null) {
                // AlternateMapPassword uses the same event setter as ParkingMapPassword in the
                // General section, so whichever of the two sections comes later in the JSON sets
                // the value.
                eventPrefs.setMapName((String) value);
            } else if ("DiscoverPOICategoryId".equals(key) && prefs != null) {
                // The id is registered as a string and parsed to int here; "12" stores 12, while a
                // non-numeric string throws NumberFormatException, which applyValues prints before
                // moving to the next entry.
                prefs.setDiscoverPoiCategoryId(Integer.parseInt(value.toString()));
            } else if ("TBDEventsEnabled".equals(key) && prefs != null) {
                prefs.setTbdEventsEnabled((Boolean)value);
            } else if ("GridViewEnabled".equals(key) && prefs != null) {
                prefs.setGridViewEnabled((Boolean)value);
            } else if ("AppRatingEnabled".equals(key) && config != null) {
                // The rating settings go to the global config rather than the account preferences,
                // so they are guarded by config.
                config.setAppRatingEnabled((Boolean)value);
            } else if ("AppRatingMessage".equals(key) && config != null) {
                config.setAppRatingMessage((String) value);
            } else if ("AppRatingDaysUntilPrompt".equals(key) && config != null) {
                // Going through toString turns the Long from the parser into an int: 30L gives
                // "30" and then 30, while a value outside the int range throws
                // NumberFormatException instead of wrapping.
                int daysUntil = Integer.parseInt(value.toString());
                config.setAppRatingDaysUntilPrompt(daysUntil);
            } else if ("AppRatingUsesUntilPrompt".equals(key) && config != null) {
                int usesUntil = Integer.parseInt(value.toString());
                config.setAppRatingUsesUntilPrompt(usesUntil);
            } else if ("AppRatingEventsUntilPrompt".equals(key) && config != null) {
                int eventsUntil = Integer.parseInt(value.toString());
                config.setAppRatingEventsUntilPrompt(eventsUntil);
            } else if ("ScheduleCountEnabled".equals(key) && prefs != null) {

                try {
                    // Only this flag sits in a try block here, so a failure is printed locally
                    // instead of reaching the catch in applyValues.
                    prefs.setShowScheduleCounts((Boolean)value);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if ("ArtistLikesEnabled".equals(key) && prefs != null) {
                prefs.setArtistLikesEnabled((Boolean)value);
            } else if ("ArtistSharingEnabled".equals(key) && prefs != null) {
                prefs.setArtistSharingEnabled((Boolean) value);
            } else if ("POISharingEnabled".equals(key) && prefs != null) {
                prefs.setPoiSharingEnabled((Boolean) value);
            } else if ("StageSharingEnabled".equals(key) && prefs != null) {
                prefs.setStageSharingEnabled((Boolean) value);
            } else if ("ParkingSharingEnabled".equals(key) && prefs != null) {
                prefs.setParkingSharingEnabled((Boolean) value);
            } else {
                AppSpecificParser.storeValue(key, value);
            }

        }
    }

    /**
     * Handler for listed sections that have no mapping of their own; it registers no parsers, and
     * its storeSetting discards whatever applyValues passes to it.
     */
    private static final class IgnoredSettingsHandler extends SettingsDispatcher {

        protected IgnoredSettingsHandler() {

        }

        /**
         * Key, value and dryRun are all ignored, so nothing read for such a section reaches any
         * store.
         */
        @Override
        protected final void storeSetting(String key, Object value, boolean dryRun) {

        }
    }

}
