/*
 * MIDlet entry point that, on its first start, publishes itself as a static instance, loads the
 * stored scores and shows the main menu. Other screens switch views through navigate and end the
 * app through quit.
 */
package com.evdavia.japdarts.app;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.MainMenu;
import unnamed.ScoreStore;

public class JapDarts extends MIDlet {
    public static JapDarts instance = null;

	public JapDarts() {
	}

	public void pauseApp() {
	}

	public void destroyApp(boolean unconditional)
		throws MIDletStateChangeException {
	}

	public void startApp() throws MIDletStateChangeException {
        // The null check means a later startApp call, such as on resume after a pause, does not
        // reload scores or replace the current screen.
        if (instance == null) {
            instance = this;
            ScoreStore.instance().reload();
            navigate(new MainMenu());
        }
	}

	public final void navigate(Displayable screen) {
		Display.getDisplay(this).setCurrent(screen);
	}

	public final void quit() {
		notifyDestroyed();
	}
}
