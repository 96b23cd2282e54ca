/*
 * The result of a generation: the page images and, per glyph, its character, page, place on the
 * page, offset from the pen position at the top of the line, and advance; plus the kerning
 * amounts by character pair and the line metrics.
 */
package com.zenredor.gametools.font.output;

import com.zenredor.gametools.font.builder.FontOptions;

import java.awt.image.BufferedImage;
import java.util.List;
import java.util.Map;

public class PackedGlyphSet {

    public record Glyph(int id, int page, int x, int y, int width, int height, int xoffset, int yoffset,
            int xadvance) {
    }

    private final FontOptions font;
    private final List<BufferedImage> images;
    private final Map<Integer, Glyph> glyphs;
    private final Map<String, Integer> kernings;
    private final int lineHeight;
    private final int base;

    public PackedGlyphSet(FontOptions font, List<BufferedImage> images, Map<Integer, Glyph> glyphs,
            Map<String, Integer> kernings, int lineHeight, int base) {
        this.font = font;
        this.images = images;
        this.glyphs = glyphs;
        this.kernings = kernings;
        this.lineHeight = lineHeight;
        this.base = base;
    }

    public FontOptions getFont() {
        return font;
    }

    public List<BufferedImage> getImages() {
        return images;
    }

    /**
     * Keyed by code point, in charset order.
     */
    public Map<Integer, Glyph> getGlyphs() {
        return glyphs;
    }

    /**
     * Keyed by the two characters of the pair, e.g. "AV".
     */
    public Map<String, Integer> getKernings() {
        return kernings;
    }

    public int getKerning(int first, int second) {
        return kernings.getOrDefault(new String(Character.toChars(first)) + new String(Character.toChars(second)), 0);
    }

    public int getLineHeight() {
        return lineHeight;
    }

    public int getBase() {
        return base;
    }
}
