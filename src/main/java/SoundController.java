/**
 * Contract for a sound player: bit flags passed to play, bit-coded results and errors it returns
 * (STOP as the flags value asks for stopping), plus disable, volume and reset controls.
 */
public interface SoundController {

	public final static int
		FLAG_LOOP = 1,
		FLAG_NEW = 1 << 1,
		FLAG_CHAR = 1 << 13,
		FLAG_BYTE = 1 << 14;

	public static final int STOP = -1,
	PLAY_ONCE = 1;

public final static int
	RESULT_WAITING = 1 << 15,
	RESULT_LOCKED = 1 << 15,
	RESULT_REJECTED = 1 << 16,
	RESULT_SKIPPED = 1 << 16;

public final static int
	ERROR_NO_SOUND = 1 << 28,
	ERROR_UNSUPPORTED = 1 << 29,
	ERROR_NOT_FOUND = 1 << 30;


	public boolean isDisabled();

	public void setDisabled(boolean disabled);

	public int getVolume();

	public void setVolume(int level);

	public int play(int flags, Object sound);

	public void reset();

}
