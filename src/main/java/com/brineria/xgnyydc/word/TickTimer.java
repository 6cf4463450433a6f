/*
 * Runs a callback on the main thread at once and again after each period until stopped. One
 * Runnable re-posts itself on a main-looper Handler, and a flag ends the loop.
 */
package com.brineria.xgnyydc.word;

import android.os.Handler;
import android.os.Looper;

/**
 * Repeating timer that starts when created: onTick runs on the main thread at once and then every
 * periodMillis until cancel().
 */
public class TickTimer {
	public interface TickListener {
		void onTick();
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final long periodMillis;
	private final TickListener listener;
	private boolean cancelled;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			if (cancelled) {
				return;
			}
			// Re-posted before onTick, so the next tick is timed from the start of this one; a
			// cancel() inside onTick still removes it.
			handler.postDelayed(this, periodMillis);
			listener.onTick();
		}
	};

	public TickTimer(long periodMillis, TickListener listener) {
		this.periodMillis = periodMillis;
		this.listener = listener;
		handler.post(tick);
	}

	public void cancel() {
		// Cancelling is final: nothing sets the flag back to false, so a stopped timer can't be
		// restarted.
		cancelled = true;
		handler.removeCallbacks(tick);
	}
}
