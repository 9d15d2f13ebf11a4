/*
 * Turns chart x-axis positions into labels taken from a String array given at construction, for an
 * MPAndroidChart axis to display.
 */
package br.com.talsator.xair;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

public class MyXAxisValueFormatter implements IAxisValueFormatter {

    private String[] mValues;

    public MyXAxisValueFormatter(String[] values) {

        this.mValues = values;
    }

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        System.out.println("xAXIS: " + value + "BASE: " + axis);

        // The int cast truncates, so 2.7 reads index 2. Negative positions get an empty label. Any
        // value must stay below mValues.length.
        if (value >= 0) {
            System.out.println("RETORNO XAXIS: " + mValues[(int) value]);
            return mValues[(int) value];
        } else {
            return "";
        }

    }
}
