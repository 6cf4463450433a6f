/*
 * Copies one URL to one local file on an AsyncTask worker thread and forwards progress and the
 * outcome to a Callback. The caller passes the URL and the target path to execute. Progress
 * percentages and the final path, or null, reach the callback on the main thread through
 * AsyncTask's onProgressUpdate and onPostExecute.
 */
package com.brineria.xgnyydc.util;

import android.os.AsyncTask;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads params[0] into the file params[1], reporting the percentage done. The result is the
 * file path on success, null otherwise.
 */
public class DownloadTask extends AsyncTask<String, Integer, String> {

    /**
     * Both methods run on the main thread; onResult gets the target path or null.
     */
    public interface Callback {
        void onProgress(Integer... values);

        void onResult(String result);
    }

    private final Callback callback;

    public DownloadTask(Callback callback) {
        this.callback = callback;
    }

    @Override
    protected String doInBackground(String... params) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(params[0]).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(20000);
            // Any status other than 200, redirects included, ends the task with null before the
            // target file is opened.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) return null;
            // The length is -1 when the server sends none; the check below then skips every
            // progress report.
            long total = connection.getContentLengthLong();
            long done = 0;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(params[1])) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                    done += n;
                    // done * 100 is computed in long before dividing: 50000 of 200000 bytes gives
                    // 25.
                    if (total > 0) publishProgress((int) (done * 100 / total));
                }
            }
            return params[1];
        } catch (Exception e) {
            return null;
        } finally {
            // The connection is released on every path, success or failure.
            if (connection != null) connection.disconnect();
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        callback.onProgress(values);
    }

    @Override
    protected void onPostExecute(String result) {
        callback.onResult(result);
    }
}
