/*
 * Enum whose value indexes an expanded row's chart slots, so CID_SPARKCHART_1M is slot 2.
 * CID_MAXIMUM is the slot count, not a chart, and isSparkChart picks out the three small charts.
 */
package app.exchange;

/**
 * The charts of an expanded row; the value is the chart's slot in Stock.charts, and
 * CID_MAXIMUM's value is the number of slots.
 */
public enum ChartId {
    CID_FULLCHART(0),
    CID_SPARKCHART_1D(1),
    CID_SPARKCHART_1M(2),
    CID_SPARKCHART_1Y(3),
    CID_MAXIMUM(4);

    private final int value;

    ChartId(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public boolean isSparkChart() {
        return this == CID_SPARKCHART_1D || this == CID_SPARKCHART_1M || this == CID_SPARKCHART_1Y;
    }
}
