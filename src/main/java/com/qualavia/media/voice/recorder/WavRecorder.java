package com.qualavia.media.voice.recorder;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Records the microphone into a WAV file: a 44-byte RIFF header, then the PCM samples. The
 * header is written again with the final sizes once recording stops.
 */
public class WavRecorder extends PcmRecorder {

	private static final int HEADER_SIZE = 44;

	/**
	 * True while idle; false from start until the WAV file is complete. ShortCutLaunch waits on it.
	 */
	public static volatile boolean finished = true;

	public WavRecorder(File file) {
		super(file);
	}

	@Override
	protected void setBusy(boolean busy) {
		finished = !busy;
	}

	@Override
	protected void open(RandomAccessFile out) throws IOException {
		out.write(header(0));
	}

	@Override
	protected void write(RandomAccessFile out, short[] samples, int count) throws IOException {
		ByteBuffer bytes = ByteBuffer.allocate(count * 2).order(ByteOrder.LITTLE_ENDIAN);
		bytes.asShortBuffer().put(samples, 0, count);
		out.write(bytes.array());
	}

	@Override
	protected void close(RandomAccessFile out) throws IOException {
		long dataSize = out.length() - HEADER_SIZE;
		out.seek(0);
		out.write(header(dataSize));
	}

	private static byte[] header(long dataSize) {
		ByteBuffer header = ByteBuffer.allocate(HEADER_SIZE).order(ByteOrder.LITTLE_ENDIAN);
		header.put("RIFF".getBytes()).putInt((int) (36 + dataSize)).put("WAVE".getBytes());
		// fmt chunk: PCM, mono, 16 bits a sample.
		header.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
				.putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * 2).putShort((short) 2).putShort((short) 16);
		header.put("data".getBytes()).putInt((int) dataSize);
		return header.array();
	}
}
