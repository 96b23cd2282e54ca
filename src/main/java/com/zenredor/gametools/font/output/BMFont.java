/*
 * Writes glyph sets in the AngelCode BMFont text format: the info, common and page lines, one
 * char line per glyph and one kerning line per pair.
 */
package com.zenredor.gametools.font.output;

import com.zenredor.gametools.font.builder.FontOptions;
import com.zenredor.gametools.font.output.PackedGlyphSet.Glyph;

import java.awt.Font;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Holds only static helpers: fromPackedGlyphs makes the font whose page file names the caller then
 * sets, and writeText turns that font into .fnt text.
 */
public class BMFont {

    /**
     * Makes one page per image, with ids 0, 1, 2 and so on, matching the list index that each
     * glyph's page field refers to. File names stay unset until the caller sets them.
     */
    public static BMFFont fromPackedGlyphs(PackedGlyphSet glyphs) {
        List<BMFPage> pages = new ArrayList<>();
        for (int i = 0; i < glyphs.getImages().size(); i++) {
            pages.add(new BMFPage(i));
        }
        return new BMFFont(glyphs, pages);
    }

    /**
     * scaleW and scaleH come from the first image only, so the image list must not be empty. The
     * common line gives one size for every page.
     */
    public static String writeText(BMFFont font) {
        PackedGlyphSet glyphs = font.getGlyphs();
        FontOptions options = glyphs.getFont();
        BufferedImage first = glyphs.getImages().get(0);
        StringBuilder out = new StringBuilder();
        // Bold and italic are found by masking the style. A style of BOLD | ITALIC writes bold=1
        // italic=1, and a plain style writes 0 for both.
        out.append("info face=\"").append(options.getFamily()).append("\" size=").append(options.getSize())
                .append(" bold=").append((options.getStyle() & Font.BOLD) != 0 ? 1 : 0)
                .append(" italic=").append((options.getStyle() & Font.ITALIC) != 0 ? 1 : 0)
                .append(" charset=\"\" unicode=1 stretchH=100 smooth=1 aa=1 padding=0,0,0,0 spacing=1,1\n");
        out.append("common lineHeight=").append(glyphs.getLineHeight()).append(" base=").append(glyphs.getBase())
                .append(" scaleW=").append(first.getWidth()).append(" scaleH=").append(first.getHeight())
                .append(" pages=").append(font.getPages().size()).append(" packed=0\n");
        for (BMFPage page : font.getPages()) {
            out.append("page id=").append(page.getId()).append(" file=\"").append(page.getFile()).append("\"\n");
        }
        // The count is the map's size, so it matches the char lines written below, which follow
        // the map's iteration order.
        out.append("chars count=").append(glyphs.getGlyphs().size()).append('\n');
        for (Glyph g : glyphs.getGlyphs().values()) {
            out.append("char id=").append(g.id()).append(" x=").append(g.x()).append(" y=").append(g.y())
                    .append(" width=").append(g.width()).append(" height=").append(g.height())
                    .append(" xoffset=").append(g.xoffset()).append(" yoffset=").append(g.yoffset())
                    .append(" xadvance=").append(g.xadvance()).append(" page=").append(g.page()).append(" chnl=15\n");
        }
        out.append("kernings count=").append(glyphs.getKernings().size()).append('\n');
        for (Map.Entry<String, Integer> kerning : glyphs.getKernings().entrySet()) {
            // Each key is split by code point, so a pair of supplementary characters still gives
            // two ids. A key needs at least two code points, or pair[1] throws.
            int[] pair = kerning.getKey().codePoints().toArray();
            out.append("kerning first=").append(pair[0]).append(" second=").append(pair[1])
                    .append(" amount=").append(kerning.getValue()).append('\n');
        }
        return out.toString();
    }
}
