/*
 * Fetches images to disk and decodes them off the main thread. A lazily made singleton owns a
 * two-thread pool and a main-thread Handler, both set up by init, which every public call runs
 * first. preload only fills the disk copy, while loadImage also decodes it and posts the bitmap
 * back. Both go through download, which treats an existing file as done and writes through a
 * ".part" file so the final name only ever holds a whole image.
 */
package com.brineria.xgnyydc.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads images into a directory under a given file name and hands back the decoded bitmap on
 * the main thread. A file already saved is not fetched again.
 */
public class ImageLoader {

    public interface ImageCallback {
        /** imageMode: 0 when read from the saved file, 1 when freshly downloaded. */
        void onImageLoaded(Bitmap bitmap, int imageMode);
    }

    /**
     * Created on first getInstance under the class lock, then shared by the whole app.
     */
    private static ImageLoader instance;

    /**
     * At most two downloads or decodes run at once; further requests wait in the pool's queue.
     */
    private ExecutorService executor;
    private Handler mainHandler;

    public static synchronized ImageLoader getInstance() {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    /** Sets up the worker threads; later calls do nothing. */
    public synchronized void init() {
        // Synchronized, so concurrent first calls still create just one pool and one Handler.
        if (executor == null) {
            executor = Executors.newFixedThreadPool(2);
            mainHandler = new Handler(Looper.getMainLooper());
        }
    }

    /** Saves the image at url as dir + fileName, unless that file exists. */
    public void preload(final String url, final String dir, final String fileName) {
        init();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // The outcome is ignored; a failed preload simply leaves no file.
                download(url, new File(dir + fileName));
            }
        });
    }

    /** Loads dir + fileName, downloading it from url first if needed; no callback on failure. */
    public void loadImage(final String url, final String dir, final String fileName,
                          final ImageCallback callback) {
        init();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                File file = new File(dir + fileName);
                // The mode is fixed before downloading, so a file already on disk reports 0 and a
                // fresh fetch reports 1.
                final int mode = file.isFile() ? 0 : 1;
                // On a failed download the caller hears nothing, not even a null bitmap.
                if (!download(url, file)) {
                    return;
                }
                // Decoding happens on the worker thread; a file that is not an image decodes to
                // null and no callback runs.
                final Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                if (bitmap == null) {
                    return;
                }
                // The callback is posted to the main looper, so it may touch views.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onImageLoaded(bitmap, mode);
                    }
                });
            }
        });
    }

    /** True when the file exists afterwards. A failed download leaves no partial file. */
    private static boolean download(String url, File file) {
        // An existing file counts as success with no network check, so a changed image at the same
        // URL is never fetched again.
        if (file.isFile()) {
            return true;
        }
        // The bytes go to a sibling ".part" file first, so a download cut short never appears
        // under the final name.
        File part = new File(file.getPath() + ".part");
        try {
            File parent = file.getParentFile();
            // A bare file name has no parent, so no directories are made for it.
            if (parent != null) {
                parent.mkdirs();
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(20000);
            // getInputStream throws for HTTP error statuses, which the catch below turns into
            // false.
            try (InputStream in = connection.getInputStream();
                 OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            } finally {
                connection.disconnect();
            }
            // The rename publishes the whole file in one step; its result is the method's result.
            return part.renameTo(file);
        } catch (Exception e) {
            // Any failure drops the partial ".part" file.
            part.delete();
            return false;
        }
    }
}
