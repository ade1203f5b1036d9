/*
 * Read-only list of the best scores, numbered from 1 in table order as "rank) name: points", with
 * commands to return to the menu or start a new game. It reads ScoreStore's vector once at
 * construction, so it shows the table as it was then.
 */
package unnamed;

import com.evdavia.japdarts.app.JapDarts;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public final class ScoresList
    extends List
    implements CommandListener {
    public Command menuCommand = null;
    public Command newGameCommand = null;

    public ScoresList() {
        super("Best scores", List.IMPLICIT);
        menuCommand = new Command("Menu", Command.BACK, 1);
        newGameCommand = new Command("New game", Command.OK, 1);
        addCommand(menuCommand);
        addCommand(newGameCommand);
        setCommandListener(this);

        Vector scores = ScoreStore.instance().scores;
        Score score = null;

        for (int i = 0; i < scores.size(); i++) {
            score = (Score) scores.elementAt(i);
            append((i + 1) + ") " + score.name + ": " + score.score, null);
        }
    }

    public final void commandAction(Command command, Displayable screen) {
        // Both commands build a fresh screen, so a new game always starts a new canvas with its
        // own thread.
        if (command == menuCommand) {
            JapDarts.instance.navigate(new MainMenu());
        }
        else if (command == newGameCommand) {
            JapDarts.instance.navigate(new GameCanvas());
        }
    }
}
