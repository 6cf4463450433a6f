// Stand-in for com.danikula:videocache (not served by the registry). No local proxy: a media URL
// whose file is already in the cache folder is answered with that file's path; any other URL is
// answered as it is and fetched into the cache folder in the background for the next time.
package com.danikula.videocache;

import android.content.Context;

import com.danikula.videocache.file.FileNameGenerator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpProxyCacheServer {
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    private final File cacheDirectory;
    private final FileNameGenerator fileNameGenerator;

    private HttpProxyCacheServer(Builder builder) {
        this.cacheDirectory = builder.cacheDirectory;
        this.fileNameGenerator = builder.fileNameGenerator;
    }

    public String getProxyUrl(String url) {
        final File file = new File(cacheDirectory, fileNameGenerator.generate(url));
        if (file.exists()) {
            return file.getAbsolutePath();
        }
        EXECUTOR.execute(() -> download(url, file));
        return url;
    }

    private static void download(String url, File file) {
        File part = new File(file.getPath() + ".download");
        try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(part)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (Exception e) {
            part.delete();
            return;
        }
        part.renameTo(file);
    }

    public static final class Builder {
        private File cacheDirectory;
        /**
         * The default name is the hex of String.hashCode, unlike the library's default generator,
         * which names a file by the URL's MD5 plus its extension.
         */
        private FileNameGenerator fileNameGenerator = url -> Integer.toHexString(url.hashCode());

        public Builder(Context context) {
            this.cacheDirectory = new File(context.getCacheDir(), "video-cache");
        }

        public Builder cacheDirectory(File file) {
            this.cacheDirectory = file;
            return this;
        }

        public Builder fileNameGenerator(FileNameGenerator generator) {
            this.fileNameGenerator = generator;
            return this;
        }

        public HttpProxyCacheServer build() {
            cacheDirectory.mkdirs();
            return new HttpProxyCacheServer(this);
        }
    }
}
