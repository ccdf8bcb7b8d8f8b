/*
 * Immutable holder for a single text value, which may be null.
 */
package app.model;

public class TextHolder {
    public final String text;

    public TextHolder(String text) {
        this.text = text;
    }
}
