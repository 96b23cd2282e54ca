/*
 * A halo in one colour around the layer: the layer grown by spread pixels, then blurred. A Pro
 * effect.
 */
package com.zenredor.gametools.font.model;

import java.awt.Color;

public class GlowEffectModel extends EffectModel {
    private int spread;

    public GlowEffectModel(Color color, int blur, int spread) {
        super(color, blur);
        this.spread = spread;
    }

    public int getSpread() {
        return spread;
    }

    @Override
    public int getExtent() {
        return spread + getBlur();
    }
}
