package unnamed;

import static unnamed.Phone.select;
import static unnamed.Phone.start;
import static unnamed.Phone.waitUntil;

import com.evdavia.japdarts.app.JapDarts;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Exit ends the MIDlet: in a JVM of its own, since JapDarts starts once a JVM. */
public class ExitTest {
    @Test
    public void exitEndsTheMidlet() {
        // Item 2 is Exit, which passes once MicroEmulator's current MIDlet is no longer
        // JapDarts.instance.
        select(start(), 2);
        waitUntil("MicroEmulator's launcher", new Phone.Condition() {
            public boolean holds() {
                return MIDletBridge.getCurrentMIDlet() != JapDarts.instance;
            }
        });
    }
}
