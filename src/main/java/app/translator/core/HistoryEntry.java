package app.translator.core;

/**
 * Plain holder for a sort option: its label, its sort code and whether the order is descending.
 */
public class HistoryEntry {
    public String text;
    public int sortCode;
    public boolean descending;

    public HistoryEntry(String text, int sortCode, boolean descending) {
        this.text = text;
        this.sortCode = sortCode;
        this.descending = descending;
    }
}
