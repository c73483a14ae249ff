import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {

	@Test
	public void startsThroughLogosAndTitleToTheMainMenu() throws Exception {
		GameScreen screen = Handset.toMainMenu();
		assertEquals(1, screen.state);
		assertEquals(1, screen.state2);
		assertEquals(5, screen.counters[7]);
		assertTrue(Handset.exceptions().toString(), Handset.exceptions().isEmpty());
	}
}
