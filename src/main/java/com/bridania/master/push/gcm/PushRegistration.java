/*
 * Keeps this device's GCM registration in step with the festival server. register() starts
 * RegistrationIntentService when no usable token is cached, and that service later calls
 * registerDeviceInBackground. Otherwise register() retries a pending device registration and, when
 * V3 user accounts are enabled and an upload key is stored, links the token to the account. Server
 * calls run off the main thread and record their outcome in the account prefs' device-pending flag
 * or the config's push-registration-failed flag. TagSyncTask merges the server's tags with the
 * device's registered ones and replaces the stored TagModels.
 */
package com.bridania.master.push.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import com.bridania.master.R;
import com.bridania.master.api.ServerApi;
import com.bridania.master.config.GcmPrefs;
import com.bridania.master.config.PrefsRegistry;
import com.bridania.master.model.TagModel;
import com.bridania.master.util.AppContext;
import com.bridania.master.util.AppUtils;
import com.bridania.master.util.LocaleUtils;

import java.io.IOException;
import java.nio.charset.UnsupportedCharsetException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PushRegistration {

    /**
     * Called from TagSyncTask.onPostExecute on the UI thread, including when the sync stops early.
     */
    public interface TagsCallback {
        public void onFinished();
    }

    /**
     * Returns the usable token, or "" when there is none. An empty result means a token fetch has
     * just been started and the server registration is left to RegistrationIntentService.
     */
    public static String register(Context context) {
        String deviceRegId = getRegistrationToken();

        if (deviceRegId.isEmpty()) {

            context.startService(new Intent(context, RegistrationIntentService.class));

        } else {

            // The flag is set by non-200 responses in registerDeviceWithServer or
            // fetchRegisteredTags, so a failed registration is retried on a later call.
            if (PrefsRegistry.getAccountPrefs().isDevicePending()) {
                registerDeviceInBackground();
            }

            if (PrefsRegistry.getConfig().getResBoolean(R.bool.GP_ENABLE_V3_USER_ACCOUNT)) {
                String uploadKey = PrefsRegistry.getAppPrefs().loadUploadKey();
                // Without a stored upload key the token is not linked to a user account.
                if (uploadKey != null && PrefsRegistry.getConfig().getResBoolean(R.bool.GP_ENABLE_V3_USER_ACCOUNT)) {
                    registerPushDevice();
                }
            }
        }

        return deviceRegId;
    }

    /**
     * A stored id counts as usable only when it is non-empty and the saved previous app version is
     * -1 or equals the current versionCode. For example, an id saved under version 12 while
     * running 13 returns "", which makes register() fetch a new token.
     */
    public static String getRegistrationToken() {

        GcmPrefs gcmPrefs = PrefsRegistry.getLoginPrefs();
        String registrationId = gcmPrefs.getRegistrationId();

        if (registrationId.isEmpty()) {

            return "";

        } else {

            int previousVersion = gcmPrefs.getPreviousAppVersion();
            int currentVersion = getAppVersionCode();

            if (previousVersion != -1 && previousVersion != currentVersion) {
                return "";
            }
        }

        return registrationId;
    }

    /**
     * Reads this package's versionCode and rethrows NameNotFoundException as an unchecked
     * exception.
     */
    private static int getAppVersionCode() {

        try {
            PackageInfo p = AppContext.context.getPackageManager().getPackageInfo(
                    AppContext.context.getPackageName(), 0);

            return p.versionCode;
        } catch (final PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    public static void registerDeviceInBackground() {
        AppUtils.executeAsyncTask(new RegisterDeviceTask());
    }

    /**
     * Returns the Boolean result of registerDeviceWithServer. Any exception thrown here leaves it
     * false.
     */
    private static final class RegisterDeviceTask extends AsyncTask<Object, Object, Object> {

        @Override
        protected Object doInBackground(Object... params) {
            //register push with server
            boolean registered = false;
            try {

                registered = registerDeviceWithServer();

                // Runs whether or not the server registration succeeded.
                if (PrefsRegistry.getConfig().getResBoolean(R.bool.GP_ENABLE_V3_USER_ACCOUNT)) {
                    registerPushDevice();
                }

            } catch (Exception e) {
                StringBuilder builder = new StringBuilder("GCM did not register: ");
                builder.append(e.getMessage());
            }
            return registered;
        }
    }

    /**
     * Posts tags, enabled state, token, udid, service and app id as JSON. It returns true only on
     * HTTP 200, which clears the pending flag, while any other status sets the flag so register()
     * retries. A JSON, charset or network exception returns false without touching the flag.
     */
    static boolean registerDeviceWithServer() {

        //Build Our JSON object for our POST
        JSONArray tags = TagModel.getRegisteredNames();
        JSONObject jsonObject = new JSONObject();

        try {

            jsonObject.put("Tags", tags);
            jsonObject.put("Enabled", PrefsRegistry.getConfig().isPushEnabled());
            // Sends whatever getRegistrationToken returns, which may be "".
            jsonObject.put("DeviceToken", getRegistrationToken());
            jsonObject.put("Udid", PrefsRegistry.getConfig().getUdid());
            jsonObject.put("Service", "gcm");
            jsonObject.put("AppId", PrefsRegistry.getConfig().getResInteger(R.integer.GP_APP_ID));

        } catch(JSONException e) {
            //TODO: Better Exception Handling
            return false;
        }

        //Build our POST post and execute
        String newDeviceUrl = PrefsRegistry.getConfig().getServerUrl() + "/api/Fest.svc/registrationDevice";
        HttpClient client = new DefaultHttpClient(AppUtils.getHttpParams());
        HttpPost httpPost = new HttpPost(newDeviceUrl);
        // The body is JSON sent with a text/plain content type.
        httpPost.addHeader("Content-Type", "text/plain");

        try {
            String jsonStr = jsonObject.toString();
            httpPost.setEntity(new StringEntity(jsonStr, "UTF-8"));
        } catch (UnsupportedCharsetException e) {
            //TODO: Better Exception Handling
            return false;
        }

        try{

            HttpResponse response = client.execute(httpPost);

            if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                PrefsRegistry.getAccountPrefs().setDevicePending(false);
                return true;
            } else {
                PrefsRegistry.getAccountPrefs().setDevicePending(true);
                return false;
            }

        } catch(IOException e) {
            //TODO: Better Exception Handling
            return false;
        } catch(Exception e) {
            //TODO: Better Exception Handling
            return false;
        }
    }

    /**
     * Fetches the server's tags, marks the ones this device is registered to and stores them.
     */
    public final static class TagSyncTask extends AsyncTask<Object, Object, Object> {

        /**
         * Stored but not read by this task's code.
         */
        private Context context;
        /**
         * Called unconditionally in onPostExecute, so it has to be non-null.
         */
        private TagsCallback listener;

        public TagSyncTask(Context context, TagsCallback listener){
            this.context = context;
            this.listener = listener;
        }

        /**
         * Stops without changing stored tags when fetchRegisteredTags returns null, which happens
         * only on a network error. Stored tags are also kept when the merged list is empty.
         * Otherwise every TagModel is deleted and the merged list is saved with tagId set to its
         * index, 0 to n-1.
         */
        @Override
        protected Object doInBackground(final Object... args) {

            JSONArray tagArr = PushRegistration.TagSyncTask.fetchTagsFromServer();
            JSONArray registeredArr = PushRegistration.TagSyncTask.fetchRegisteredTags();
            if (registeredArr == null) {
                return null;
            }

            ArrayList<TagModel> tags = mergeTags(tagArr, registeredArr);

            if (tags.size() > 0) {
                TagModel.deleteAll();
                for (int i = 0; i < tags.size(); i++) {
                    TagModel tag = tags.get(i);
                    tag.tagId = i;
                    tag.save();
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(final Object result) {
            super.onPostExecute(result);

            listener.onFinished();
        }

        /**
         * Private Helper Methods
         */

        private static JSONArray fetchTagsFromServer() {

            //Build Our GET Request;
            int appId = PrefsRegistry.getConfig().getResInteger(R.integer.GP_APP_ID);
            // For example, app id 7 gives serverUrl + "/api/Fest.svc/7/tags".
            String apiCall =  PrefsRegistry.getConfig().getServerUrl() + "/api/Fest.svc/" + appId +"/tags";

            // The locale query is appended only when the package is localized and localized push
            // tags are enabled.
            if(PrefsRegistry.getAccountPrefs().isLocalizedPackage() && PrefsRegistry.getAccountPrefs().getResBoolean(R.bool.AP_SHOULD_USE_LOCALIZED_PUSH_TAGS)) {
                apiCall += LocaleUtils.getLocaleQuery();
            }

            HttpGet httpGet = new HttpGet(apiCall);
            // Unlike the POST calls in this class, this client is built without
            // AppUtils.getHttpParams().
            HttpClient client = new DefaultHttpClient();

            //Prepare Our TagArray
            JSONArray jsonArray = new JSONArray();

            try {

                //Fetch our response back from the server
                HttpResponse response = client.execute(httpGet);

                // A non-200 status, an IO error or a JSON error leaves the empty array in place.
                if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

                    String jsonStr = AppUtils.readText(response.getEntity().getContent());
                    JSONObject jsonObject = new JSONObject(jsonStr);

                    jsonArray = jsonObject.getJSONArray("tags");
                }

            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return jsonArray;
        }

        /**
         * Returns the device's registered tag names, or an empty array when there is no token, the
         * status is not 200, or parsing fails. It returns null only on an IOException, which tells
         * doInBackground to abort.
         */
        private static JSONArray fetchRegisteredTags() {

            String apiCall =  PrefsRegistry.getConfig().getServerUrl() +  "/api/Fest.svc/getregistrationtags";
            JSONObject jsonObject = new JSONObject();

            //Prepare Our TagArray
            JSONArray jsonArray = new JSONArray();

            String registrationId = PushRegistration.getRegistrationToken();
            if(registrationId.isEmpty()) {
                return jsonArray;
            }

            try {
                jsonObject.put("DeviceToken", PushRegistration.getRegistrationToken());
                jsonObject.put("Service", "gcm");
                jsonObject.put("AppId", PrefsRegistry.getConfig().getResInteger(R.integer.GP_APP_ID));
            } catch (JSONException e) { }

            HttpClient client = new DefaultHttpClient(AppUtils.getHttpParams());
            HttpPost httpPost = new HttpPost(apiCall);
            httpPost.addHeader("Content-Type", "text/plain");

            try {
                String jsonStr = jsonObject.toString();
                httpPost.setEntity(new StringEntity(jsonStr, "UTF-8"));
            } catch (UnsupportedCharsetException e) {
                e.printStackTrace();
            }

            try {
                HttpResponse response = client.execute(httpPost);

                if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

                    String jsonStr = AppUtils.readText(response.getEntity().getContent());
                    JSONObject jsonResponse = new JSONObject(jsonStr);
                    jsonArray = jsonResponse.getJSONArray("tags");

                    // Besides fetching the tags, this call updates the same device-pending flag
                    // that register() checks.
                    PrefsRegistry.getAccountPrefs().setDevicePending(false);
                } else {
                    PrefsRegistry.getAccountPrefs().setDevicePending(true);
                }
            } catch(IOException e) {
                return null;
            } catch (Exception e) {
            }

            return jsonArray;
        }

        /**
         * Builds one TagModel per server tag in server order and marks it registered when its
         * exact string is in the registered list. Registered names the server no longer lists are
         * dropped. For example, server ["a","b"] and registered ["b","c"] give a=false and b=true.
         * A JSONException ends the loop but keeps the tags merged so far.
         */
        private static ArrayList<TagModel> mergeTags(JSONArray tags, JSONArray registeredTags) {

            ArrayList<String> registered = toStringList(registeredTags);
            ArrayList<TagModel> mergedTags = new ArrayList<>();

            try {
                for(int i = 0; i < tags.length(); i++ ) {
                    String serverTag = tags.getString(i);
                    boolean isRegistered = registered.contains(serverTag);
                    mergedTags.add(new TagModel(serverTag, isRegistered));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return mergedTags;
        }

        /**
         * Stops at the first element that getString cannot read and returns the strings collected
         * before it.
         */
        private static ArrayList<String> toStringList(JSONArray jsonArray) {

            ArrayList<String> strings = new ArrayList<>();

            try {
                for(int i = 0; i < jsonArray.length(); i++ ) {
                    String value = jsonArray.getString(i);
                    strings.add(value);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return strings;
        }
    }

    /**
     * Registers this device's push token with the user account, if an upload key is stored.
     */
    public static void registerPushDevice() {

        // A null upload key means no request is sent and the failure flag is left as it was.
        String uploadKey = PrefsRegistry.getAppPrefs().loadUploadKey();

        if(uploadKey != null) {

            // Reads the raw stored id, so the app-version check in getRegistrationToken does not
            // apply here.
            String registrationId = PrefsRegistry.getLoginPrefs().getRegistrationId();

            JSONObject jsonObject = new JSONObject();
            try {

                // The body has the shape
                // {"push_device":{"token":id,"enabled":true,"platform":"Android"}}.
                JSONObject push_device = new JSONObject();
                push_device.put("token", registrationId);
                push_device.put("enabled", true);
                push_device.put("platform", "Android");

                jsonObject.put("push_device", push_device);

            } catch (Exception e ) {
                e.printStackTrace();
            }

            // The outcome is kept in the config's push-registration-failed flag.
            ServerApi.SuccessErrorCallback errorCallback = new ServerApi.SuccessErrorCallback(){

                @Override
                public void onSuccess() {
                    PrefsRegistry.getConfig().setPushRegistrationFailed(false);
                }

                @Override
                public void onError() {
                    PrefsRegistry.getConfig().setPushRegistrationFailed(true);
                    Log.e("GCM Push", "Push Device failed to create.");
                }
            };

            ServerApi.registerPushDevice(AppContext.context, jsonObject, errorCallback);
        }
    }

    /**
     * Sends the same POST as RegisterDeviceTask but discards the result and never calls
     * registerPushDevice.
     */
    public static final class DeviceRegistrationTask extends AsyncTask<Object, Object, Object> {

        @Override
        protected Object doInBackground(Object... params) {
            registerDeviceWithServer();
            return null;
        }
    }
}
