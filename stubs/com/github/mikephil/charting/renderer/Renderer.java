// Stands in for MPAndroidChart's com.github.mikephil.charting.renderer.Renderer (the chart library is
// not on Maven Central): the base of the chart's renderers, holding the view port they draw in.
package com.github.mikephil.charting.renderer;

import com.github.mikephil.charting.utils.ViewPortHandler;

public abstract class Renderer {
    protected ViewPortHandler mViewPortHandler;

    public Renderer(ViewPortHandler viewPortHandler) {
        this.mViewPortHandler = viewPortHandler;
    }
}
