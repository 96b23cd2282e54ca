/*
 * A piece of text drawn with a glyph set.
 */
package com.zenredor.gametools.font.output.render;

import java.awt.image.BufferedImage;

public class RenderedText {
    private final BufferedImage image;

    public RenderedText(BufferedImage image) {
        this.image = image;
    }

    public BufferedImage getImage() {
        return image;
    }
}
