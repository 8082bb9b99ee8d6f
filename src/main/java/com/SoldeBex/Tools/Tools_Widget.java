/*
 * Reads numbers from Swing text fields, falling back to a default and clamping into a range, then
 * writes the value actually used back into the field so the user sees the correction. It also sets
 * the enabled state across a container tree.
 */
package com.SoldeBex.Tools;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JTextField;

public class Tools_Widget {

    // the number in the text, or the default when there is none, kept within [min, max]
    public static double extractDouble(String text, double defaultValue, double min, double max) {
        double value;
        try {
            value = Double.parseDouble(text.trim());
        } catch (Exception e) {
            value = defaultValue;
        }
        // parseDouble accepts "NaN", which the clamp below would pass through unchanged, so it is
        // replaced by the default.
        if (Double.isNaN(value))
            value = defaultValue;
        return Math.max(min, Math.min(max, value));
    }

    // as above; the field shows the value used when it had to be corrected
    public static double extractDouble(JTextField field, double defaultValue, double min, double max) {
        String text = field.getText();
        double value = extractDouble(text, defaultValue, min, max);
        try {
            // The field is rewritten only when the typed text does not already parse to the
            // returned value; for example, "2.50" with value 2.5 is left as typed.
            if (Double.parseDouble(text.trim()) == value)
                return value;
        } catch (Exception e) {
        }
        field.setText(Double.toString(value));
        return value;
    }

    public static int extractInteger(JTextField field, int defaultValue, int min, int max) {
        String text = field.getText();
        int value;
        try {
            value = Math.max(min, Math.min(max, Integer.parseInt(text.trim())));
        } catch (Exception e) {
            // The default is clamped as well.
            value = Math.max(min, Math.min(max, defaultValue));
        }
        if (!Integer.toString(value).equals(text.trim()))
            field.setText(Integer.toString(value));
        return value;
    }

    public static void setEnabled(Container container, boolean enabled, boolean recursive) {
        container.setEnabled(enabled);
        for (Component child : container.getComponents()) {
            if (recursive && child instanceof Container)
                setEnabled((Container) child, enabled, true);
            else
                child.setEnabled(enabled);
        }
    }
}
