/*
 * Plays Nokia Sound objects one at a time, chosen by name or by index into a name table. The play
 * method resolves the name, waits on this object's monitor while another sound is active, then
 * loads the sound from the cache, a resource or a tone and starts it. When the current sound
 * stops, soundStateChanged clears it and calls notifyAll to wake waiting callers; setDisabled and
 * reset also notify. A waiting call returns RESULT_LOCKED if the manager was disabled meanwhile.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.sound.SoundListener;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Hashtable;

public class SoundManager implements SoundController, SoundListener {

protected boolean disabled = false;

protected int volume = 100;

protected Sound currentSound;

protected Hashtable cache;

protected String[] names;

public SoundManager(String[] soundNames) {
	this(soundNames, true);
}

public SoundManager(String[] soundNames, boolean cacheSounds) {
	names = soundNames;
	if(cacheSounds) {
		cache = new Hashtable();
	}

	Sound.getSupportedFormats();
}

public boolean isDisabled() {
	return disabled;
}

public synchronized void setDisabled(boolean disabled) {
	this.disabled = disabled;
	stopSound();
	notifyAll();
}

public int getVolume() {
	return volume;
}

public synchronized void setVolume(int level) {
}

public synchronized int play(int flags, Object id) {
	if(disabled) {
		return RESULT_LOCKED;
	}

	if(flags == STOP) {
		stopSound();
		return STOP;
	}

	String name = null;

	if(id instanceof Integer) {
		// An Integer's hashCode is its int value, so Integer 2 selects names[2]; an out-of-range
		// index throws.
		name = names[id.hashCode()];
	} else if(id instanceof String) {
		name = (String)id;
	}

	if(name == null) {
		return ERROR_UNSUPPORTED | ERROR_NOT_FOUND;
	}

	if(currentSound != null) {
		// 0x8000 is bit 15, the same bit as RESULT_WAITING; with it set, a busy player refuses at
		// once instead of waiting.
		if((flags & 0x8000) != 0) {
			return RESULT_REJECTED;
		} else if((flags & FLAG_BYTE) != 0) {
			stopSound();
		}
		while(currentSound != null) {
			if(waitForNotify()) {
				return RESULT_LOCKED;
			}
		}
	}

	if(!loadSound(name)) {
		return ERROR_NO_SOUND | ERROR_NOT_FOUND;
	}

	// FLAG_LOOP makes the caller block until this new sound has stopped.
	if((flags & FLAG_LOOP) != 0) {
		while(currentSound != null) {
			if(waitForNotify()) {
				return RESULT_LOCKED;
			}
		}
	}

	return PLAY_ONCE;
}

public synchronized void soundStateChanged(Sound sound, int event) {
	// Events from any sound other than the current one are ignored.
	if(currentSound == sound && event == Sound.SOUND_STOPPED) {
		stopSound();
		onPlaybackEnded();
		notifyAll();
	}
}

protected void onPlaybackEnded() {
}

protected boolean loadSound(String name) {
	try {
		if(cache != null) {
			currentSound = (Sound)cache.get(name);
		}

		if(currentSound == null) {
			// Only names containing ".wav" after the first character are read as WAV resources;
			// any other name gets a fixed tone.
			if(name.indexOf(".wav") > 0) {
				InputStream is = getClass().getResourceAsStream(name);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				int buf;
				while((buf = is.read()) >= 0) {
					baos.write(buf);
				}
				is.close();
				currentSound = new Sound(baos.toByteArray(), Sound.FORMAT_WAV);
				baos.close();
			} else {
				currentSound = new Sound(600, 300);
				currentSound.setGain(0xFF);
			}
			if(cache != null) {
				cache.put(name, currentSound);
			}
		}

		// The listener is set on every play because stopSound removes it.
		currentSound.setSoundListener(this);
		currentSound.play(1);
		return true;
	} catch(Exception e) {
		currentSound = null;
		stopSound();
		e.printStackTrace();
	}
	return false;
}

protected void stopSound() {
	if(currentSound != null) {
		try {
			// Removing the listener before stop keeps this stop from reaching soundStateChanged.
			currentSound.setSoundListener(null);
			currentSound.stop();
			currentSound = null;
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
}

public synchronized void reset() {
	stopSound();
	if(cache != null) {
		cache.clear();
	}

	notifyAll();
}

protected synchronized boolean waitForNotify() {
	try {
		// wait releases the monitor so stop events and setDisabled can run on other threads.
		wait();
	} catch(Exception ex) {
		ex.printStackTrace();
	}
	return disabled;
}

}
