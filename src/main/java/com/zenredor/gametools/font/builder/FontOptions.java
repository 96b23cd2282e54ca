/*
 * The font the glyphs are drawn in: an installed family, a pixel size and an AWT style
 * (Font.PLAIN, BOLD, ITALIC or both).
 */
package com.zenredor.gametools.font.builder;

import java.awt.Font;

public class FontOptions {
    private String family = Font.SANS_SERIF;
    private int size = 32;
    private int style = Font.PLAIN;

    public String getFamily() {
        return family;
    }

    public void setFamily(String family) {
        this.family = family;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getStyle() {
        return style;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public Font toFont() {
        return new Font(family, style, size);
    }
}
