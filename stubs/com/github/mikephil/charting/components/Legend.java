// Stands in for MPAndroidChart's com.github.mikephil.charting.components.Legend (the chart library
// is not on Maven Central). Its switch is kept; the stand-in LineChart draws no legend.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
