/*
 * An effect drawn beneath a layer from the layer's own pixels. getExtent is how far past the
 * outline it may reach, which the glyph images leave room for.
 */
package com.zenredor.gametools.font.model;

import java.awt.Color;

public abstract class EffectModel {
    private Color color;
    private int blur;

    protected EffectModel(Color color, int blur) {
        this.color = color;
        this.blur = blur;
    }

    public Color getColor() {
        return color;
    }

    public int getBlur() {
        return blur;
    }

    public abstract int getExtent();
}
