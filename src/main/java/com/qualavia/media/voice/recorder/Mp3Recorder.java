package com.qualavia.media.voice.recorder;

import de.sciss.jump3r.mp3.BitStream;
import de.sciss.jump3r.mp3.GainAnalysis;
import de.sciss.jump3r.mp3.ID3Tag;
import de.sciss.jump3r.mp3.Lame;
import de.sciss.jump3r.mp3.LameGlobalFlags;
import de.sciss.jump3r.mp3.MPEGMode;
import de.sciss.jump3r.mp3.Presets;
import de.sciss.jump3r.mp3.Quantize;
import de.sciss.jump3r.mp3.QuantizePVT;
import de.sciss.jump3r.mp3.Reservoir;
import de.sciss.jump3r.mp3.Takehiro;
import de.sciss.jump3r.mp3.VBRTag;
import de.sciss.jump3r.mp3.Version;
import de.sciss.jump3r.mpg.Common;
import de.sciss.jump3r.mpg.Interface;
import de.sciss.jump3r.mpg.MPGLib;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Records the microphone into an MP3 file, encoded with jump3r's LAME port as it reads.
 */
public class Mp3Recorder extends PcmRecorder {

	private static final int BIT_RATE = 128;

	/**
	 * True from start until the MP3 file is flushed and closed. ShortCutLaunch waits on it.
	 */
	public static volatile boolean recording = false;

	private Lame lame;
	private LameGlobalFlags flags;
	private int[] pcm = new int[0];
	private byte[] mp3 = new byte[7200];

	public Mp3Recorder(File file) {
		super(file);
	}

	@Override
	protected void setBusy(boolean busy) {
		recording = busy;
	}

	@Override
	protected void open(RandomAccessFile out) {
		// The encoder's modules are wired by hand, as jump3r's own encoder does, since Android has
		// no javax.sound for its ready-made one.
		lame = new Lame();
		GainAnalysis gainAnalysis = new GainAnalysis();
		BitStream bitStream = new BitStream();
		Presets presets = new Presets();
		QuantizePVT quantizePVT = new QuantizePVT();
		Quantize quantize = new Quantize();
		VBRTag vbrTag = new VBRTag();
		Version version = new Version();
		ID3Tag id3Tag = new ID3Tag();
		Reservoir reservoir = new Reservoir();
		Takehiro takehiro = new Takehiro();
		MPGLib mpgLib = new MPGLib();
		Interface mpgInterface = new Interface();
		Common common = new Common();
		lame.setModules(gainAnalysis, bitStream, presets, quantizePVT, quantize, vbrTag, version, id3Tag, mpgLib);
		bitStream.setModules(gainAnalysis, mpgLib, version, vbrTag);
		id3Tag.setModules(bitStream, version);
		presets.setModules(lame);
		quantize.setModules(bitStream, reservoir, quantizePVT, takehiro);
		quantizePVT.setModules(takehiro, reservoir, lame.enc.psy);
		reservoir.setModules(bitStream);
		takehiro.setModules(quantizePVT);
		vbrTag.setModules(lame, bitStream, version);
		mpgLib.setModules(mpgInterface, common);
		mpgInterface.setModules(vbrTag, common);

		flags = lame.lame_init();
		flags.num_channels = 1;
		flags.in_samplerate = SAMPLE_RATE;
		flags.mode = MPEGMode.MONO;
		flags.brate = BIT_RATE;
		flags.write_id3tag_automatic = false;
		lame.lame_init_params(flags);
	}

	@Override
	protected void write(RandomAccessFile out, short[] samples, int count) throws IOException {
		if (pcm.length < count) {
			pcm = new int[count];
			// LAME's worst case: 1.25 bytes a sample plus 7200.
			mp3 = new byte[count * 5 / 4 + 7200];
		}
		// LAME takes full-scale ints, so each 16-bit sample moves to the top half.
		for (int i = 0; i < count; i++) {
			pcm[i] = samples[i] << 16;
		}
		int encoded = lame.lame_encode_buffer_int(flags, pcm, pcm, count, mp3, 0, mp3.length);
		out.write(mp3, 0, encoded);
	}

	@Override
	protected void close(RandomAccessFile out) throws IOException {
		int encoded = lame.lame_encode_flush(flags, mp3, 0, mp3.length);
		out.write(mp3, 0, encoded);
		lame.lame_close(flags);
	}
}
