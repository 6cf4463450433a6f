/*
 * Downloads one file from a URL into a fixed file, then opens that file with the package
 * installer. The constructor fixes the target file, and setListener attaches the receiver of
 * progress and results. setDownloading starts a single DownloadTask whose callback passes on
 * progress and reports failure or success; only on success does it call install. cancel detaches
 * the listener before it stops the task, so no callback reaches the caller after it.
 */
package com.brineria.xgnyydc.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.concurrent.Executors;

/**
 * Downloads an app's APK into the app's Download folder (under the name desc) with DownloadTask,
 * reports the progress on the main thread and then hands the file to the package installer.
 */
public class UpdateAppManager {

    public interface DownloadCallback {
        void onProgress(int progress);

        void onSuccess();

        void onError(Throwable error);
    }

    private final Context context;
    private final String url;
    private final File apkFile;
    /**
     * Read at each callback rather than captured, so the null set in cancel also silences
     * callbacks that are already on their way.
     */
    private DownloadCallback listener;
    /**
     * Set once and never cleared: after the first start, setDownloading returns at once for the
     * life of this object, even after cancel or a failed download.
     */
    private DownloadTask task;

    public UpdateAppManager(Context context, String url, String desc) {
        this.context = context;
        this.url = url;
        this.apkFile = new File(context.getExternalFilesDir("Download"), desc);
    }

    public void setListener(DownloadCallback listener) {
        this.listener = listener;
    }

    /** Starts the download; downloading true (one is already under way) starts nothing. */
    public void setDownloading(boolean downloading) {
        if (downloading || task != null) {
            return;
        }
        // Creates the Download folder if it is missing, since the task writes to the absolute path
        // passed below.
        apkFile.getParentFile().mkdirs();
        task = new DownloadTask(new DownloadTask.Callback() {
            @Override
            public void onProgress(Integer... values) {
                if (listener != null) listener.onProgress(values[0]);
            }

            @Override
            public void onResult(String result) {
                // A null result is how the task reports failure; the installer is then not
                // started.
                if (result == null) {
                    if (listener != null) listener.onError(new java.io.IOException("download failed: " + url));
                    return;
                }
                if (listener != null) listener.onSuccess();
                // onSuccess runs before install, so a listener that calls cancel inside onSuccess
                // still leaves the installer to open.
                install();
            }
        });
        task.executeOnExecutor(Executors.newSingleThreadExecutor(), url, apkFile.getAbsolutePath());
    }

    /** Stops the download; no callback follows. */
    public void cancel() {
        listener = null;
        if (task != null) task.cancel(true);
    }

    private void install() {
        // The authority must match a FileProvider declared in the manifest whose paths cover the
        // Download folder, or getUriForFile throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apkFile);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK is needed when context is not an Activity; the read grant lets the installer
        // open the content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }
}
