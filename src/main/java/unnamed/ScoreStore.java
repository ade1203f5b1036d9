/*
 * Singleton that keeps a best-first table of at most 25 scores in memory and mirrors it to a
 * record store named "scores". reload must run before qualifiesFor, addScore or the scores field
 * is used, because scores is null until load creates it. Each record holds the name, a "|||"
 * separator and the points, and every save rewrites the whole store.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class ScoreStore {
    public Vector scores = null;

    public static ScoreStore instance = null;

    public static ScoreStore instance() {
        if (instance == null) {
            instance = new ScoreStore();
        }

        return instance;
    }

    public final void reload() {
        load();
    }

    public final boolean qualifiesFor(int score) {
        // A score qualifies when the table has room or some entry is strictly lower, so a full
        // table rejects a tie with its lowest score.
        boolean result = (scores.size() < 25);

        if (!result) {
            for (int i = 0; i < scores.size(); i++) {
                if (((Score) scores.elementAt(i)).score < score) {
                    result = true;
                    break;
                }
            }
        }

        return result;
    }

    public final void addScore(String name, int score) {
        boolean added = false;

        // Inserts before the first strictly lower entry, so equal scores already stored stay
        // ahead. The table is trimmed back to 25, and it is saved only when it changed.
        for (int i = 0; i < scores.size(); i++) {
            if (((Score) scores.elementAt(i)).score < score) {
                scores.insertElementAt(new Score(name, score), i);
                added = true;
                break;
            }
        }

        if (added && scores.size() > 25) scores.removeElement(scores.lastElement());

        if (!added && scores.size() < 25) {
            scores.addElement(new Score(name, score));
            added = true;
        }

        if (added) save();
    }

    private void save() {
        RecordStore recordStore = null;

        try {
            // The old store is deleted first so the rewrite does not add to the old records. A
            // failure here, such as when no store exists yet, is ignored.
            RecordStore.deleteRecordStore("scores");
        }
        catch (Exception e) {
        }

        try {
            recordStore = RecordStore.openRecordStore("scores", true);
            String line = null;

            for (int i = scores.size() - 1; i >= 0; i--) {
                Score entry = (Score) scores.elementAt(i);
                // Names must not contain the separator, because load splits each record at its
                // first occurrence.
                line = entry.name + "|||" + entry.score;
                byte[] recordData = line.getBytes();

                recordStore.addRecord(recordData, 0, recordData.length);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            try {
                // If opening failed, recordStore is null and this close throws, and the catch
                // swallows it.
                recordStore.closeRecordStore();
            }
            catch (Exception ignore) {
            }
        }
    }

    private void load() {
        RecordStore recordStore = null;

        // A fresh Vector is created before reading, so a failure leaves an empty table or the
        // entries read so far.
        scores = new Vector();

        try {
            recordStore = RecordStore.openRecordStore("scores", true);
            RecordEnumeration records = recordStore.enumerateRecords(null, null, false);

            while (records.hasNextElement()) {
                byte[] recordData = records.nextRecord();

                String line = new String(recordData, 0, recordData.length);
                // A record without the separator makes indexOf return -1 and substring throw,
                // which stops loading at that record.
                int separatorPos = line.indexOf("|||");
                String name = line.substring(0, separatorPos);
                String score = line.substring(separatorPos + "|||".length());

                scores.addElement(new Score(name, score));
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            try {
                recordStore.closeRecordStore();
            }
            catch (Exception ignore) {
            }
        }
    }
}
