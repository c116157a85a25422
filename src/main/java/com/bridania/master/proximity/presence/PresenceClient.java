/*
 * Talks to the presence REST API through URLs fixed at class load. It fetches configurations using
 * an Etag-based If-None-Match header, posts rule, reaction and group reports, resends reports
 * saved to files after a failed post, and asks for a reaction's live message. Each call runs a
 * blocking Apache HttpClient request in an AsyncTask's doInBackground and hands the outcome to a
 * callback in onPostExecute. A successful log post saves the first reported rule as a RecordedRule
 * and notifies the single static RuleListener. Shared state is the static URLs, auth header and
 * listener, plus the Etag stored in account preferences.
 */
package com.bridania.master.proximity.presence;

import android.location.Location;
import android.os.AsyncTask;
import android.util.Log;

import com.bridania.master.config.PrefsRegistry;
import com.bridania.master.developer.RecordedRule;
import com.bridania.master.proximity.model.DbEntity;
import com.bridania.master.proximity.model.Group;
import com.bridania.master.proximity.model.Reaction;
import com.bridania.master.proximity.model.Rule;
import com.bridania.master.util.AppContext;
import com.bridania.master.util.AppUtils;
import com.bridania.master.util.UserAgentInfo;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PresenceClient {

    private static final String logTag = PresenceClient.class.getSimpleName();
    /**
     * Every endpoint path includes this value; it is read once at class load, as are the auth
     * header and the base URL, so later changes to their sources do not reach this class.
     */
    private static final long appId = AppUtils.getSyncInterval();
    private static final String authToken = AppUtils.getAuthHeader();

    private static final String baseUrl = AppUtils.getApiBaseUrl();
    private static final String configurationsUrl = baseUrl + "expositions/" + appId + "/configurations";
    /**
     * Ends with a slash so that a reaction id can be appended directly.
     */
    private static final String liveMessagesUrl = baseUrl + "expositions/" + appId + "/live_messages/";
    private static final String logsUrl = baseUrl + "expositions/" + appId + "/logs";

    private static com.loopj.android.http.AsyncHttpClient apiHelper = new com.loopj.android.http.AsyncHttpClient();

    public interface RuleListener {
        void onRuleAdded();
    }
    /**
     * Single static listener; setListener replaces it, and recordRule skips the notification while
     * it is null.
     */
    private static RuleListener listener;

    /**
     * Saves the given rule response as a recorded rule and notifies the listener.
     */
    static void recordRule(final String ruleType, final String ruleName, final JSONObject response) {

        // create new Rule object
        RecordedRule newRule = new RecordedRule();
        // Both values are cast to Long before any field is assigned. Any exception here, including
        // one from a null response or from a value of another type, therefore leaves all four
        // fields unassigned, yet the rule is still saved and the listener still notified.
        try {
            // parse json object
            long ruleId      = (Long)response.get("id");
            long ruleTime    = (Long)response.get("timestamp");

            newRule.ruleId      = ruleId;
            newRule.ruleName    = ruleName;
            newRule.ruleType    = RecordedRule.RuleType.fromLabel(ruleType);
            newRule.timestamp   = ruleTime;

        } catch (Exception e) {e.printStackTrace();}

        newRule.save();

        if (listener != null) {
            listener.onRuleAdded();
        }
    }

    /**
     * Every caller in this class passes onFailure an empty string and an empty JSONObject.
     * onSuccess gets the parsed configuration, or an empty JSONObject when called from postLogs.
     */
    public interface ConfigCallback {
        void onSuccess(final JSONObject response);
        void onFailure(final String response, final JSONObject error);
    }

    /**
     * Fetches the presence configurations and passes the response to the callback.
	 */
	public static void fetchConfigurations(final ConfigCallback callback) {
		// The request runs off the main thread and the callback runs in onPostExecute; a null
		// result, from any non-200 status or any exception, goes to onFailure.
		AppUtils.executeAsyncTask(new AsyncTask<Void, Void, JSONObject>() {
			@Override protected JSONObject doInBackground(Void... params) {
				return requestConfigurations();
			}
			@Override protected void onPostExecute(JSONObject result) {
				super.onPostExecute(result);
				if (result != null) {
					callback.onSuccess(result);
				} else {
					callback.onFailure("", new JSONObject());
				}
			}
		});
	}

	private static JSONObject requestConfigurations() {
		// A new client is built for each request from the shared HTTP parameters.
		HttpClient client = new DefaultHttpClient(AppUtils.getHttpParams());
		JSONObject responseJson = null;
		try {
			HttpGet get = new HttpGet(configurationsUrl);
			get.addHeader("User-Agent", UserAgentInfo.getUserAgent());
			get.addHeader("accept", "application/vnd.bridania.presence.v2+json");
			get.addHeader("Accept-Encoding", "gzip");
			get.addHeader("Authorization", authToken);
			// Sends the last stored Etag. When the server answers 304 Not Modified, the status is
			// not 200, so null is returned and the caller gets onFailure instead of an unchanged
			// configuration.
			get.addHeader("If-None-Match", PrefsRegistry.getAccountPrefs().getEpsilonOption());

			HttpResponse response = client.execute(get);

			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String respStr = readResponseBody(response);
				// A body that is not valid JSON, including a partly read one, throws here; the
				// trace is printed and responseJson stays null.
				responseJson = new JSONObject(respStr);

				// The Etag is stored only once the body has been read and parsed, so a body that
				// fails is asked for in full again.
				if( response.containsHeader("Etag") ){
					String epsilon = response.getFirstHeader("Etag").getValue();
					PrefsRegistry.getAccountPrefs().setEpsilonOption(epsilon);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return responseJson;
	}

	/**
	 * Reads the body content of an Http response (handles gzip encoded content)
	 * @param response
	 * @return String representing body of the Http response
	 */
	private static String readResponseBody(HttpResponse response) {
		// Lines are appended without separators, since readLine drops the line breaks.
		StringBuilder str = new StringBuilder();
		// Any status other than 200 yields no text. fetchLiveMessage also comes here for every
		// non-204 reply, so a 500 reply, for example, reads nothing and its JSON parse then fails.
		if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			InputStream input = null;
			try {
				input = response.getEntity().getContent();
				InputStreamReader isr;
				Header contentEncoding = response.getFirstHeader("Content-Encoding");
				// Only a Content-Encoding header of gzip, in any letter case, turns on
				// decompression; any other body is read as plain text with the default charset.
				if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
					// Attempt to decode gzip content
					GZIPInputStream gis = new GZIPInputStream(input);
					isr = new InputStreamReader(gis);
				} else {
					isr = new InputStreamReader(input);
				}
				BufferedReader reader = new BufferedReader(isr);
				String line;
				while ((line = reader.readLine()) != null) {
					str.append(line);
				}
				// The stream is closed only when reading finishes; an exception is logged, and
				// whatever text was read so far is returned.
				input.close();
			} catch (Exception e) {
				Log.e("Proximity Client", "Error handling response", e);
			}
		}
		return str.toString();
	}

    /**
     * Posts the reports of the given rules, reactions and groups.
     * On success the first posted rule is saved as a recorded rule.
     * @param ruleType  label of the rule type
     * @param ruleName  The name of the rule
     * @param rules     rules to report
     * @param reactions reactions to report
     * @param groups    groups to report
     * @param location  location passed to each report
     * @param callback  Callback
	 */
    public static void postLogs(final String ruleType, final String ruleName,
                                final ArrayList<Rule> rules,
                                final ArrayList<Reaction> reactions,
                                final ArrayList<Group> groups,
                                Location location,
                                final ConfigCallback callback) {

        // The body is built on the calling thread before the task starts; the same object is later
        // posted and, if the post throws, written to a file.
        final JSONObject body = new JSONObject();
        JSONArray rules_json = new JSONArray();
        JSONArray reactions_json = new JSONArray();
        JSONArray groups_json = new JSONArray();

        // for each element, get the json representation
        // add them to the array
        putEntries(rules_json, rules, location);
        putEntries(reactions_json, reactions, location);
        putEntries(groups_json, groups, location);

        try {
            body.put("rules", rules_json);
            body.put("groups", groups_json);
            body.put("reactions", reactions_json);
        } catch (JSONException e) {
            Log.e("Proximity Logs", "Json error", e);
        }

        AppUtils.executeAsyncTask(new AsyncTask<Void, Void, Boolean>() {
            @Override protected Boolean doInBackground(Void... params) {
                return sendLogs();
            }
            @Override protected void onPostExecute(Boolean success) {
                super.onPostExecute(success);
                // On success the first rule report is recorded, then the callback gets an empty
                // JSONObject; with no rules, getRule returns null and recordRule still saves a
                // rule.
                if (success) {
                    recordRule(ruleType, ruleName, getRule());
                    callback.onSuccess(new JSONObject());
                } else {
                    callback.onFailure("", new JSONObject());
                }
            }

            //Helper method to actually post the logs.
            private Boolean sendLogs() {
                // Only an exception, such as a network error, saves the body to a file named
                // failed_presence_logs_ plus the current milliseconds, where resendStoredLogs can
                // find it; a non-200 reply returns false without saving.
                Boolean success = false;
                try {
                    HttpClient client = new DefaultHttpClient(AppUtils.getHttpParams());
                    HttpPost post = new HttpPost(logsUrl);
                    post.addHeader("Content-Type", "application/json");
                    post.addHeader("User-Agent", UserAgentInfo.getUserAgent());
                    post.addHeader("accept", "application/vnd.bridania.presence.v2+json");
                    post.addHeader("Accept-Encoding", "gzip");
                    post.addHeader("Authorization", authToken);
                    post.setEntity(toEntity(body));

                    HttpResponse response = client.execute(post);
                    if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                        success = true;
                    }
                } catch (Exception e) {
                    Log.e("Proximity Logs", "Error posting logs", e);
                    String logFileName = "failed_presence_logs_" + System.currentTimeMillis();
                    AppUtils.writeCacheFile(AppContext.context, logFileName, body.toString());
                    success = false;
                }

                return success;
            }

            // Return the first rule, after we store the logs.
            private JSONObject getRule() {
                JSONObject rule = null;
                try {
                    // Takes index 0 of the rules array; when the array is empty, the exception is
                    // printed and null is returned.
                    rule = body.getJSONArray("rules").getJSONObject(0);
                } catch (Exception e) {e.printStackTrace();}

                return rule;
            }

        });
    }

    public static void resendStoredLogs() {
        // Without a network connection nothing is tried, and the saved files stay for a later
        // call.
        if (!AppUtils.isNetworkConnected(AppContext.context)) {
            return;
        }
        AppUtils.executeAsyncTask(new AsyncTask<Void, Void, Boolean>() {
            @Override protected Boolean doInBackground(Void... params) {
                return sendStoredLogs();
            }
            // Nothing is done with the result, so callers are not told how many files were sent.
            @Override protected void onPostExecute(Boolean success) {
                super.onPostExecute(success);
            }

            /**
             * Attempts to resend the app's stored presence logs, deleting each log that was
             * posted successfully. Stops at the first log file that cannot be read.
             *
             * @returns always false
             */
            private Boolean sendStoredLogs() {
                for (String file : AppContext.context.getFilesDir().list()) {
                    // Only names beginning with the prefix that postLogs gives its saved bodies
                    // are handled; any other file in the directory is skipped.
                    if (!file.startsWith("failed_presence_logs")) {
                        continue;
                    }
                    try {
                        String logsString = AppUtils.readCacheFile(AppContext.context, file);
                        // A file that reads as null ends the whole pass, so later files wait for
                        // the next call.
                        if (logsString == null) {
                            return false;
                        } else {
                            JSONObject body = new JSONObject(logsString);
                            try {
                                HttpClient client = new DefaultHttpClient(AppUtils.getHttpParams());
                                HttpPost post = new HttpPost(logsUrl);
                                post.addHeader("Content-Type", "application/json");
                                post.addHeader("User-Agent", UserAgentInfo.getUserAgent());
                                post.addHeader("accept", "application/vnd.bridania.presence.v2+json");
                                post.addHeader("Accept-Encoding", "gzip");
                                post.addHeader("Authorization", authToken);
                                post.setEntity(toEntity(body));

                                HttpResponse response = client.execute(post);
                                int statusCode = response.getStatusLine().getStatusCode();
                                // A 200 reply deletes the file; any other status or an exception
                                // keeps it, to be tried again on the next call.
                                if (statusCode == HttpStatus.SC_OK) {
                                    AppContext.context.deleteFile(file);
                                } else {
                                    Log.e("Proximity Logs", "Posting logs failed");
                                }
                            } catch (Exception e) {
                                Log.e("Proximity Logs", "Error posting logs", e);
                            }
                        }
                    } catch (Exception e) {
                        Log.e(logTag, "Failed to open presence log file.", e);
                    }
                }
                return false;
            }
        });
    }

    // appends the report of each entry to the array
    private static void putEntries(JSONArray finalArray, ArrayList<? extends DbEntity> rawEntries
            , Location location) {
        // Works for any DbEntity list; an empty list adds nothing, and a null list throws.
        for (int i = 0; i < rawEntries.size(); i++) {
            finalArray.put(rawEntries.get(i).toReport(location));
        }
    }

    private static StringEntity toEntity(JSONObject jsonObj) {
        try {
            String str = jsonObj.toString();
            // Serialises the whole JSONObject as the request body; if the encoding is unsupported,
            // null is returned and the caller sets a null entity.
            return new StringEntity(str);
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    public static void setListener(RuleListener listen) {
        listener = listen;
    }

    /**
     * Uses only the first Reaction passed to execute, and delivers the result on the main thread
     * in onPostExecute.
     */
    public static final class LiveMessageTask extends AsyncTask<Reaction, Void, Reaction> {
        private LiveMessageCallback callback;

        public LiveMessageTask(LiveMessageCallback callback) {
            super();
            this.callback = callback;
        }

        @Override
        protected Reaction doInBackground(Reaction ... params) {
            return fetchLiveMessage(params);
        }

        @Override
        protected void onPostExecute(Reaction result) {
            super.onPostExecute(result);
            if (result != null) {
                callback.onSuccess(result);
            }
            else {
                // Reached both when there is no new message and when the request or parsing fails,
                // so callers cannot tell the two apart.
                callback.onFailure();
            }
        }

        public interface LiveMessageCallback {
            void onSuccess(Reaction liveMessage);
            void onFailure();
        }

        private static Reaction fetchLiveMessage(Reaction ... params) {
            Reaction liveMessage = null;

            try {
                // With no parameters this throws, the error is logged, and the task reports
                // onFailure.
                Reaction reaction = params[0];
                HttpClient client = new DefaultHttpClient(AppUtils.getHttpParams());
                // A PUT with no entity to the live messages URL plus the reaction id; for example,
                // id 42 gives a path ending in live_messages/42.
                HttpPut put = new HttpPut(liveMessagesUrl + reaction.id);
                put.addHeader("User-Agent", UserAgentInfo.getUserAgent());
                put.addHeader("accept", "application/vnd.bridania.presence.v2+json");
                put.addHeader("Accept-Encoding", "gzip");
                put.addHeader("Authorization", authToken);
                put.addHeader("Content-Type", "application/json");
                HttpResponse response = client.execute(put);
                // A 204 means no new message and leaves liveMessage null; every other status is
                // read and parsed as a Reaction.
                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_NO_CONTENT) {
                    // no new message
                } else {
                    String respStr = readResponseBody(response);
                    JSONObject responseJson = new JSONObject(respStr);
                    liveMessage = Reaction.parseReaction(responseJson);
                }
            } catch (Exception e) {
                Log.e("Proximity Logs", "Error handling live message request", e);
            }

            return liveMessage;
        }
    }
}
