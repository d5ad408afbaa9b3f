/*
 * Maps a spinner code to an ORDER BY suffix that callers append to a query. The leading space lets
 * plain concatenation work.
 */
package app.translator.core;

/**
 * Sort clauses for the history screen's sort spinner. The date order is the id order.
 */
public class SortOrder {

    /**
     * Codes: 4 name descending, 3 name ascending, 2 date descending, 1 date ascending; any other
     * code adds no order.
     */
    public static String orderBy(int code) {
        switch (code) {
            case 4:
                return " ORDER BY text1 DESC";
            case 3:
                return " ORDER BY text1 ASC";
            case 2:
                return " ORDER BY id DESC";
            case 1:
                return " ORDER BY id ASC";
            // An empty suffix leaves rows in whatever order the query yields.
            default:
                return "";
        }
    }
}
