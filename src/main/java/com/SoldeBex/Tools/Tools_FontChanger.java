/*
 * Resizes a component's font by a point delta, optionally making it bold and descending into child
 * components; the two shorter overloads call the full one with defaults.
 */
package com.SoldeBex.Tools;

import java.awt.Component;
import java.awt.Container;
import java.awt.Font;

public class Tools_FontChanger {

    public static void changeSizeOfFont(Component component, int sizeChange) {
        changeSizeOfFont(component, sizeChange, null, false, false);
    }

    // font: the font to size (null: each component's own); recursive: also the components inside
    public static void changeSizeOfFont(Component component, int sizeChange, Font font, boolean recursive) {
        changeSizeOfFont(component, sizeChange, font, recursive, false);
    }

    public static void changeSizeOfFont(Component component, int sizeChange, Font font, boolean recursive,
            boolean bold) {
        Font base = font != null ? font : component.getFont();
        if (base != null) {
            int style = bold ? base.getStyle() | Font.BOLD : base.getStyle();
            // The size is floored at 1 point, so a large negative delta, such as 10 + (-12), gives
            // 1 rather than a non-positive size.
            component.setFont(base.deriveFont(style, Math.max(1f, base.getSize2D() + sizeChange)));
        }
        if (recursive && component instanceof Container)
            for (Component child : ((Container) component).getComponents())
                changeSizeOfFont(child, sizeChange, font, true, bold);
    }
}
