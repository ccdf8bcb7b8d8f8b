/*
 * getValue is the ordinal, so reordering or inserting constants changes what a stored value means;
 * for example, CTS_1Year is 3.
 */
package app.exchange;

/**
 * Chart timespans in the order of timespans_array; the value is the index stored in
 * pref_defaultChartTimespan_key and handed to the timespan dialog.
 */
public enum ChartTimespan {
    CTS_1Day,
    CTS_5Day,
    CTS_1Month,
    CTS_1Year,
    CTS_5Year,
    CTS_Maximum;

    public int getValue() {
        return ordinal();
    }
}
