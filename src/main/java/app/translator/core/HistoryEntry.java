package app.translator.core;

/**
 * Plain holder for a text, its language id and its favorite flag.
 */
public class HistoryEntry {
    public String text;
    public int langId;
    public boolean favorite;

    public HistoryEntry(String text, int langId, boolean favorite) {
        this.text = text;
        this.langId = langId;
        this.favorite = favorite;
    }
}
