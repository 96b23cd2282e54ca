/*
 * A copy of the layer in one colour, moved by dx, dy and blurred. The one effect a Standard
 * licence may use.
 */
package com.zenredor.gametools.font.model;

import java.awt.Color;

public class ShadowEffectModel extends EffectModel {
    private int dx;
    private int dy;

    public ShadowEffectModel(Color color, int blur, int dx, int dy) {
        super(color, blur);
        this.dx = dx;
        this.dy = dy;
    }

    public int getDx() {
        return dx;
    }

    public int getDy() {
        return dy;
    }

    @Override
    public int getExtent() {
        return Math.max(Math.abs(dx), Math.abs(dy)) + getBlur();
    }
}
