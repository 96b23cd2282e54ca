/*
 * A paint that tiles a texture, found by UUID among the project's textures or the preset
 * textures, over the glyphs from each glyph's origin. scale enlarges the tile.
 */
package com.zenredor.gametools.font.model;

import java.util.UUID;

public class TexturePaintModel extends PaintModel {
    private UUID uuid;
    private double scale;

    public TexturePaintModel(UUID uuid, double scale) {
        this.uuid = uuid;
        this.scale = scale;
    }

    public UUID getUuid() {
        return uuid;
    }

    public double getScale() {
        return scale;
    }
}
