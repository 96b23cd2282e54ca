/*
 * Receives each newly generated glyph set for display.
 */
package com.zenredor.gametools.font.builder;

import com.zenredor.gametools.font.output.PackedGlyphSet;

public interface FontView {
    void setImages(PackedGlyphSet images);
}
