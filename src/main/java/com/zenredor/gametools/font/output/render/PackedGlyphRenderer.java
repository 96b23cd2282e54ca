/*
 * Draws text from a glyph set's pages, as a game would: each glyph's page area is copied to the
 * pen position plus its offsets, the pen moves by the advance, and kerning is applied between
 * pairs when enabled. Lines break at '\n'. The image is filled with the background colour when
 * one is given, and gets a margin of a quarter line around the text when asked for.
 */
package com.zenredor.gametools.font.output.render;

import com.zenredor.gametools.font.output.PackedGlyphSet;
import com.zenredor.gametools.font.output.PackedGlyphSet.Glyph;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

public class PackedGlyphRenderer {
    private final boolean kerning;
    private final boolean margin;
    private final Color background;

    public PackedGlyphRenderer() {
        this(true, false, null);
    }

    public PackedGlyphRenderer(boolean kerning, boolean margin, Color background) {
        this.kerning = kerning;
        this.margin = margin;
        this.background = background;
    }

    public RenderedText render(String text, PackedGlyphSet glyphs) {
        String[] lines = text.split("\n", -1);
        int inset = margin ? glyphs.getLineHeight() / 4 : 0;
        int width = 1;
        for (String line : lines) {
            width = Math.max(width, layout(line, glyphs, null, 0, 0));
        }
        BufferedImage image = new BufferedImage(width + inset * 2, glyphs.getLineHeight() * lines.length + inset * 2,
                BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        if (background != null) {
            g.setColor(background);
            g.fillRect(0, 0, image.getWidth(), image.getHeight());
        }
        for (int i = 0; i < lines.length; i++) {
            layout(lines[i], glyphs, g, inset, inset + i * glyphs.getLineHeight());
        }
        g.dispose();
        return new RenderedText(image);
    }

    /**
     * Returns the line's width; draws it as well when g is given. Characters without a glyph are
     * skipped.
     */
    private int layout(String line, PackedGlyphSet glyphs, Graphics2D g, int left, int top) {
        int pen = 0;
        int right = 0;
        int previous = -1;
        for (int c : line.codePoints().toArray()) {
            Glyph glyph = glyphs.getGlyphs().get(c);
            if (glyph == null) {
                continue;
            }
            if (kerning && previous >= 0) {
                pen += glyphs.getKerning(previous, c);
            }
            if (g != null && glyph.width() > 0) {
                int x = left + pen + glyph.xoffset();
                int y = top + glyph.yoffset();
                g.drawImage(glyphs.getImages().get(glyph.page()), x, y, x + glyph.width(), y + glyph.height(),
                        glyph.x(), glyph.y(), glyph.x() + glyph.width(), glyph.y() + glyph.height(), null);
            }
            right = Math.max(right, pen + Math.max(glyph.xadvance(), glyph.xoffset() + glyph.width()));
            pen += glyph.xadvance();
            previous = c;
        }
        return right;
    }
}
