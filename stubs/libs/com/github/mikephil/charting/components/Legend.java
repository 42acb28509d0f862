/*
 * Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting): the chart's legend; the
 * stand-in chart draws none.
 */
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
