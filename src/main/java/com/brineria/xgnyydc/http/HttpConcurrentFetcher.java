/*
 * Fetches list replies for callers that keep several requests in flight at once, and answers each
 * on the main thread through its FetchCallback. A public call gives fetch an action, and fetch
 * builds the form fields with AsyncHttpPost.field and makes sure the pool exists. A pool thread
 * then runs AsyncHttpPost.request, checks the reply and posts exactly one of onFetchComplete or
 * onFetchError to the main handler.
 */
package com.brineria.xgnyydc.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.brineria.xgnyydc.application.MyApplication;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs requests side by side on a thread pool and answers the callback on the main thread. A
 * request posts its id to {@code <base>/<action>}; the reply is read as AsyncHttpPost's
 * ({@code {"code": n, "data": [...]}}), and the callback gets the request id as its action.
 */
public class HttpConcurrentFetcher {

    public enum HttpFetcherError {
        /** No reply: the server could not be reached or answered with an HTTP error. */
        NETWORK,
        /** The server answered with a failure code or no list. */
        SERVER
    }

    public interface FetchCallback {
        void onFetchComplete(int action, String jsonString, JSONArray jsonArray, String url, byte[] imageData);

        void onFetchError(HttpFetcherError error, String url);
    }

    /**
     * Created lazily under the class lock in getInstance, so all callers share one pool.
     */
    private static HttpConcurrentFetcher instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ExecutorService executor;

    public static synchronized HttpConcurrentFetcher getInstance() {
        if (instance == null) {
            instance = new HttpConcurrentFetcher();
        }
        return instance;
    }

    /** Makes sure the thread pool is up (again, after a shutdown). */
    public synchronized void checkExecutor() {
        if (executor == null || executor.isShutdown()) {
            // Four threads, so at most four requests run at once and the rest wait in the pool's
            // queue.
            executor = Executors.newFixedThreadPool(4);
        }
    }

    /** The apps of the app list: answers action = requestId with rows of apps. */
    public void marketapp(String requestId, FetchCallback callback) {
        fetch("marketapp", requestId, callback);
    }

    private void fetch(String action, final String requestId, final FetchCallback callback) {
        Context context = MyApplication.getInstance();
        final String url = AsyncHttpPost.getBaseUrl(context) + "/" + action;
        final List<HttpParameterData> fields = new ArrayList<>();
        // Unlike AsyncHttpPost.post, no user id or session is sent, only the request id and
        // device.
        fields.add(AsyncHttpPost.field("requestid", requestId));
        fields.add(AsyncHttpPost.field("device", MyApplication.getDeviceInfo()));
        checkExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // The error kind tracks how far the request got: NETWORK until the body arrives,
                // then SERVER. A reply of {"code": 1, "data": {}} therefore ends as SERVER,
                // because data is not an array.
                HttpFetcherError error = HttpFetcherError.NETWORK;
                try {
                    final String content = AsyncHttpPost.request(url, fields).content;
                    error = HttpFetcherError.SERVER;
                    JSONObject reply = new JSONObject(content);
                    final JSONArray data = reply.optJSONArray("data");
                    if (reply.getInt("code") > 0 && data != null) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // imageData is always null on this path; action is the request id
                                // parsed as an int.
                                callback.onFetchComplete(Integer.parseInt(requestId), content, data, url, null);
                            }
                        });
                        // Returning here keeps the error callback from also running, so each
                        // request is answered once.
                        return;
                    }
                } catch (Exception e) {
                    // answered below with the error reached so far
                }
                final HttpFetcherError failure = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFetchError(failure, url);
                    }
                });
            }
        });
    }
}
