/*
 * Starts the application: briefly shows an all-black canvas, then runs GameScreen on its own
 * thread and shows it when startApp is called. Both pauseApp and exitApp end the application,
 * clearing GameScreen's active flag.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public class marj extends MIDlet {

	GameScreen gameLoop;
	Display display = Display.getDisplay(this);

	public marj() {
		Canvas hiddenCanvas = new BlackCanvas(this);
		display.setCurrent(hiddenCanvas);
		display.setCurrent(null);
		gameLoop = new GameScreen();
		gameLoop.setCallback(this);
		// GameScreen starts running here, before startApp has shown it.
		new Thread(gameLoop).start();
	}

	protected synchronized void startApp() {
		display.setCurrent(gameLoop);
	}

	public void pauseApp() {
		this.notifyDestroyed();
		this.destroyApp(false);
	}

	public void destroyApp(boolean unconditional) {
		gameLoop.active = false;
	}

	public void exitApp() {
		this.notifyDestroyed();
		this.destroyApp(false);
	}

	static class BlackCanvas extends Canvas {

		private final marj owner;

		BlackCanvas(marj owner) {
			this.owner = owner;
		}

		public void paint(Graphics g) {
			g.setColor(0x000000);
			g.fillRect(0, 0, getWidth(), getHeight());
		}
	}
}
