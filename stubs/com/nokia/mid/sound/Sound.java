/*
 * Stand-in for the Nokia sound API's Sound, which no registry serves, with the members that
 * SoundManager calls. There is no audio device here, so a sound plays silently: once its length
 * has passed (a tone's duration, or a WAV's data length at its byte rate) it reports
 * SOUND_STOPPED to its listener, unless it was stopped or played again first.
 */
package com.nokia.mid.sound;

public class Sound {

	public static final int SOUND_PLAYING = 0;
	public static final int SOUND_STOPPED = 1;
	public static final int FORMAT_WAV = 5;

	private final long length;
	private int gain = 255;
	private int playCount;
	private SoundListener listener;

	/** A tone of the given frequency in Hz lasting duration milliseconds. */
	public Sound(int freq, long duration) {
		if (freq < 0 || duration <= 0) {
			throw new IllegalArgumentException("tone " + freq + " Hz, " + duration + " ms");
		}
		length = duration;
	}

	/** Sound data of the given format; only WAV (RIFF) data is understood. */
	public Sound(byte[] data, int type) {
		if (type != FORMAT_WAV) {
			throw new IllegalArgumentException("format " + type);
		}
		length = wavLength(data);
	}

	public static int[] getSupportedFormats() {
		return new int[] {FORMAT_WAV};
	}

	public void setGain(int gain) {
		this.gain = Math.max(0, Math.min(255, gain));
	}

	public synchronized void setSoundListener(SoundListener listener) {
		this.listener = listener;
	}

	/** Plays loop times in a row; 0 plays until stop() is called. */
	public void play(int loop) {
		final int id;
		synchronized (this) {
			id = ++playCount;
		}
		if (loop <= 0) {
			return;
		}
		final long end = length * loop;
		Thread timer = new Thread() {
			public void run() {
				try {
					Thread.sleep(end);
				} catch (InterruptedException e) {
					return;
				}
				SoundListener l;
				synchronized (Sound.this) {
					if (playCount != id) {
						return;
					}
					playCount++;
					l = listener;
				}
				if (l != null) {
					l.soundStateChanged(Sound.this, SOUND_STOPPED);
				}
			}
		};
		timer.setDaemon(true);
		timer.start();
	}

	public synchronized void stop() {
		playCount++;
	}

	/** Milliseconds of sound in a RIFF/WAVE file: the data chunk's size over the byte rate. */
	private static long wavLength(byte[] data) {
		if (data == null || data.length < 12 || !tag(data, 0, "RIFF") || !tag(data, 8, "WAVE")) {
			throw new IllegalArgumentException("not WAV data");
		}
		long byteRate = 0;
		for (int pos = 12; pos + 8 <= data.length; ) {
			long size = le32(data, pos + 4);
			if (tag(data, pos, "fmt ") && pos + 20 <= data.length) {
				byteRate = le32(data, pos + 16);
			} else if (tag(data, pos, "data") && byteRate > 0) {
				return Math.min(size, data.length - pos - 8) * 1000 / byteRate;
			}
			pos += 8 + size + (size & 1);
		}
		throw new IllegalArgumentException("WAV data without fmt and data chunks");
	}

	private static boolean tag(byte[] data, int pos, String name) {
		for (int i = 0; i < 4; i++) {
			if (data[pos + i] != name.charAt(i)) {
				return false;
			}
		}
		return true;
	}

	private static long le32(byte[] data, int pos) {
		return (data[pos] & 0xFFL) | (data[pos + 1] & 0xFFL) << 8 | (data[pos + 2] & 0xFFL) << 16
				| (data[pos + 3] & 0xFFL) << 24;
	}
}
