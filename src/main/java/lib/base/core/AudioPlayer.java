/*
 * Wraps one MediaPlayer, kept public so callers start, seek and pause it directly; this class only
 * loads sources and reports progress. With reportProgress false no runnable is posted, and the
 * listener is never called.
 */
package lib.base.core;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

/**
 * The older lesson screens' player: load() prepares a file or URL synchronously, so seekTo and
 * start can follow at once; while it plays, the progress listener hears the position every
 * PROGRESS_INTERVAL ms on the main thread.
 */
public class AudioPlayer {
	public static final long PROGRESS_INTERVAL = 100;

	public interface ProgressListener {
		void onProgress(int currentMs, int totalMs);
	}

	public MediaPlayer mediaPlayer = new MediaPlayer();
	private ProgressListener progressListener;
	private final Handler handler = new Handler(Looper.getMainLooper());

	/** reportProgress: whether the progress listener is told of the position. */
	public AudioPlayer(boolean reportProgress) {
		if (reportProgress) {
			// Posted once here and then reposted by itself every PROGRESS_INTERVAL ms. A listener
			// set later, or playback started later, is picked up on the next tick, and nothing is
			// reported while paused or stopped.
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (progressListener != null && mediaPlayer.isPlaying()) {
						progressListener.onProgress(mediaPlayer.getCurrentPosition(), mediaPlayer.getDuration());
					}
					handler.postDelayed(this, PROGRESS_INTERVAL);
				}
			});
		}
	}

	public void setProgressListener(ProgressListener progressListener) {
		this.progressListener = progressListener;
	}

	public void load(String pathOrUrl) {
		try {
			// reset returns the player to idle from whatever state it was in, which setDataSource
			// needs. A failure at any step is only printed; the caller is not told.
			mediaPlayer.reset();
			mediaPlayer.setDataSource(pathOrUrl);
			mediaPlayer.prepare();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
