package com.bridania.master.util;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.View;

import com.bridania.master.ActivityLauncher;
import com.bridania.master.R;
import com.bridania.master.config.PrefsRegistry;
import com.bridania.master.model.MapPinItem;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Shared helpers: network state and downloads, cache files, parsing, formatting and the launch
 * extras that the splash screens hand on.
 */
public final class AppUtils {

    private static final int TIMEOUT_MS = 30 * 1000;

    private AppUtils() {
    }

    /////////////////////////////////////// NETWORK ///////////////////////////////////////

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    /**
     * Runs the task on the shared thread pool, so tasks run in parallel rather than one by one.
     */
    @SafeVarargs
    public static <P> void executeAsyncTask(AsyncTask<P, ?, ?> task, P... params) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }

    /** Connection and socket timeouts for the Apache clients. */
    public static HttpParams getHttpParams() {
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, TIMEOUT_MS);
        HttpConnectionParams.setSoTimeout(params, TIMEOUT_MS);
        return params;
    }

    /**
     * GETs the url; returns the body stream, or null on any failure or a status other than 200.
     * The caller closes the stream.
     */
    public static InputStream downloadStream(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                connection.disconnect();
                return null;
            }
            return connection.getInputStream();
        } catch (IOException e) {
            return null;
        }
    }

    /** GETs the url as text; null on any failure. */
    public static String downloadString(String url) {
        InputStream stream = downloadStream(url);
        return stream == null ? null : readText(stream);
    }

    /** Opens the url for reading; null on any failure. */
    public static InputStream openConnectionStream(String url) {
        return downloadStream(url);
    }

    /** Reads the whole stream and closes it; null when reading fails. */
    public static byte[] readBytes(InputStream stream) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = stream.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        } finally {
            closeQuietly(stream);
        }
    }

    public static Bitmap decodeBitmap(byte[] data) {
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    /** Decodes the stream and closes it. */
    public static Bitmap decodeBitmapStream(InputStream stream) {
        try {
            return BitmapFactory.decodeStream(stream);
        } finally {
            closeQuietly(stream);
        }
    }

    public static Bitmap.Config getBitmapConfig() {
        return Bitmap.Config.ARGB_8888;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static BitmapFactory.Options getBitmapOptions() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = getBitmapConfig();
        return options;
    }

    public static boolean isPreHoneycomb() {
        return android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB;
    }

    /** Saves the bitmap as a JPEG under Pictures/FestApp and returns its path, or null when it cannot be written. */
    public static String saveBitmapToGallery(Context context, Bitmap bitmap) {
        java.io.File dir = new java.io.File(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES), "FestApp");
        java.io.File file = new java.io.File(dir, "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date()) + ".jpg");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        } catch (IOException e) {
            return null;
        }
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        return file.getPath();
    }

    /** Unzips the stream when it starts with the gzip magic bytes; null stays null. */
    public static InputStream maybeGunzip(InputStream stream) throws IOException {
        if (stream == null) {
            return null;
        }
        BufferedInputStream buffered = new BufferedInputStream(stream);
        buffered.mark(2);
        int first = buffered.read();
        int second = buffered.read();
        buffered.reset();
        if (first == 0x1f && second == 0x8b) {
            return new GZIPInputStream(buffered);
        }
        return buffered;
    }

    /** Reads the whole stream as UTF-8 and closes it; null when reading fails. */
    public static String readText(InputStream stream) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = stream.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        } finally {
            closeQuietly(stream);
        }
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    ///////////////////////////////////// CACHE FILES /////////////////////////////////////

    /** Text of the named file in the app's files directory, or null when it is missing. */
    public static String readCacheFile(Context context, String name) {
        try {
            return readText(context.openFileInput(name));
        } catch (IOException e) {
            return null;
        }
    }

    /** Writes the text (null as empty) to the named file in the app's files directory. */
    public static boolean writeCacheFile(Context context, String name, String data) {
        FileOutputStream out = null;
        try {
            out = context.openFileOutput(name, Context.MODE_PRIVATE);
            out.write((data == null ? "" : data).getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            closeQuietly(out);
        }
    }

    /////////////////////////////////////// PARSING ///////////////////////////////////////

    /** Parses a comma list such as "1, 2,3"; null or empty gives an empty array. */
    public static int[] parseIntArray(String list) {
        long[] values = parseLongArray(list);
        int[] result = new int[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = (int) values[i];
        }
        return result;
    }

    /** Parses a comma list such as "1, 2,3"; null or empty gives an empty array. */
    public static long[] parseLongArray(String list) {
        List<Long> values = new ArrayList<>();
        if (list != null) {
            for (String item : list.split(",")) {
                if (!item.trim().isEmpty()) {
                    values.add(Long.parseLong(item.trim()));
                }
            }
        }
        long[] result = new long[values.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = values.get(i);
        }
        return result;
    }

    /** parseLongArray as a list. */
    public static List<Long> parseLongList(String list) {
        List<Long> result = new ArrayList<>();
        for (long value : parseLongArray(list)) {
            result.add(value);
        }
        return result;
    }

    /** The map pin items with these ids, in order; ids that do not load are left out. */
    public static List<MapPinItem> loadMapPinItems(List<Long> ids) {
        List<MapPinItem> items = new ArrayList<>();
        for (Long id : ids) {
            try {
                items.add((MapPinItem) ModelCore.getInstance().getModel(Model.ModelType.MAP_PIN_ITEM, id, true));
            } catch (Exception e) {
                Log.e("AppUtils", "No map pin item " + id, e);
            }
        }
        return items;
    }

    public static boolean isValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /** Characters outside ASCII as numeric HTML entities (e.g. "é" as "&#233;"), for HTML loaded into a WebView. */
    public static String toHtmlEntities(String text) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c > 127) {
                builder.append("&#").append((int) c).append(';');
            } else {
                builder.append(c);
            }
        }
        return builder.toString();
    }

    public static String joinWithCommas(List<String> items) {
        return TextUtils.join(",", items);
    }

    /**
     * Milliseconds of an ISO 8601 time such as "2017-06-01T18:30:00.000Z" or
     * "2017-06-01T18:30:00+02:00".
     */
    public static long parseIsoDate(String date) {
        // "Z" and "+hh:mm" become "+0000" and "+hhmm", which SimpleDateFormat's Z reads
        String normalized = date.trim().replaceAll("Z$", "+0000").replaceAll("([+-]\\d\\d):(\\d\\d)$", "$1$2");
        String pattern = normalized.contains(".") ? "yyyy-MM-dd'T'HH:mm:ss.SSSZ" : "yyyy-MM-dd'T'HH:mm:ssZ";
        try {
            return new SimpleDateFormat(pattern, Locale.US).parse(normalized).getTime();
        } catch (ParseException e) {
            throw new IllegalArgumentException("Not an ISO 8601 date: " + date, e);
        }
    }

    /** The first column of every row as a long; closes the cursor. */
    public static ArrayList<Long> readIdsFromCursor(Cursor cursor) {
        ArrayList<Long> ids = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                ids.add(cursor.getLong(0));
            }
        } finally {
            cursor.close();
        }
        return ids;
    }

    /** The smallest power of two not below value, e.g. 3 gives 4 and 4 gives 4. */
    public static int nextPowerOfTwo(int value) {
        int power = 1;
        while (power < value) {
            power <<= 1;
        }
        return power;
    }

    ////////////////////////////////////// FORMATTING //////////////////////////////////////

    /** A time in seconds as e.g. "June 5, 2017". */
    public static String formatLongDate(long seconds) {
        return new SimpleDateFormat("MMMM d, yyyy", Locale.getDefault()).format(new Date(seconds * 1000));
    }

    /** A time in seconds as e.g. "6/5/17". */
    public static String formatShortDate(long seconds) {
        return new SimpleDateFormat("M/d/yy", Locale.getDefault()).format(new Date(seconds * 1000));
    }

    /** A time in seconds as e.g. "Jun 5, 2017 6:30 PM". */
    public static String formatTimeAndDate(long seconds) {
        return new SimpleDateFormat("MMM d, yyyy h:mm a", Locale.getDefault()).format(new Date(seconds * 1000));
    }

    /** A time in seconds as its weekday, e.g. "Saturday". */
    public static String formatWeekdayFull(long seconds) {
        return new SimpleDateFormat("EEEE", Locale.getDefault()).format(new Date(seconds * 1000));
    }

    /** A time in seconds as e.g. "June 5". */
    public static String formatMonthDay(long seconds) {
        return new SimpleDateFormat("MMMM d", Locale.getDefault()).format(new Date(seconds * 1000));
    }

    /** A time in seconds as its year, e.g. "2017". */
    public static String formatYear(long seconds) {
        return new SimpleDateFormat("yyyy", Locale.getDefault()).format(new Date(seconds * 1000));
    }

    /** A time in seconds in the given date pattern. */
    public static String formatDate(long seconds, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(seconds * 1000));
    }

    /** A time in seconds as the locale's medium date, e.g. "Jun 5, 2017". */
    public static String formatDateLocalized(long seconds) {
        return java.text.DateFormat.getDateInstance(java.text.DateFormat.MEDIUM, Locale.getDefault()).format(new Date(seconds * 1000));
    }

    /** A time in seconds as e.g. "6/5". */
    public static String formatDateSlashed(long seconds) {
        return formatDate(seconds, "M/d");
    }

    /** A time in seconds as its hour, e.g. "18:00" or "6 PM". */
    public static String formatHour24(long seconds) {
        return formatDate(seconds, "HH:00");
    }

    public static String formatHourAmPm(long seconds) {
        return formatDate(seconds, "h a");
    }

    /** A time in seconds as e.g. "18:30", "6:30 PM" or "6:30PM". */
    public static String formatTime24h(long seconds) {
        return formatDate(seconds, "HH:mm");
    }

    public static String formatTimeAmPm(long seconds) {
        return formatDate(seconds, "h:mm a");
    }

    public static String formatTimeAmPmCompact(long seconds) {
        return formatDate(seconds, "h:mma");
    }

    /** A time in seconds as its short weekday, e.g. "Sat". */
    public static String formatWeekdayShort(long seconds) {
        return formatDate(seconds, "EEE");
    }

    /** The weekday of a time in seconds as it is at the festival. */
    public static String formatWeekdayFullFestivalZone(long seconds) {
        SimpleDateFormat format = new SimpleDateFormat("EEEE", Locale.getDefault());
        format.setTimeZone(TimeUtils.FESTIVAL_TIME_ZONE);
        return format.format(new Date(seconds * 1000));
    }

    /** The festival time left until a time in seconds, e.g. "1h 20m" or "20m"; null once it has passed. */
    public static String formatTimeUntil(long seconds) {
        long left = seconds - TimeUtils.getFestivalTime();
        if (left < 0) {
            return null;
        }
        long hours = left / 3600;
        long minutes = left % 3600 / 60;
        return hours > 0 ? hours + "h " + minutes + "m" : minutes + "m";
    }

    /** The ids joined with commas, e.g. "1,3". */
    public static String joinIds(List<Long> ids) {
        StringBuilder builder = new StringBuilder();
        for (Long id : ids) {
            if (builder.length() > 0) {
                builder.append(',');
            }
            builder.append(id);
        }
        return builder.toString();
    }

    /** The events with these ids, in order; ids that do not load are left out. */
    public static List<com.bridania.master.model.Event> loadEvents(List<Long> ids, boolean useCache) {
        List<com.bridania.master.model.Event> events = new ArrayList<>();
        for (Long id : ids) {
            try {
                events.add((com.bridania.master.model.Event) ModelCore.getInstance().getModel(Model.ModelType.EVENT, id, useCache));
            } catch (Exception e) {
                Log.e("AppUtils", "No event " + id, e);
            }
        }
        return events;
    }

    /** The partners with these ids, in order; ids that do not load are left out. */
    public static List<com.bridania.master.model.Partner> loadPartners(List<Long> ids) {
        List<com.bridania.master.model.Partner> partners = new ArrayList<>();
        for (Long id : ids) {
            try {
                partners.add((com.bridania.master.model.Partner) ModelCore.getInstance().getModel(Model.ModelType.PARTNERS, id, true));
            } catch (Exception e) {
                Log.e("AppUtils", "No partner " + id, e);
            }
        }
        return partners;
    }

    /** Shows the image at a URL in an image view; the view is left as it is when the image does not load. */
    public static final class UrlImageTask extends AsyncTask<String, Void, Bitmap> {
        private final android.widget.ImageView imageView;

        public UrlImageTask(android.widget.ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        protected Bitmap doInBackground(String... urls) {
            InputStream stream = urls.length == 0 || TextUtils.isEmpty(urls[0]) ? null : openConnectionStream(urls[0]);
            return stream == null ? null : decodeBitmapStream(stream);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }

    /** A dialog with a title, a message and an OK button. */
    public static void showPushDialog(Context context, String title, String message) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(message).setPositiveButton(R.string.general_ok, null).show();
    }

    /** Looks the name up in the app store, or in its web pages when no store app is there. */
    public static void openMusicStore(Context context, String name) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=" + Uri.encode(name)));
        if (context.getPackageManager().resolveActivity(intent, 0) == null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/search?q=" + Uri.encode(name)));
        }
        context.startActivity(intent);
    }

    /** Shows an image, loading it from the app's files under cacheKey or else from its URL (then kept there). */
    public static final class CachedImageTask extends AsyncTask<Void, Void, Bitmap> {
        private final String url;
        private final String cacheKey;
        private final android.widget.ImageView imageView;

        public CachedImageTask(String url, String cacheKey, android.widget.ImageView imageView) {
            this.url = url;
            this.cacheKey = cacheKey;
            this.imageView = imageView;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            Bitmap bitmap = BitmapFileStore.loadBitmap(AppContext.context, cacheKey);
            InputStream stream = bitmap == null ? openConnectionStream(url) : null;
            if (stream != null) {
                bitmap = decodeBitmapStream(stream);
                if (bitmap != null) {
                    BitmapFileStore.saveBitmap(AppContext.context, cacheKey, bitmap);
                }
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }

    /////////////////////////////////////// PRESENCE ///////////////////////////////////////

    /** The presence service endpoint from the package settings. */
    public static String getApiBaseUrl() {
        return PrefsRegistry.getAccountPrefs().getPresenceUrl();
    }

    /** The presence expo id from the package settings. */
    public static long getSyncInterval() {
        return PrefsRegistry.getAccountPrefs().getPresenceExpoId();
    }

    /** The presence API token from the package settings. */
    public static String getAuthHeader() {
        return PrefsRegistry.getAccountPrefs().getPresenceToken();
    }

    //////////////////////////////////////// DEVICE ////////////////////////////////////////

    public static boolean isBluetoothEnabled() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    public static boolean isLocationEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager != null && (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    /** Starts the installed app of that package, else opens its store page. */
    public static void openApp(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        }
        context.startActivity(intent);
    }

    /** Opens a music app's search for the song. */
    public static void openMusicSearch(Context context, String artist, String song) {
        Intent intent = new Intent(android.provider.MediaStore.INTENT_ACTION_MEDIA_SEARCH);
        intent.putExtra(android.provider.MediaStore.EXTRA_MEDIA_ARTIST, artist);
        intent.putExtra(android.provider.MediaStore.EXTRA_MEDIA_TITLE, song);
        intent.putExtra(android.app.SearchManager.QUERY, artist + " " + song);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    ////////////////////////////////////// LAUNCH EXTRAS //////////////////////////////////////

    /** Shows the push message handed on by the splash screens once, then drops it. */
    public static void handleNotificationIntent(Intent intent, Activity activity) {
        String message = intent.getStringExtra("NOTIFICATION_MSG");
        if (message != null && !message.isEmpty()) {
            intent.removeExtra("NOTIFICATION_MSG");
            new AlertDialog.Builder(activity)
                    .setMessage(message)
                    .setPositiveButton(R.string.general_ok, null)
                    .show();
        }
    }

    /**
     * Opens the screen a deep link asked for (SPEACIAL_LAUNCH names the kind, SPEACIAL_LAUNCH_DATA
     * holds the id), once, then drops the extras.
     */
    public static void handleSpecialLaunch(Intent intent, Activity activity) {
        String launch = intent.getStringExtra("SPEACIAL_LAUNCH");
        String data = intent.getStringExtra("SPEACIAL_LAUNCH_DATA");
        if (launch == null || data == null) {
            return;
        }
        intent.removeExtra("SPEACIAL_LAUNCH");
        intent.removeExtra("SPEACIAL_LAUNCH_DATA");

        Intent target = new Intent();
        Class<?> targetClass = null;
        try {
            if ("SPECIAL_LAUNCH_ARTIST".equals(launch)) {
                target.putExtra("OPEN_ARTIST_BY_ID", Long.parseLong(data));
                targetClass = ActivityLauncher.getArtistDetailActivity(activity);
            } else if ("SPECIAL_LAUNCH_STAGE".equals(launch)) {
                target.putExtra("StageId", Long.parseLong(data));
                targetClass = ActivityLauncher.getStageActivity(activity);
            } else if ("SPECIAL_LAUNCH_MAP".equals(launch)) {
                target.putExtra("show_location", true);
                target.putExtra("ModelType", "POI");
                target.putExtra("ModelId", Long.parseLong(data));
                targetClass = ReflectionUtils.loadClass(activity,
                        activity.getString(R.string.launch_map_tab_activity));
            } else if ("SPEACIAL_LAUNCH_EVENTBRITE".equals(launch)) {
                target.putExtra("pin", data);
                targetClass = ReflectionUtils.loadClass(activity, ReflectionUtils.ActivityClass.EvertbriteActivity);
            }
        } catch (NumberFormatException e) {
            targetClass = null;
        }
        if (targetClass != null) {
            activity.startActivity(target.setClass(activity, targetClass));
        }
    }

    ///////////////////////////////////////// VIEWS /////////////////////////////////////////

    public static void setViewBackground(View view, Drawable drawable) {
        view.setBackground(drawable);
    }

    /** A background of pressedColor while pressed and of color otherwise. */
    public static StateListDrawable createPressedStateDrawable(int pressedColor, int color) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[] {android.R.attr.state_pressed}, new ColorDrawable(pressedColor));
        drawable.addState(new int[] {}, new ColorDrawable(color));
        return drawable;
    }

    public static void showNoNetworkDialog(Activity activity) {
        new AlertDialog.Builder(activity)
                .setMessage(R.string.toast_nointernet)
                .setPositiveButton(R.string.general_ok, null)
                .show();
    }
}
