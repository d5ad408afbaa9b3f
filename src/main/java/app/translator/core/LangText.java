/*
 * Both fields are public and unchecked, so either may be null or change after construction.
 */
package app.translator.core;

/**
 * Plain holder for a text and its language code, such as "mr" or "en".
 */
public class LangText {
    public String text;
    public String lang;

    public LangText(String text, String lang) {
        this.text = text;
        this.lang = lang;
    }
}
