/*
 * A layer of the style: its draws are painted in order, and its effects beneath them.
 */
package com.zenredor.gametools.font.model;

import java.util.ArrayList;
import java.util.List;

public class LayerModel {
    private List<DrawModel> draws = new ArrayList<>();
    private List<EffectModel> effects = new ArrayList<>();

    public List<DrawModel> getDraws() {
        return draws;
    }

    public List<EffectModel> getEffects() {
        return effects;
    }
}
