// Stands in for MPAndroidChart's com.github.mikephil.charting.components.Description (the chart
// library is not on Maven Central). Its switch is kept; the stand-in LineChart draws no description.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
