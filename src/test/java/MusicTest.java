/*
 * Follows GameScreen.musicPlayer through ordered steps that share one game. The title music is
 * replaced when sound is turned on again, and a player is closed and cleared at the end of its
 * track. Battle music runs from the intro to the table, each discard and meld gets a new player,
 * and no player runs with sound off. Each step starts where the one before it stopped.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;
import javax.sound.midi.MetaEventListener;
import javax.sound.midi.MetaMessage;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The game's music player through MicroEmulator's MMAPI. With no audio line here the host's MIDI
 * player still comes back, silent, so the test follows what the game does with its player.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MusicTest {

	/**
	 * Static so later steps can use it without setting it again, since JUnit makes a new instance
	 * for each test.
	 */
	static GameScreen screen;

	@Test
	public void step1TitleMusicStartsAndTurningSoundOnReplacesIt() throws Exception {
		screen = Handset.toMainMenu();
		Player title = screen.musicPlayer;
		assertNotNull("title.mid on leaving the title", title);
		Handset.choose(1);
		Handset.press(Handset.FIRE, Handset.FIRE, Handset.SOFT_LEFT); // 音效 off, on again
		Player again = screen.musicPlayer;
		assertNotSame(title, again);
		assertEquals("starting one closes the one before", Player.CLOSED, title.getState());
		assertEquals(Player.STARTED, again.getState());
	}

	@Test
	public void step2EndOfMediaClosesAndClearsThePlayer() throws Exception {
		Player player = screen.musicPlayer;
		// what the host's MIDI sequencer reports at the end of the track
		((MetaEventListener) player).meta(new MetaMessage(47, new byte[0], 0));
		// 47 is the standard MIDI end-of-track meta type; after it the game must have closed the
		// player and set the field to null.
		assertEquals(Player.CLOSED, player.getState());
		assertNull(screen.musicPlayer);
	}

	@Test
	public void step3BattleMusicAtTheIntroAndASoundOnEachDiscardAndMeld() throws Exception {
		Handset.choose(0);
		Handset.press(Handset.FIRE);
		Handset.waitForScene(3, 0);
		Handset.press(Handset.FIRE);
		Handset.waitForScene(4, 0);
		Player battle = screen.musicPlayer;
		assertNotNull("battle.mid", battle);
		// FIRE is pressed only while the intro is idle in state 4, until the table's state 2 is
		// reached.
		while (screen.state != 2) {
			if (screen.transitionState == 0 && screen.state == 4) {
				Handset.press(Handset.FIRE);
			}
			Thread.sleep(20);
		}
		assertEquals("the intro's music stops at the table", Player.CLOSED, battle.getState());

		Handset.toSeat0Discard();
		// Seat 0 holds two 3m and the wall holds only 3m, so seat 1's discard of its drawn 3m
		// gives seat 0 a call at scene 2/12.
		Handset.when(Handset::seat0ToDiscard, () -> {
			Handset.hand(0, new int[] {2, 2, 5, 8, 9, 12, 15, 18, 21, 24, 27, 28, 29}, 33);
			screen.counters[0] = 13;
			Handset.hand(1, Handset.DISCARDS_3M, -1);
			Handset.wall(2, 4);
		});
		Handset.press(Handset.FIRE);
		Player discard = screen.musicPlayer;
		assertNotNull("pa.mid on a discard", discard);
		Handset.waitForScene(2, 12);
		Player seat1 = screen.musicPlayer;
		assertNotSame("and on seat 1's", discard, seat1);
		// takeMeld confirms the call and the meld; the meld's sound replaces seat 1's discard
		// player, which must be closed.
		Handset.takeMeld();
		assertEquals(1, Handset.getInt("openMeldCount"));
		assertNotSame("pa.mid on the meld", seat1, screen.musicPlayer);
		assertEquals(Player.CLOSED, seat1.getState());
	}

	@Test
	public void step4WithSoundOffNoneStarts() throws Exception {
		Handset.press(Handset.SOFT_LEFT, Handset.LEFT, Handset.FIRE);
		Handset.waitForScene(1, 1);
		Player playing = screen.musicPlayer;
		Handset.choose(1);
		// Sound was left on in step 1, so this FIRE turns it off.
		Handset.press(Handset.FIRE, Handset.SOFT_LEFT);
		assertNull("leaving settings with sound off stops the music", screen.musicPlayer);
		if (playing != null) {
			assertEquals(Player.CLOSED, playing.getState());
		}
		Handset.choose(0);
		Handset.press(Handset.FIRE);
		Handset.waitForScene(3, 0);
		Handset.press(Handset.FIRE);
		Handset.waitForScene(4, 0);
		assertNull(screen.musicPlayer);
		Handset.press(Handset.FIRE, Handset.FIRE);
		while (screen.state != 2) {
			if (screen.transitionState == 0 && screen.state == 4) {
				Handset.press(Handset.FIRE);
			}
			Thread.sleep(20);
		}
		Handset.toSeat0Discard();
		// One discard and the turn after it, and still no player.
		Handset.press(Handset.FIRE);
		Handset.toSeat0Discard();
		assertNull(screen.musicPlayer);
		assertTrue(Handset.exceptions().toString(), Handset.exceptions().isEmpty());
	}
}
