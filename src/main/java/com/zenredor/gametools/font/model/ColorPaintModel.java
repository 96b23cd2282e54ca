/*
 * A flat colour paint.
 */
package com.zenredor.gametools.font.model;

import java.awt.Color;

/**
 * Holds one AWT Color, which MakeFont sets as the draw's Graphics2D paint.
 */
public class ColorPaintModel extends PaintModel {
    private Color color;

    public ColorPaintModel(Color color) {
        this.color = color;
    }

    public Color getColor() {
        return color;
    }
}
