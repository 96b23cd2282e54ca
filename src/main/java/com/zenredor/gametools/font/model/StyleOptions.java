/*
 * The layers of a style, drawn from first to last, so later layers cover earlier ones.
 */
package com.zenredor.gametools.font.model;

import java.util.ArrayList;
import java.util.List;

public class StyleOptions {
    private List<LayerModel> layers = new ArrayList<>();

    public List<LayerModel> getLayers() {
        return layers;
    }
}
