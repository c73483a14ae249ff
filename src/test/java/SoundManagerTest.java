/*
 * Checks SoundManager's play call against its result codes and its timing. A sound is chosen
 * either by an index into the manager's name table or by a name, and WAV paths and tone names take
 * separate routes. A FLAG_LOOP call blocks until its sound ends, and a busy manager rejects, cuts
 * or waits depending on the flags passed. The last two tests cover disabling, which stops playback
 * and releases blocked callers, and reset, which empties the per-name cache. JUnit builds a new
 * instance for each test, so each test starts with its own idle manager.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import com.nokia.mid.sound.Sound;

import org.junit.Test;

/** SoundManager through the Nokia sound stand-in: a tone lasts 300 ms, beep.wav 200 ms. */
public class SoundManagerTest {

	/**
	 * Index 0 is a tone name and index 2 a WAV path, and both play. Index 1 holds no name, and
	 * index 3 is a path that play reports as not found, which gives the error cases below.
	 */
	final SoundManager manager = new SoundManager(new String[] {"tone", null, "/beep.wav", "/missing.wav"});

	/**
	 * Elapsed wall time of run in whole milliseconds, cut down by the integer division: 199.9 ms
	 * reads as 199.
	 */
	static long millis(Runnable run) {
		long start = System.nanoTime();
		run.run();
		return (System.nanoTime() - start) / 1000000;
	}

	@Test
	public void playsByIndexOrNameAsWavOrToneAndReportsWhatItCannotPlay() {
		assertEquals(SoundController.PLAY_ONCE, manager.play(0, Integer.valueOf(0)));
		assertNotNull(manager.currentSound);
		assertEquals(SoundController.STOP, manager.play(SoundController.STOP, null));
		assertNull(manager.currentSound);

		// Integer 1 selects the null entry, so it gets the same codes as an argument that is
		// neither an Integer nor a String.
		assertEquals("no name at that index", SoundController.ERROR_UNSUPPORTED | SoundController.ERROR_NOT_FOUND, manager.play(0, Integer.valueOf(1)));
		assertEquals("neither index nor name", SoundController.ERROR_UNSUPPORTED | SoundController.ERROR_NOT_FOUND, manager.play(0, new Object()));
		assertEquals(SoundController.ERROR_NO_SOUND | SoundController.ERROR_NOT_FOUND, manager.play(0, Integer.valueOf(3)));
		assertNull(manager.currentSound);
		assertEquals("later calls go on", SoundController.PLAY_ONCE, manager.play(0, "/beep.wav"));
		manager.play(SoundController.STOP, null);
		assertEquals("\".wav\" at the start is no file name: a tone", SoundController.PLAY_ONCE, manager.play(0, ".wav"));
		manager.play(SoundController.STOP, null);
		assertEquals(SoundController.ERROR_NO_SOUND | SoundController.ERROR_NOT_FOUND, manager.play(0, "x.wav.tone"));

		// The two calls run one after the other, and each must block for its sound's length. The
		// bounds allow up to 10 ms under the 200 ms WAV and anything from 290 ms up for the 300 ms
		// tone, and nothing is current afterwards.
		long wav = millis(() -> assertEquals(SoundController.PLAY_ONCE, manager.play(SoundController.FLAG_LOOP, Integer.valueOf(2))));
		long tone = millis(() -> assertEquals(SoundController.PLAY_ONCE, manager.play(SoundController.FLAG_LOOP, "tone")));
		assertTrue("SoundController.FLAG_LOOP returns once the WAV's data has played: " + wav, wav >= 190 && wav < 290);
		assertTrue("and the tone's duration: " + tone, tone >= 290);
		assertNull(manager.currentSound);
	}

	@Test
	public void aBusyManagerRejectsCutsOrWaits() {
		manager.play(0, "tone");
		Sound tone = manager.currentSound;
		// With the tone still playing, flags 0x8000 get RESULT_REJECTED and the tone stays
		// current.
		assertEquals(SoundController.RESULT_REJECTED, manager.play(0x8000, "/beep.wav"));
		assertSame(tone, manager.currentSound);

		long cut = millis(() -> assertEquals(SoundController.PLAY_ONCE, manager.play(SoundController.FLAG_BYTE, "/beep.wav")));
		assertTrue("SoundController.FLAG_BYTE cuts the tone at once: " + cut, cut < 100);
		assertNotSame(tone, manager.currentSound);

		// Flags 0 block until the WAV started just above has ended. The 150 ms bound leaves room
		// for time already spent, and getting the same tone object back shows the cache at work.
		long waited = millis(() -> assertEquals(SoundController.PLAY_ONCE, manager.play(0, "tone")));
		assertTrue("otherwise it waits for the WAV to end: " + waited, waited >= 150);
		assertSame("the tone is cached by name", tone, manager.currentSound);
	}

	@Test
	public void disablingStopsWakesWaitersAndLocks() throws Exception {
		manager.play(0, "tone");
		// The second play runs on a pool thread and must still be blocked behind the tone after 50
		// ms. setDisabled(true) then has to stop the tone and wake that thread with RESULT_LOCKED
		// within a second.
		CompletableFuture<Integer> waiting = CompletableFuture.supplyAsync(() -> manager.play(0, "/beep.wav"));
		Thread.sleep(50);
		assertFalse(waiting.isDone());
		manager.setDisabled(true);
		assertNull(manager.currentSound);
		assertEquals(SoundController.RESULT_LOCKED, (int) waiting.get(1, TimeUnit.SECONDS));
		assertEquals(SoundController.RESULT_LOCKED, manager.play(0, "tone"));
		manager.setDisabled(false);
		assertEquals(SoundController.PLAY_ONCE, manager.play(0, "tone"));
	}

	@Test
	public void resetStopsAndEmptiesTheCache() {
		manager.play(0, "tone");
		Sound tone = manager.currentSound;
		manager.reset();
		assertNull(manager.currentSound);
		assertTrue(manager.cache.isEmpty());
		manager.play(0, "tone");
		assertNotSame(tone, manager.currentSound);

		// A false second argument turns caching off, so playing the same name again after STOP
		// builds a new Sound.
		SoundManager uncached = new SoundManager(new String[] {"tone"}, false);
		uncached.play(0, "tone");
		Sound first = uncached.currentSound;
		uncached.play(SoundController.STOP, null);
		uncached.play(0, "tone");
		assertNotSame(first, uncached.currentSound);
	}
}
