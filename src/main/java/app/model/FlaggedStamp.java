/*
 * Immutable holder of a label, an enabled flag and a timestamp; the boxed fields may be null.
 */
package app.model;

public class FlaggedStamp {
    public final String label;
    public final Boolean enabled;
    public final Long timestamp;

    public FlaggedStamp(String label, Boolean isEnabled, Long timestamp) {
        this.label = label;
        this.enabled = isEnabled;
        this.timestamp = timestamp;
    }
}
