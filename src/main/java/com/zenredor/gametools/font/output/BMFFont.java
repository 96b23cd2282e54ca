/*
 * An AngelCode font description: the glyph set it describes and its pages, whose file names the
 * caller sets before the text is written.
 */
package com.zenredor.gametools.font.output;

import java.util.List;

public class BMFFont {
    private final PackedGlyphSet glyphs;
    private final List<BMFPage> pages;

    public BMFFont(PackedGlyphSet glyphs, List<BMFPage> pages) {
        this.glyphs = glyphs;
        this.pages = pages;
    }

    public PackedGlyphSet getGlyphs() {
        return glyphs;
    }

    public List<BMFPage> getPages() {
        return pages;
    }
}
