/*
 * Mutable holder with public fields and no checks; any field may be null or reassigned after
 * construction.
 */
package app.translator.core;

/**
 * One stored row of the history or favorite table: its id, the source text and the translation.
 */
public class HistoryItem {
    public int id;
    public LangText source;
    public LangText target;

    public HistoryItem(int id, LangText source, LangText target) {
        this.id = id;
        this.source = source;
        this.target = target;
    }
}
