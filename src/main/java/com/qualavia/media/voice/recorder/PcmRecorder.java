package com.qualavia.media.voice.recorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Reads 16-bit mono PCM from the microphone on its own thread and hands each buffer to the
 * subclass, which writes it to the file in its own format. One recorder runs at a time.
 */
public abstract class PcmRecorder implements Runnable {

	public static final int SAMPLE_RATE = 44100;

	/**
	 * Peak of the last buffer read, 0 while no recorder runs. Main's level meter shows it.
	 */
	public static volatile int peak = 0;

	private final File file;
	private final Thread thread = new Thread(this);
	private volatile boolean stopRequested = false;

	protected PcmRecorder(File file) {
		this.file = file;
	}

	/**
	 * The busy flag is set before the thread starts, so a caller that checks it right after
	 * start() already sees the recording.
	 */
	public void start() {
		setBusy(true);
		thread.start();
	}

	public void stop() {
		stopRequested = true;
	}

	/**
	 * Returns once the file is complete and closed.
	 */
	public void awaitFinish() throws InterruptedException {
		thread.join();
	}

	@Override
	public void run() {
		int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT);
		AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize * 2);
		short[] samples = new short[bufferSize];
		try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
			out.setLength(0);
			open(out);
			audioRecord.startRecording();
			while (!stopRequested) {
				int count = audioRecord.read(samples, 0, samples.length);
				if (count > 0) {
					int max = 0;
					for (int i = 0; i < count; i++) {
						max = Math.max(max, Math.abs(samples[i]));
					}
					peak = max;
					write(out, samples, count);
				}
			}
			audioRecord.stop();
			close(out);
		} catch (IOException e) {
			DebugLog.debug("Recording to " + file + " failed: " + e.getMessage());
		} finally {
			audioRecord.release();
			peak = 0;
			setBusy(false);
		}
	}

	/**
	 * Sets the subclass's public flag: busy from start() until the file is closed.
	 */
	protected abstract void setBusy(boolean busy);

	protected abstract void open(RandomAccessFile out) throws IOException;

	protected abstract void write(RandomAccessFile out, short[] samples, int count) throws IOException;

	protected abstract void close(RandomAccessFile out) throws IOException;
}
