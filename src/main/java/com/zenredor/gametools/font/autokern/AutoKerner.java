/*
 * Finds kerning pairs from the glyph shapes. Each glyph is rasterised and, per pixel row, the
 * distance from the pen position to its left ink and from its right ink to its advance is
 * measured. A pair is tightened when the narrowest gap over the rows both glyphs have ink in is
 * wider than the gap between two 'n's, by at most a quarter of the font size. Pairs are only
 * tightened, never widened.
 */
package com.zenredor.gametools.font.autokern;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Map;

public class AutoKerner {

    private static final FontRenderContext CONTEXT = new FontRenderContext(null, true, true);

    /**
     * Kerning amounts in pixels, keyed by the two characters of the pair; pairs without kerning
     * are left out.
     */
    public Map<String, Integer> kern(Font font, String chars) {
        int ascent = (int) Math.ceil(font.getLineMetrics(chars, CONTEXT).getAscent());
        int height = ascent + (int) Math.ceil(font.getLineMetrics(chars, CONTEXT).getDescent());
        Map<Integer, int[][]> profiles = new HashMap<>();
        chars.codePoints().forEach(c -> profiles.put(c, profile(font, c, ascent, height)));

        int[][] n = profile(font, 'n', ascent, height);
        int target = narrowest(n, n);
        int limit = font.getSize() / 4;
        Map<String, Integer> kernings = new HashMap<>();
        for (int first : profiles.keySet()) {
            for (int second : profiles.keySet()) {
                int gap = narrowest(profiles.get(first), profiles.get(second));
                if (gap != Integer.MAX_VALUE && gap > target) {
                    int amount = -Math.min(gap - target, limit);
                    kernings.put(new String(Character.toChars(first)) + new String(Character.toChars(second)), amount);
                }
            }
        }
        return kernings;
    }

    /**
     * Returns {left, right} per row: the space before the ink and after it up to the advance, or
     * -1 where the row is empty.
     */
    private int[][] profile(Font font, int c, int ascent, int height) {
        GlyphVector vector = font.createGlyphVector(CONTEXT, new String(Character.toChars(c)));
        int advance = Math.round(vector.getGlyphMetrics(0).getAdvance());
        int margin = font.getSize();
        BufferedImage image = new BufferedImage(advance + margin * 2, Math.max(1, height), BufferedImage.TYPE_BYTE_GRAY);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
        g.fill(vector.getOutline(margin, ascent));
        g.dispose();
        int[][] rows = new int[2][image.getHeight()];
        for (int y = 0; y < image.getHeight(); y++) {
            rows[0][y] = -1;
            rows[1][y] = -1;
            for (int x = 0; x < image.getWidth(); x++) {
                if ((image.getRGB(x, y) & 0xff) != 0) {
                    if (rows[0][y] < 0) {
                        rows[0][y] = x - margin;
                    }
                    rows[1][y] = margin + advance - x - 1;
                }
            }
        }
        return rows;
    }

    private int narrowest(int[][] first, int[][] second) {
        int gap = Integer.MAX_VALUE;
        for (int y = 0; y < first[0].length; y++) {
            if (first[1][y] >= 0 && second[0][y] >= 0) {
                gap = Math.min(gap, first[1][y] + second[0][y]);
            }
        }
        return gap;
    }
}
