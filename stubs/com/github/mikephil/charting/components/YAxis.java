// Stand-in for MPAndroidChart 3.0.x (com.github.PhilJay:MPAndroidChart, not served by Maven Central).
package com.github.mikephil.charting.components;

/** The vertical axis; its labels are drawn inside the chart on the left. */
public class YAxis extends AxisBase {
}
