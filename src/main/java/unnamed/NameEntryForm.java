/*
 * Form shown after a game whose score qualifies for the table; it asks for a name of up to 12
 * characters. Confirm stores that name with the score passed in and shows the scores list, while
 * Cancel discards the score and returns to the menu.
 */
package unnamed;

import com.evdavia.japdarts.app.JapDarts;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class NameEntryForm
    extends Form
    implements CommandListener {
    public Command confirmCommand = null;
    public Command cancelCommand = null;

    public TextField nameField = null;
    public int score = 0;

    public NameEntryForm(int score) {
        super("You made a Best Score!");
        this.score = score;

        nameField = new TextField("Your name", "", 12, TextField.ANY);

        append(nameField);

        confirmCommand = new Command("Confirm", Command.OK, 1);
        cancelCommand = new Command("Cancel", Command.BACK, 1);

        addCommand(confirmCommand);
        addCommand(cancelCommand);

        setCommandListener(this);
    }

    public final void commandAction(Command command, Displayable screen) {
        if (command == confirmCommand) {
            // An empty name is stored as it is. ScoreStore.addScore still drops the entry if it no
            // longer beats any full-table score.
            ScoreStore.instance().addScore(nameField.getString(), score);
            JapDarts.instance.navigate(new ScoresList());
        }
        else if (command == cancelCommand) {
            JapDarts.instance.navigate(new MainMenu());
        }
    }
}
