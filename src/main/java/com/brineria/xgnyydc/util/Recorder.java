/*
 * Records from the microphone in one of two modes that share the status field. In PCM mode a
 * worker thread reads AudioRecord into a file until stop flips status, then releases the recorder
 * and calls the callbacks. In AMR mode MediaRecorder writes the file and stop ends it directly.
 * release marks the instance so that a pending PCM recording finishes with no callback.
 */
package com.brineria.xgnyydc.util;

import android.app.Activity;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

/**
 * Microphone recorder. start(Activity, basePath, callback) records raw 16-bit mono PCM at
 * SAMPLE_RATE to basePath + "_out.pcm" and calls the callback on the recording thread once the
 * file is complete. Recorder(dir, fileName) with start() records AMR to dir + fileName.
 */
public class Recorder {
	public static final int SAMPLE_RATE = 16000;

	public enum RecorderStatus {
		STATUS_READY, STATUS_START, STATUS_STOP
	}

	public interface RecorderCallback {
		void onRecordFinished();
	}

	/**
	 * volatile because the recording thread polls it while stop changes it from another thread.
	 */
	private volatile RecorderStatus status = RecorderStatus.STATUS_READY;
	/**
	 * Read by the recording thread after its loop ends, so it must be set before that loop sees
	 * STATUS_STOP.
	 */
	private volatile boolean released;
	private AudioRecord audioRecord;
	private Thread recordThread;
	private RecorderCallback listener;
	private MediaRecorder mediaRecorder;
	private String outputPath;

	public Recorder() {
	}

	public Recorder(String dir, String fileName) {
		this.outputPath = dir + fileName;
	}

	public static String generateId() {
		return UUID.randomUUID().toString();
	}

	public RecorderStatus getStatus() {
		return status;
	}

	/** A listener kept across recordings, told of each finished recording after the start callback. */
	public void setListener(RecorderCallback listener) {
		this.listener = listener;
	}

	public void start(Activity activity, String basePath, final RecorderCallback callback) {
		// A second start while recording is ignored and keeps the first recording.
		if (status == RecorderStatus.STATUS_START) {
			return;
		}
		final String pcmPath = basePath + "_out.pcm";
		// Takes at least 2048 bytes; getMinBufferSize returns a negative error code when the
		// format is not supported, and the floor keeps that from becoming the buffer size.
		final int bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT), 2048);
		audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT, bufferSize);
		audioRecord.startRecording();
		status = RecorderStatus.STATUS_START;
		// The thread keeps its own reference, so a later start that replaces audioRecord cannot
		// make this thread stop or release the wrong recorder.
		final AudioRecord record = audioRecord;
		recordThread = new Thread(new Runnable() {
			@Override
			public void run() {
				byte[] buffer = new byte[bufferSize];
				try (FileOutputStream out = new FileOutputStream(pcmPath)) {
					// The loop only ends when stop sets STATUS_STOP; the last read may still add
					// one buffer after that.
					while (status == RecorderStatus.STATUS_START) {
						int read = record.read(buffer, 0, buffer.length);
						if (read > 0) {
							out.write(buffer, 0, read);
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					// The recorder is stopped and released on every path, even after a write
					// error.
					record.stop();
					record.release();
				}
				// After release no callback runs, though the PCM file written so far stays on
				// disk.
				if (released) {
					return;
				}
				// The callback runs on the recording thread, not the main thread, and always
				// before the standing listener.
				if (callback != null) {
					callback.onRecordFinished();
				}
				RecorderCallback standing = listener;
				if (standing != null) {
					standing.onRecordFinished();
				}
			}
		});
		recordThread.start();
	}

	public void start() {
		try {
			mediaRecorder = new MediaRecorder();
			mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mediaRecorder.setOutputFile(outputPath);
			mediaRecorder.prepare();
			mediaRecorder.start();
			// The status becomes START only after MediaRecorder has started; any failure in setup
			// sets STOP instead.
			status = RecorderStatus.STATUS_START;
		} catch (IOException | RuntimeException e) {
			e.printStackTrace();
			status = RecorderStatus.STATUS_STOP;
		}
	}

	public boolean isRecording() {
		return status == RecorderStatus.STATUS_START;
	}

	public String getOutputPath() {
		return outputPath;
	}

	/** Ends the recording; a second call does nothing. */
	public void stop() {
		// Only a running recording is stopped, so a second call or a call before start does
		// nothing.
		if (status != RecorderStatus.STATUS_START) {
			return;
		}
		// In PCM mode this write is all stop does; the recording thread sees it, ends its loop and
		// cleans up.
		status = RecorderStatus.STATUS_STOP;
		if (mediaRecorder != null) {
			try {
				// MediaRecorder.stop throws when no audio was captured yet, as when stop follows
				// start at once; the recorder is released anyway.
				mediaRecorder.stop();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
			mediaRecorder.release();
			mediaRecorder = null;
		}
	}

	/** Stops and discards the recording: no callback runs for it. */
	public void release() {
		// The flag is set before stop so the recording thread already sees it when its loop ends.
		released = true;
		stop();
	}
}
