/*
 * Unit-tests AxisRenderer.computeLabelRange by reading the label entries and decimal count it
 * writes into the YAxis.
 */
package app.chart;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.github.mikephil.charting.components.YAxis;

import java.util.Arrays;

import org.junit.Test;

public class AxisRendererTest {

    private static float[] entries(YAxis axis) {
        // Trims mEntries to mEntryCount, so the comparison sees only the labels that were
        // computed.
        return Arrays.copyOf(axis.mEntries, axis.mEntryCount);
    }

    @Test
    public void computesRoundLabelsOrForcedEvenOnes() {
        YAxis axis = new YAxis();
        // An empty anonymous subclass is enough here; the null arguments show that these calls
        // need only the axis.
        AxisRenderer renderer = new AxisRenderer(null, null, axis) {
        };

        // 94 / 5 = 18.8 rounds to a step of 20, starting at the first multiple above 3
        axis.setLabelCount(5, false);
        renderer.computeLabelRange(3f, 97f, false);
        // 100 lies past the maximum of 97, so four labels remain, all whole numbers.
        assertArrayEquals(new float[]{20f, 40f, 60f, 80f}, entries(axis), 0f);
        assertEquals(0, axis.mDecimals);

        // a step of 7 becomes 10, the next order of magnitude
        renderer.computeLabelRange(0f, 35f, false);
        assertArrayEquals(new float[]{0f, 10f, 20f, 30f}, entries(axis), 0f);

        // Forced mode gives exactly 6 labels from the minimum to the maximum: the step is (1 - 0)
        // / 5 = 0.2, which needs one decimal.
        axis.setLabelCount(6, true);
        renderer.computeLabelRange(0f, 1f, false);
        assertArrayEquals(new float[]{0f, 0.2f, 0.4f, 0.6f, 0.8f, 1f}, entries(axis), 1e-6f);
        assertEquals(1, axis.mDecimals);

        // An empty range, where the minimum equals the maximum, yields no labels.
        renderer.computeLabelRange(5f, 5f, false);
        assertEquals(0, axis.mEntryCount);
    }
}
