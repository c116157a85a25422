/*
 * Downloads images over HTTP, scales them to a requested size and keeps them as PNG files in the
 * app cache directory, named after their URL. downloadScaledImage first checks the set of known
 * cache paths. On a miss it streams the response into a per-thread temp file, decodes it, scales
 * it to the exact target size and writes the result under the URL-derived name. The path set is
 * seeded from the directory at construction and guarded by synchronizing on itself, since
 * downloads run on background threads.
 */
package com.bridania.master.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class ImageCache {

    private static final String TAG = ImageCache.class.getSimpleName();

    private final String contextName;
    private ExecutorService executor;

    private final WeakReference<Object> contextRef;
    private final WeakReference<Object> callbackRef;
    private final Handler handler;
    private final Set<String> pendingUrls = new HashSet<String>();
    private final File cacheDir;
    /**
     * Absolute paths of files known to be in the cache; every read and write of this set
     * synchronizes on it.
     */
    private final Set<String> cachedFilePaths = new HashSet<String>();
    
    public ImageCache(Context context) {
        contextName = context.getClass().getSimpleName();
        // Ten worker threads, named after the context's class with a running number appended.
        this.executor = Executors.newFixedThreadPool(10, new NamedThreadFactory(contextName));
        contextRef = new WeakReference<Object>(null);
        callbackRef = new WeakReference<Object>(null);
        handler = null;
        
        cacheDir = context.getCacheDir();
        // Seeds the set with files already on disk, so images cached by an earlier run count as
        // hits.
        for (File file : cacheDir.listFiles()) {
            cachedFilePaths.add(file.getAbsolutePath());
        }
    }

    /**
     * Returns the response body only for status 200; any other status or any exception gives null,
     * so callers only need a null check. A timeout of 0 means connect and read wait without limit.
     */
    public static InputStream openUrlStream(final String url) {
        InputStream inputStream = null;
        HttpURLConnection urlConnection = null;
        try {
            URL catUrl = new URL(url);
            urlConnection = (HttpURLConnection) catUrl.openConnection();
            urlConnection.setConnectTimeout(0);
            urlConnection.setReadTimeout(0);
            inputStream = urlConnection.getInputStream();
            if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                inputStream = null;
                new StringBuilder()
                    .append("Download did not yield status ").append(HttpURLConnection.HTTP_OK)
                    .append(". Status: ").append(urlConnection.getResponseMessage())
                    .toString();
            }
        } catch (Exception e) {
            inputStream = null;
        }
        return inputStream;
    }
    
    /**
     * Answers from the in-memory path set alone, without touching the disk.
     */
    public final boolean isCached(String url) {
        boolean retVal = false;
        synchronized (cachedFilePaths) {
            if (cachedFilePaths.contains(cacheFileFor(url).getAbsolutePath())) {
                retVal = true;
            }
        }
        return retVal;
    }

    /**
     * Called in the background thread!
     * @param urlString The URL of the image to be downloaded
     * @param dstWidth The target width (used for sampling decisions).
     * @param dstHeight The target height (used for sampling decisions).
     * @return the cached image file, or null if the download failed.
     */
    public final File downloadScaledImage(String urlString,
                                                          int dstWidth, int dstHeight) {
        File tempFile;
        synchronized (cachedFilePaths) {
            if (cachedFilePaths.contains(cacheFileFor(urlString).getAbsolutePath())) {
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(cacheFileFor(urlString).getAbsolutePath(), opts);
                return cacheFileFor(urlString);
            }
        }

        File retVal = null;
        InputStream inputStream = openUrlStream(urlString);
        // If the download can't be opened, nothing is written and the method returns null.
        if (inputStream != null) {
            // Each download thread uses its own temp file name, and the finally block deletes it,
            // so concurrent downloads never share that path.
            tempFile = new File(cacheDir, "_temp_file__" + Thread.currentThread().getId());
            
            try {
                /*
                 * Download byte stream to file.
                 */
                System.gc();
                FileOutputStream fos = new FileOutputStream(tempFile);
                final int READSIZE = 1024;
                byte[] buffer = new byte[READSIZE];
                int numRead = -1;
                while ((numRead = inputStream.read(buffer)) != -1) {
                    fos.write(buffer, 0, numRead);
                }
                AppUtils.closeQuietly(fos);
                
                BitmapFactory.Options opts;

                opts = new BitmapFactory.Options();
                opts.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(tempFile.getAbsolutePath(), opts);
                int widthSample = opts.outWidth / dstWidth;
                int heightSample = opts.outHeight / dstHeight;
                int sampleFactor = Math.max(1, Math.min(widthSample, heightSample));
                sampleFactor = AppUtils.nextPowerOfTwo(sampleFactor);
                
                // Second pass decodes the full pixels of the temp file, reusing the options object
                // from the bounds-only pass.
                opts.inJustDecodeBounds = false;
                opts.inPurgeable = true;
                opts.inInputShareable = true;
                Bitmap sampledBitmap = BitmapFactory.decodeFile(tempFile.getAbsolutePath(), opts);
                // A file that isn't a decodable image ends here with null; the finally block still
                // closes the stream and deletes the temp file.
                if (sampledBitmap == null) {
                    return null;
                }
                // Scales to exactly dstWidth by dstHeight with filtering, regardless of the source
                // aspect ratio.
                Bitmap scaledBitmap = Bitmap.createScaledBitmap(sampledBitmap, dstWidth, dstHeight, true);

                // The PNG is fully written and closed before its path is added to the set, so
                // isCached turns true only for a complete file.
                File cacheFile = cacheFileFor(urlString);
                FileOutputStream cacheFileOS = new FileOutputStream(cacheFile);
                scaledBitmap.compress(Bitmap.CompressFormat.PNG, 100, cacheFileOS);
                AppUtils.closeQuietly(cacheFileOS);
                
                // Both bitmaps are recycled once the PNG is on disk; callers get the file, not
                // pixels.
                sampledBitmap.recycle();
                scaledBitmap.recycle();
                System.gc();

                synchronized (cachedFilePaths) {
                    retVal = cacheFile;
                    cachedFilePaths.add(retVal.getAbsolutePath());
                }

            } catch (IOException ioe) {
                // I/O errors while copying or writing are logged and leave retVal null.
                Log.e(TAG, "downloadBlockScaleImage() IOException", ioe);
            } finally {
                // Runs on every exit from the try, including the early null return, so the
                // connection stream is always closed and the temp file removed.
                AppUtils.closeQuietly(inputStream);
                tempFile.delete();
            }
        }
        return retVal;
    }
    
    private File cacheFileFor(String url) {
        return new File(cacheDir, url.replace('/', '_'));
    }
    
    private static final class NamedThreadFactory implements ThreadFactory {
        
        private final AtomicInteger counter = new AtomicInteger(0);
        private final String namePrefix;

        public NamedThreadFactory(String name) {
            namePrefix = name;
        }

        @Override
        public final Thread newThread(Runnable r) {
            // The counter is incremented before use, so the first thread gets suffix 1.
            final int cnt = counter.incrementAndGet();
            return new Thread(r, namePrefix + "-" + cnt);
        }
    }
}
