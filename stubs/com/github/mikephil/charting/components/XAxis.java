// Stand-in for MPAndroidChart 3.0.x (com.github.PhilJay:MPAndroidChart, not served by Maven Central).
package com.github.mikephil.charting.components;

/** The horizontal axis, drawn under the chart. */
public class XAxis extends AxisBase {
}
