/*
 * One pass over the glyph outline: a fill when stroke is 0, otherwise an outline of that width,
 * painted with the paint.
 */
package com.zenredor.gametools.font.model;

public class DrawModel {
    private PaintModel paint;
    private float stroke;

    public DrawModel(PaintModel paint, float stroke) {
        this.paint = paint;
        this.stroke = stroke;
    }

    public PaintModel getPaint() {
        return paint;
    }

    public float getStroke() {
        return stroke;
    }
}
