/*
 * Stand-in for the handset's full-screen Canvas, which only the phone's own runtime provides.
 * GameScreen needs nothing beyond an abstract Canvas: setFullScreenMode, repaint and the key
 * callbacks all come from javax.microedition.lcdui.Canvas.
 */
package com.hellomoto.fullscreen;

import javax.microedition.lcdui.Canvas;

public abstract class FullCn extends Canvas {
}
