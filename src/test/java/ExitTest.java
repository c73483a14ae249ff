import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class ExitTest {

	/**
	 * The child: starts the MIDlet in a host that quits when its MIDlet is destroyed, picks 退出游戏 and
	 * waits; only the MIDlet's own exit ends it early.
	 */
	public static void main(String[] args) throws Exception {
		try {
			Handset.start("--quit");
			Handset.toMainMenu();
			System.out.println("menu");
			Handset.choose(4);
			Thread.sleep(30000);
			System.exit(3);
		} catch (Throwable e) {
			e.printStackTrace();
			System.exit(2);
		}
	}

	@Test
	public void exitGameDestroysTheMidletAndEndsTheProcess() throws Exception {
		File out = File.createTempFile("exit", ".txt");
		Process child = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Djava.awt.headless=true",
				"-cp", System.getProperty("java.class.path"), "ExitTest").redirectErrorStream(true)
				.redirectOutput(out).start();
		assertTrue("the child ends by itself", child.waitFor(25, TimeUnit.SECONDS));
		String log = new String(java.nio.file.Files.readAllBytes(out.toPath()));
		assertEquals(log, 0, child.exitValue());
		assertTrue(log, log.contains("menu"));
	}
}
