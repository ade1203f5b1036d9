/*
 * Holds one table entry, a name and its points. The String constructor parses points read back
 * from storage and throws NumberFormatException on text that is not a number.
 */
package unnamed;

public final class Score {
    public String name = null;
    public int score = 0;

    public Score(String name, int score) {
        this.name = name;
        this.score = score;
    }

    public Score(String name, String score) {
        this.name = name;
        this.score = Integer.parseInt(score);
    }
}
