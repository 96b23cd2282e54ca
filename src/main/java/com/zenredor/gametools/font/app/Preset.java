/*
 * A named style preset: the style's layers and the preview background it is meant for.
 */
package com.zenredor.gametools.font.app;

import com.zenredor.gametools.font.model.StyleOptions;

import java.awt.Color;

public class Preset {
    private StyleOptions styleOptions;
    private Color background;

    public StyleOptions getStyleOptions() {
        return styleOptions;
    }

    public void setStyleOptions(StyleOptions styleOptions) {
        this.styleOptions = styleOptions;
    }

    public Color getBackground() {
        return background;
    }

    public void setBackground(Color background) {
        this.background = background;
    }
}
