/*
 * Syncs the user's personal schedule with the server's /api/Schedule.svc/sync endpoint along two
 * separate paths. showLoginDialog, syncWithProgress and performSync run ScheduleUploadTask, which
 * sends the difference between the ids synced last time and the ids scheduled now. It then
 * replaces the local schedule with the server's UserEvents and reports an int code of 0, 1 or 2
 * through SyncCallback. showScheduleSyncDialog only gathers credentials for a LoginCallback, while
 * startSync runs ScheduleSyncTask and reports a SyncResponse carrying a SyncStatus code through
 * SyncListener. The static syncInProgress flag is the state shared across calls, and only the
 * upload path uses it.
 */
package com.bridania.master.lineup;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.bridania.master.R;
import com.bridania.master.config.GlobalPrefs;
import com.bridania.master.config.PrefsRegistry;
import com.bridania.master.database.DatabaseManager;
import com.bridania.master.model.DatabaseQueries;
import com.bridania.master.saves.ScheduledEvent;
import com.bridania.master.util.AppUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleSync {
	public static String TAG = ScheduleSync.class.getSimpleName();

	/**
	 * ScheduleUploadTask sets this in onPreExecute and clears it in onPostExecute, both on the
	 * main thread. performSync checks it, so main-thread callers start at most one upload task at
	 * a time; ScheduleSyncTask never reads or sets it.
	 */
	public static boolean syncInProgress = false;

	public interface SyncCallback {
		/**
		 * @param status 0 on success, 1 on a network failure, 2 on an authentication failure
		 */
		public void onResult(int status);
	}

	/**
	 * Receives the gathered username and password, plus the token read from social prefs; what
	 * happens next is left to the caller.
	 */
	public interface LoginCallback {
		public void onCredentials(String username, String password, String token);
	}

	/**
	 * Both values must be non-null and non-empty; comparing against "" with equalsIgnoreCase is
	 * just an emptiness test, so a whitespace-only value such as " " still passes.
	 */
	public static boolean areCredentialsValid(String username, String password) {
		return (username != null && !"".equalsIgnoreCase(username) && password != null && !"".equalsIgnoreCase(password));
	}

	/**
	 * Does nothing unless the lineup sync mode is SCHED. With no stored credentials it offers a
	 * login form, and with stored ones it asks for confirmation. Both branches end by calling the
	 * callback, and neither starts a sync itself.
	 */
	public static void showScheduleSyncDialog(final Context context, final LoginCallback loginFacebookCallback) {
		if (PrefsRegistry.getConfig().getLineupSyncMode() == GlobalPrefs.LineupSyncMode.SCHED) {
			final String festivalName = PrefsRegistry.getConfig().getResString(R.string.GP_FESTIVAL_NAME);

			final String syncTitle = context.getString(R.string.schedule_sync_dialog_title, festivalName);
			final String syncLogin = context.getString(R.string.schedule_sync_dialog_log_in);
			final String syncSync = context.getString(R.string.schedule_sync_dialog_sync_button);
			final String syncCancel = context.getString(R.string.schedule_sync_dialog_cancel);

			// The account prefs read through getFontName and getPushToken act as the stored
			// username and password; showLoginDialog writes the same pair, and pushSchedule reads
			// it.
			if (!areCredentialsValid(PrefsRegistry.getAccountPrefs().getFontName(), PrefsRegistry.getAccountPrefs().getPushToken())) {
				new AlertDialog.Builder(context)
						.setTitle(syncTitle)
						.setMessage(context.getString(R.string.schedule_sync_dialog_message, festivalName))
						.setPositiveButton(syncLogin,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										// The form dialog is built inside the first dialog's click
										// handler, so it only appears after the user picks the
										// log-in button.
										final View view = LayoutInflater.from(context).inflate(R.layout.log_in_dialog, null);
										final AlertDialog.Builder builder = new AlertDialog.Builder(context);
										builder.setTitle(syncLogin);
										builder.setView(view);
										builder.setPositiveButton(syncLogin, new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												EditText emailEditText = view.findViewById(R.id.schedule_sync_username);
												EditText passwordEditText = view.findViewById(R.id.schedule_sync_password);

												String email = emailEditText.getText().toString();
												String password = passwordEditText.getText().toString();

												String facebookAppId = PrefsRegistry.getSocialPrefs().getFacebookToken();
												// Entered values are not saved here; only the
												// callback receives them. Blank fields show an
												// error, and the form closes without calling the
												// callback.
												if (areCredentialsValid(email, password)) {
													loginFacebookCallback.onCredentials(email, password, facebookAppId);
												} else {
													new AlertDialog.Builder(context)
															.setMessage("Please complete the required fields.")
															.setNeutralButton("OK", null)
															.create()
															.show();
												}
											}
										});
										builder.setNegativeButton(syncCancel, new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												dialog.dismiss();
											}
										});
										builder.show();
									}
								}
						)
						.setNeutralButton(syncCancel, null)
						.create()
						.show();
			} else {
				new AlertDialog.Builder(context)
						.setTitle(syncTitle)
						.setMessage("You are about to Sync your schedule with " + festivalName +", click Sync to continue or Cancel to exit")
						.setPositiveButton(syncSync,
								new DialogInterface.OnClickListener() {
									// The stored pair is re-read when Sync is clicked rather than
									// when the dialog is built, so a change made while the dialog
									// is open is picked up.
									public void onClick(DialogInterface dialog, int whichButton) {
										String username = PrefsRegistry.getAccountPrefs().getFontName();
										String password = PrefsRegistry.getAccountPrefs().getPushToken();
										String facebookAppId = PrefsRegistry.getSocialPrefs().getFacebookToken();
										loginFacebookCallback.onCredentials(username, password, facebookAppId);
									}
								}
						)
						.setNeutralButton(syncCancel, null)
						.create()
						.show();
			}
		}
	}

	/**
	 * Codes for SyncResponse from ScheduleSyncTask; they are separate from SyncCallback's codes,
	 * where success is 0 rather than 1.
	 */
	public static final class SyncStatus {
		public static final int
				SUCCESS = 1,
				UNAUTHORIZED = 2,
				FAILED = 3,
				BAD_REQUEST = 4,
				OTHER = 5;

		private static final int[] VALUES = {SUCCESS, UNAUTHORIZED, FAILED, BAD_REQUEST, OTHER};

		protected SyncStatus() {}
	}

	/**
	 * status holds a SyncStatus value; message is set only for non-200 replies, either from the
	 * body's ResponseMessage or from a fixed fallback.
	 */
	public static final class SyncResponse {
		public int status;
		public String message;
	}

	/**
	 * Both methods run on the main thread: onStart before the request, and onFinished with its
	 * result.
	 */
	public interface SyncListener {
		void onStart();
		void onFinished(SyncResponse syncResponse);
	}

	/**
	 * Turns the server's UserEvents array into events. A body without the array fails the sync
	 * before this is called.
	 */
	public interface EventParser {
		List<LineupEvent> parseEvents(JSONArray json);
	}

	/**
	 * Saves whatever is typed, even blank, as the stored username and password before syncing, so
	 * pushSchedule reads the new values. Blank values make it return 2, and the resulting
	 * auth-failure dialog's Try again button reopens this form.
	 */
	public static void showLoginDialog(final Context context, final SyncCallback callback) {
		final View view = LayoutInflater.from(context)
				.inflate(R.layout.my_schedule_login, null);

		final String title = context.getString(R.string.syncapp_login_title_dialog);
		final String login = context.getString(R.string.facebook_login_button_dialog);
		final String facebookCancel = context.getString(R.string.sync_cancel_button_dialog);

		new AlertDialog.Builder(context)
				.setTitle(title)
				.setView(view)
				.setPositiveButton(login, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						EditText usernameBox = view.findViewById(R.id.username_box);
						EditText passwordBox = view.findViewById(R.id.password_box);

						String username = usernameBox.getText().toString();
						String password = passwordBox.getText().toString();

						PrefsRegistry.getAccountPrefs().setFontName(username);
						PrefsRegistry.getAccountPrefs().setPushToken(password);

						// Hides the keyboard raised by the form before the progress dialog
						// appears.
						InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(usernameBox.getWindowToken(),0);

						syncWithProgress(context, callback);
					}
				})
				.setNeutralButton(facebookCancel, null)
				.create()
				.show();
	}

	/**
	 * Shows a non-cancelable spinner, runs performSync, then swaps the spinner for a result
	 * dialog. Codes 0 and 1 are passed on to callback; code 2 is not, and its Try again button
	 * reopens the login form with the same callback.
	 */
	public static void syncWithProgress(final Context context, final SyncCallback callback) {
		final ProgressDialog pd = new ProgressDialog(context);

		final String title = context.getString(R.string.facebook_title_dialog);
		final String message = context.getString(R.string.facebook_message_dialog);

		pd.setTitle(title);
		pd.setMessage(message);
		pd.setIndeterminate(true);
		pd.setCancelable(false);
		pd.show();

		// If a sync is already running, performSync answers 1 before returning, so the spinner is
		// dismissed at once and the network-failure dialog shows.
		ScheduleSync.performSync(new SyncCallback() {
			@Override
			public void onResult(int status) {
				if (context == null) {
				} else {
					pd.dismiss();

					String SUCCESS_DIALOG_TITLE = context.getString(R.string.sync_success_title_dialog);
					String SUCCESS_DIALOG_MESSAGE = context.getString(R.string.sync_success_message_dialog);
					String NETWORK_FAIL_DIALOG_MESSAGE = context.getString(R.string.sync_networkfail_message_dialog);
					String AUTH_FAIL_DIALOG_MESSAGE = context.getString(R.string.sync_authfail_message_dialog);
					String DIALOG_ERROR_TITLE = context.getString(R.string.sync_error_title_dialog);
					String DIALOG_BUTTON_TRY_AGAIN = context.getString(R.string.sync_try_again_button_dialog);
					String DIALOG_BUTTON_OK = context.getString(R.string.sync_ok_button_dialog);
					String DIALOG_BUTTON_CANCEL = context.getString(R.string.sync_cancel_button_dialog);
					AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);

					if (status == 0) {
						dialogBuilder
								.setTitle(SUCCESS_DIALOG_TITLE)
								.setMessage(SUCCESS_DIALOG_MESSAGE)
								.setPositiveButton(DIALOG_BUTTON_OK, null);

						callback.onResult(0);
					} else if (status == 1) {
						dialogBuilder
								.setTitle(DIALOG_ERROR_TITLE)
								.setMessage(NETWORK_FAIL_DIALOG_MESSAGE)
								.setPositiveButton(DIALOG_BUTTON_OK, null);

						callback.onResult(1);
					} else if (status == 2) {
						dialogBuilder
								.setTitle(DIALOG_ERROR_TITLE)
								.setMessage(AUTH_FAIL_DIALOG_MESSAGE)
								.setNeutralButton(DIALOG_BUTTON_CANCEL, null)
								.setPositiveButton(DIALOG_BUTTON_TRY_AGAIN, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										ScheduleSync.showLoginDialog(context, callback);
									}
								});
					} else {
						// Any code other than 0, 1 or 2 throws on the main thread, after the
						// spinner has already been dismissed.
						throw new IllegalStateException("Unknown return code");
					}

					dialogBuilder.show();
				}
			}
		});
	}


	/**
	 * Fire-and-forget sync with no callback; a running sync makes this a no-op.
	 */
	public static void syncIfNeeded() {
		if (!syncInProgress) {
			performSync(null);
		}
	}

	/**
	 * Reports 1 at once when a sync is running; otherwise it starts ScheduleUploadTask and
	 * forwards its code later on the main thread. callback may be null.
	 */
	public static void performSync(final SyncCallback callback) {
		if (syncInProgress) {
			if (callback != null) {
				callback.onResult(1);
			}
			return;
		}

		ScheduleUploadTask scheduleUpload = new ScheduleUploadTask(new SyncCallback() {

			@Override
			public void onResult(int status) {
				if (callback != null) {
					callback.onResult(status);
				}
			}
		});

		// execute must be called on the main thread; it runs onPreExecute, which sets
		// syncInProgress, before returning.
		scheduleUpload.execute();
	}

	/**
	 * Runs pushSchedule off the main thread and hands its 0, 1 or 2 back to listener on the main
	 * thread.
	 */
	private static final class ScheduleUploadTask extends AsyncTask<Void, Void, Integer> {

		private SyncCallback listener = null;

		public ScheduleUploadTask(SyncCallback listener) {
			this.listener = listener;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			syncInProgress = true;
		}

		@Override
		protected final Integer doInBackground(Void... params) {
			return pushSchedule();
		}

		@Override
		protected final void onPostExecute(Integer result) {
			// Cleared before the listener runs, so the listener can start another sync straight
			// away.
			syncInProgress = false;

			if (listener != null) {
				listener.onResult(result);
			}
		}

		/**
		 * Returns 2 with no network call when either stored credential is missing. Returns 1 when
		 * building the request fails, the call or reply parsing fails, or the server reports any
		 * error other than Bad Login. Returns 0 after the local schedule is replaced.
		 */
		private static Integer pushSchedule() {

			String festAppUsername = PrefsRegistry.getAccountPrefs().getFontName();
			String facbookId = PrefsRegistry.getAccountPrefs().getPushToken();
			if (festAppUsername == null || festAppUsername.equals("") || facbookId == null || facbookId.equals("")) {
				return 2;
			}
			int ret = 0;

			JSONObject json = new JSONObject();

			try {
				// getThemeName holds the ids stored by joinIds after the previous successful sync.
				List<Long> syncedIds = AppUtils.parseLongList(PrefsRegistry.getAccountPrefs().getThemeName());
				List<Long> scheduledIds = ScheduleSync.getScheduledEventIds();

				// Ids to add are those scheduled now but not yet synced; for example, synced 1,2,3
				// and scheduled 2,3,4 give "4".
				scheduledIds.removeAll(syncedIds);

				StringBuilder eventsToAdd = new StringBuilder();
				// Joined with commas and no trailing comma, so an empty difference is sent as an
				// empty string.
				for (int i = 0; i < scheduledIds.size(); i++) {
					eventsToAdd.append(scheduledIds.get(i));
					if (i < scheduledIds.size() - 1) {
						eventsToAdd.append(",");
					}
				}

				// Ids to remove are those synced earlier but no longer scheduled; in the example
				// that gives "1". The schedule is queried again because scheduledIds was changed
				// above.
				syncedIds.removeAll(getScheduledEventIds());

				StringBuilder eventsToRemove = new StringBuilder();
				for (int i = 0; i < syncedIds.size(); i++) {
					eventsToRemove.append(syncedIds.get(i));
					if (i < syncedIds.size() - 1) {
						eventsToRemove.append(",");
					}
				}

				// The stored pair is sent as Username and Password; ListType and ObjectTypeId are
				// fixed values.
				json.put("Username", festAppUsername);
				json.put("Password", facbookId);
				json.put("AppId", PrefsRegistry.getAccountPrefs().index);
				json.put("ListType", 1);
				json.put("ObjectTypeId", 251);
				json.put("Udid", PrefsRegistry.getConfig().getUdid());
				json.put("EventsToAdd", eventsToAdd.toString());
				json.put("EventsToRemove", eventsToRemove.toString());
			} catch (JSONException eJSON) {
				return 1;
			}

			HttpClient client = new DefaultHttpClient(AppUtils.getHttpParams());
			HttpPost post = new HttpPost(PrefsRegistry.getConfig().getServerUrl() + "/api/Schedule.svc/sync");
			post.addHeader("Accept", "application/json");
			try {
				String data = json.toString();
				post.setEntity(new StringEntity(data));
			} catch (UnsupportedEncodingException eEncode) {
			}
			try {
				HttpResponse response = client.execute(post);
				int status = response.getStatusLine().getStatusCode();
				if (status == 200) {
					// Parsed first, so a malformed body leaves the local schedule intact.
					String contents = AppUtils.readText(response.getEntity().getContent());
					JSONObject jsonResponse = new JSONObject(contents);
					JSONArray userEvents = jsonResponse.getJSONArray("UserEvents");

					// Clear out any old scheduled events
					List<Long> scheduledEvents = ScheduleSync.getScheduledEventIds();
					for (int i = 0; i < scheduledEvents.size(); i++) {
						// Rows are deleted one event at a time through each event's database
						// handle, with the id placed directly in the where clause.
						ScheduledEvent scheduledEvent = new ScheduledEvent(scheduledEvents.get(i));
						scheduledEvent.database.deleteRows("ScheduledEvents", "EventId=" + scheduledEvent.eventId);
					}

					// Insert Responses
					// The server's UserEvents become the full local schedule. An empty array
					// leaves nothing scheduled.
					final int numSavedEvents = userEvents.length();
					for (int i = 0; i < numSavedEvents; i++) {

						// A non-numeric entry makes getLong throw, and the generic catch returns 1
						// after the old rows are gone and only the earlier entries have been
						// inserted.
						final Long eventId = userEvents.getLong(i);
						ScheduledEvent scheduledEvent = new ScheduledEvent(eventId);
						scheduledEvent.markScheduled();
					}
					// A successful sync sets offline mode to true; a Bad Login reply sets it to
					// false.
					PrefsRegistry.getAccountPrefs().setOfflineMode(true);

					// Remember which events are now synced
					PrefsRegistry.getAccountPrefs().setThemeName(AppUtils.joinIds(ScheduleSync.getScheduledEventIds()));
					ret = 0;
				} else {
					// An error reply must carry a JSON ResponseMessage; a body without one throws
					// and reaches the generic catch, which returns 1.
					Log.e(TAG, "Error posting event: " + status);
					String contents = AppUtils.readText(response.getEntity().getContent());
					JSONObject jsonResponse = new JSONObject(contents);
					String responseMessage = jsonResponse.getString("ResponseMessage");
					Log.v(TAG, responseMessage);
					// Only the exact text Bad Login counts as an auth failure, whatever the HTTP
					// status; any other message returns 1.
					if (responseMessage.equals("Bad Login")) {
						PrefsRegistry.getAccountPrefs().setOfflineMode(false);
						ret = 2;
					} else {
						ret = 1;
					}
				}
			} catch (IOException eIO) {
				ret = 1;
			} catch (Exception eGeneric) {
				// Also catches JSON and runtime errors from parsing either reply.
				ret = 1;
			}
			return ret;
		}
	}

	/**
	 * Each call queries the user database again, so callers within one sync see rows changed
	 * earlier in that sync.
	 */
	public static List<Long> getScheduledEventIds() {
		return ScheduledEvent.getScheduledEventIds(DatabaseManager.getUserDatabase());
	}

	/**
	 * The two stored lists from getFirstList and getSecondList become EventsToAdd and
	 * EventsToRemove. executeSync reads the five arguments by position, so their order here must
	 * stay fixed.
	 */
	public static void startSync(SyncListener listener, String username, String password, String accessToken) {
		ScheduleSyncTask scheduleSyncTask = new ScheduleSyncTask(listener);

		String scheduleId = PrefsRegistry.getAccountPrefs().getFirstList();
		String ticketScanId = PrefsRegistry.getAccountPrefs().getSecondList();

		AppUtils.executeAsyncTask(scheduleSyncTask,
				username,
				password,
				scheduleId,
				ticketScanId,
				accessToken);
	}

	/**
	 * Posts the credentials and lists; on a 200 reply it replaces the local schedule with the
	 * parsed UserEvents and reports a SyncResponse to listener.
	 */
	public static final class ScheduleSyncTask extends AsyncTask<String, Void, SyncResponse> {
		private String responseKey;
		private SyncListener listener;
		private EventParser parser;
		private JSONObject body;

		public ScheduleSyncTask(SyncListener listener) {
			// The default parser keeps every UserEvents entry except zeros, and optLong turns
			// unparsable entries into 0 so they are dropped; for example, [5, "x", 0, 7] yields
			// events 5 and 7.
			this(listener, (events) -> {
				ArrayList<LineupEvent> eventsList = new ArrayList<>();
				for (int i = 0; events != null && i < events.length(); i++) {

					Long value = events.optLong(i);
					if (value != 0) {
						eventsList.add(new LineupEvent(value));
					}
				}
				return eventsList;
			});
		}

		private ScheduleSyncTask(SyncListener listener, EventParser parser) {
			this.listener = listener;
			this.parser = parser;
			this.body = null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			if (listener != null) {
				listener.onStart();
			}
		}

		@Override
		protected final SyncResponse doInBackground(String... params) {
			return executeSync(params);
		}

		@Override
		protected final void onPostExecute(SyncResponse response) {
			super.onPostExecute(response);

			if (listener != null) {
				listener.onFinished(response);
			}
		}

		/**
		 * Returns UNAUTHORIZED, BAD_REQUEST or FAILED with a message on a non-200 status, FAILED
		 * if the 200 body cannot be used, and SUCCESS once the local schedule is replaced.
		 */
		private SyncResponse executeSync(String... params) {

			SyncResponse syncResponse = new SyncResponse();

			// Positions follow startSync: username, password, first list, second list, token.
			String username = params[0];
			String password = params[1];

			String appId = params[2];
			String ticketScanId = params[3];
			String facebookAccessToken = params[4];

			String srvUrl = PrefsRegistry.getConfig().getServerUrl() + "/api/Schedule.svc/sync";
			DefaultHttpClient client = new DefaultHttpClient(AppUtils.getHttpParams());
			HttpPost post = new HttpPost(srvUrl);

			InputStream responseStream = null;
			try {
				JSONObject json = new JSONObject();

				if (body == null) {
					json.put("Username", username);
					json.put("Password", password);
					json.put("AppId", PrefsRegistry.getConfig().getAppId());
					json.put("Udid", PrefsRegistry.getConfig().getUdid());
					json.put("AccessToken", facebookAccessToken);
					json.put("EventsToAdd", appId);
					json.put("EventsToRemove", ticketScanId);
				} else {
					json = body;
					json.put("EventsToAdd", appId);
					json.put("EventsToRemove", ticketScanId);
					json.put("AppId", PrefsRegistry.getConfig().getAppId());
				}

				String data = json.toString();
				post.setEntity(new StringEntity(data));
				post.addHeader("Content-Type", "text/plain");
			} catch (Exception e) {
				Log.e(TAG, "Error creating sync JSON", e);
			}

			try {

				HttpResponse response = client.execute(post);
				int status = response.getStatusLine().getStatusCode();
				Log.d(TAG, "Response: " + response.getStatusLine());

				if (status == 200) {
					responseStream = response.getEntity().getContent();
					// Credentials are stored only after a 200 reply and only in SCHED mode, which
					// makes showScheduleSyncDialog take its confirm branch next time.
					if (PrefsRegistry.getConfig().getLineupSyncMode() == GlobalPrefs.LineupSyncMode.SCHED) {
						PrefsRegistry.getAccountPrefs().setFontName(username);
						PrefsRegistry.getAccountPrefs().setPushToken(password);
					}
				} else {
					// A failure reading the error body falls back to a fixed message. The status
					// code alone picks the SyncStatus: 401 gives UNAUTHORIZED, 400 gives
					// BAD_REQUEST, and for example 503 gives FAILED.
					try {
						InputStream content = response.getEntity().getContent();
						String contentText = AppUtils.readText(content);

						JSONObject jsonResponse = new JSONObject(contentText);
						syncResponse.message = jsonResponse.getString("ResponseMessage");
					} catch (Exception ignored) {
						syncResponse.message = "Unknown Error Occured";
					}
					if (status == 401) {
						syncResponse.status = SyncStatus.UNAUTHORIZED;
					} else if (status == 400) {
						syncResponse.status = SyncStatus.BAD_REQUEST;
					} else {
						syncResponse.status = SyncStatus.FAILED;
					}

					return syncResponse;
				}
			} catch (ConnectTimeoutException eConnect) {
				Log.e(TAG, "Connection timeout", eConnect);
			} catch (SocketTimeoutException eSocket) {
				Log.e(TAG, "Data timeout", eSocket);
			} catch (IOException eIO) {
				Log.e(TAG, "IOException", eIO);
			} catch (Exception ingored) {
				Log.e(TAG, "Unknown exception while downloading " + srvUrl, ingored);
			}

			// Unpack the data
			try {
				String response = AppUtils.readText(responseStream);
				JSONObject packedData = new JSONObject(response);
				String result = packedData.optString("Result");
				if (result == null || "".equalsIgnoreCase(responseKey)) {
					packedData.getString("ResponseMessage");
				}
				// Everything up to parseEvents only reads, so local rows change only after the
				// reply and the parser have succeeded.
				JSONArray userEvents = packedData.getJSONArray("UserEvents");

				Log.d(TAG, "Packed data OK. Array size: " + (userEvents != null ? userEvents.length() : "EMPTY"));

				List<LineupEvent> events = parser.parseEvents(userEvents);

				// Clear out any old (saved) events
				// Add the new events
				DatabaseQueries.resetScheduledEvents(DatabaseManager.getUserDatabase());
				for (int i = 0; i < events.size(); i++) {

					LineupEvent event = events.get(i);
					Log.v(TAG, "Adding to schedule: " + event);
					ScheduledEvent se = new ScheduledEvent(event.eventId);
					se.markScheduled();
				}
			} catch (Exception e) {
				// Read, parse and database errors all land here and report FAILED, with message
				// left null.
				Log.e(TAG, "JSONException", e);
				syncResponse.status = SyncStatus.FAILED;

				return syncResponse;
			}

			// message is left null on success.
			syncResponse.status = SyncStatus.SUCCESS;
			return syncResponse;
		}
	}
}
