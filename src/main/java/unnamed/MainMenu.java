/*
 * Main menu list offering a new game, the best scores or exit. Selecting an item in this implicit
 * list fires SELECT_COMMAND, and the chosen screen replaces the current one through the app's
 * navigate.
 */
package unnamed;

import com.evdavia.japdarts.app.JapDarts;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public final class MainMenu
    extends List
    implements CommandListener {
    public MainMenu() {
        super("JapDarts", List.IMPLICIT);
        append("New game", null);
        append("Best scores", null);
        append("Exit", null);
        setCommandListener(this);
    }

    public final void commandAction(Command command, Displayable screen) {
        if (command == List.SELECT_COMMAND) {
            // These indexes follow the order of the appends in the constructor, so reordering the
            // items means reordering these cases too.
            switch (getSelectedIndex()) {
                case 0:
                    JapDarts.instance.navigate(new GameCanvas());
                    break;
                case 1:
                    JapDarts.instance.navigate(new ScoresList());
                    break;
                case 2:
                    JapDarts.instance.quit();
                    break;
            }
        }
    }
}
