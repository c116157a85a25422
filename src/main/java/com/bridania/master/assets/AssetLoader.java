/*
 * Loads an account's text file from one of three sources: a download from the configured asset CDN
 * under the app id, a local cache file keyed by account id and file name, or a bundled asset at
 * folder/appId/fileName. loadCached uses the network when connected and writes the result to the
 * cache, and otherwise reads the cache. loadWithFallback reads only the cache. cacheAsset only
 * downloads and stores. Both load methods fall back to the bundled asset when their first source
 * gives null or empty text.
 */
package com.bridania.master.assets;

import android.content.Context;

import com.bridania.master.R;
import com.bridania.master.config.PrefsRegistry;
import com.bridania.master.util.AppUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Helper for loading cached or bundled assets at runtime.
 */
public final class AssetLoader {

    /**
     * Whatever text is returned here comes from the download or the cache, or from the bundled
     * asset when those give null or empty text.
     */
    public static String loadCached(Context ctx, String assetFolder, String fileName, int accountId) {
        // The cache key is prefixed by the account, so account 3 and file menu.json use the cache
        // entry 3_menu.json.
        String cacheKey = accountId + "_" + fileName;
        String payload;

        if (AppUtils.isNetworkConnected(ctx)) {
            // No folder is passed here, so the download URL has no folder segment, even though
            // assetFolder is used for the bundled fallback below.
            payload = fetchRemote(fileName, null);
            AppUtils.writeCacheFile(ctx, cacheKey, payload);
        } else {
            payload = AppUtils.readCacheFile(ctx, cacheKey);
        }

        if (payload == null || payload.isEmpty()) {
            payload = readAsset(ctx, assetFolder, fileName);
        }

        return payload;
    }

    public static boolean cacheAsset(Context ctx, String fileName, int accountId, String folder) {
        String cacheKey = accountId + "_" + fileName;
        boolean success = false;

        if (AppUtils.isNetworkConnected(ctx)) {
            String payload = fetchRemote(fileName, folder);
            // Only non-empty downloads are written. A failed or empty fetch leaves any existing
            // cache entry untouched and the method returns false.
            if (payload != null && !payload.isEmpty()) {
                success = AppUtils.writeCacheFile(ctx, cacheKey, payload);
            }
        }

        return success;
    }

    /**
     * Unlike loadCached, this never touches the network, even when it is connected.
     */
    public static String loadWithFallback(Context ctx, String folder, String fileName, int accountId) {
        String cacheKey = accountId + "_" + fileName;
        String payload = AppUtils.readCacheFile(ctx, cacheKey);

        if (payload == null || payload.isEmpty()) {
            payload = readAsset(ctx, folder, fileName);
        }

        return payload;
    }

    private static String fetchRemote(String fileName, String folder) {
        InputStream stream = null;

        // With a folder the URL is CDN base + app id + "/" + folder + "/" + fileName. With a null
        // or empty folder the folder segment and its slash are dropped.
        if (folder != null && !folder.isEmpty()) {
            stream = AppUtils.downloadStream(PrefsRegistry.getConfig().getResString(R.string.GP_ASSET_CDN_URL) + PrefsRegistry.getConfig().getAppId() + "/" + folder + "/" + fileName);
        } else {
            stream = AppUtils.downloadStream(PrefsRegistry.getConfig().getResString(R.string.GP_ASSET_CDN_URL) + PrefsRegistry.getConfig().getAppId() + "/" + fileName);
        }

        // A null stream makes this return null, and callers treat that the same as an empty
        // payload.
        if (stream != null) {
            return AppUtils.readText(stream);
        }

        return null;
    }

    private static String readAsset(Context ctx, String folder, String fileName) {
        String content = null;
        BufferedReader reader = null;

        try {
            reader = new BufferedReader(
                    new InputStreamReader(ctx.getAssets().open(folder + File.separator + PrefsRegistry.getConfig().getAppId() + File.separator + fileName)));

            StringBuilder sb = new StringBuilder();
            String line;
            // readLine strips line terminators and nothing re-adds them, so a file holding "a",
            // newline, "b" comes back as "ab".
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }

            try {
                content = sb.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (IOException e) {
            // A missing asset or a read error is only logged, so the method returns null.
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return content;
    }
}
