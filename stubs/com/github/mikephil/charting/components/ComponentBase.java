// Stands in for MPAndroidChart's com.github.mikephil.charting.components.ComponentBase (the chart
// library is not on Maven Central): the on/off switch every chart component has.
package com.github.mikephil.charting.components;

public abstract class ComponentBase {
    protected boolean mEnabled = true;

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public boolean isEnabled() {
        return mEnabled;
    }
}
