/*
 * Stand-in for the Nokia sound API's listener, which no registry serves: the one callback that
 * SoundManager implements.
 */
package com.nokia.mid.sound;

public interface SoundListener {

	void soundStateChanged(Sound sound, int event);
}
