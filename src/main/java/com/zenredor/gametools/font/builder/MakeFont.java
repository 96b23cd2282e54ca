/*
 * Generates a glyph set from a project. Each character of the charset is drawn in the project's
 * font through the style's layers: every layer's draws fill or stroke the outline with their
 * paint, the layer's effects are drawn beneath them from the layer's pixels, and the layers are
 * stacked in order. The glyph images are then packed in rows, tallest first, into square pages of
 * the bitmap size, and the kerning pairs are added. A GameMaker font gets glyph images of the full
 * line height, since that format has no vertical offset. An interrupt of the calling thread stops
 * the work with an InterruptedException as the cause of what is thrown.
 */
package com.zenredor.gametools.font.builder;

import com.zenredor.gametools.font.autokern.AutoKerner;
import com.zenredor.gametools.font.model.BitmapType;
import com.zenredor.gametools.font.model.ColorPaintModel;
import com.zenredor.gametools.font.model.DrawModel;
import com.zenredor.gametools.font.model.EffectModel;
import com.zenredor.gametools.font.model.GlowEffectModel;
import com.zenredor.gametools.font.model.LayerModel;
import com.zenredor.gametools.font.model.Project;
import com.zenredor.gametools.font.model.ShadowEffectModel;
import com.zenredor.gametools.font.model.TextureImage;
import com.zenredor.gametools.font.model.TexturePaintModel;
import com.zenredor.gametools.font.output.PackedGlyphSet;
import com.zenredor.gametools.font.output.PackedGlyphSet.Glyph;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.TexturePaint;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.font.LineMetrics;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;
import javax.inject.Inject;
import javax.inject.Named;

/**
 * go drives one generation. It measures the line, works out one padding from the whole style, then
 * renders each code point's outline into a padded cell with drawGlyph and records the cell's code
 * point, offsets and advance in a list parallel to the images. pack then places the images on
 * pages and builds the result, adding the kerning map from the injected kerner. The preset
 * textures given at construction are merged with the project's own textures on every call, so a
 * texture paint may name either kind. Beyond the kerner and the preset list, no state is kept
 * between calls.
 */
public class MakeFont {

    /**
     * Empty pixels left around each glyph on a page and at the page edges; pack also adds twice
     * this to the page size that a large glyph needs.
     */
    private static final int SPACING = 1;
    private final AutoKerner kerner;
    /**
     * Decoded before the project's textures, so a project texture with the same UUID replaces a
     * preset one in the map.
     */
    private final List<TextureImage> presetTextures;

    @Inject
    public MakeFont(AutoKerner kerner, @Named("presets") List<TextureImage> presetTextures) {
        this.kerner = kerner;
        this.presetTextures = presetTextures;
    }

    public PackedGlyphSet go(Project project) {
        checkInterrupt();
        Font font = project.getFontOptions().toFont();
        // Antialiased with fractional metrics, the same settings AutoKerner measures with.
        FontRenderContext context = new FontRenderContext(null, true, true);
        String chars = project.getCharsetOptions().getChars();
        // Metrics taken over the whole charset give one ascent and one line height shared by every
        // glyph.
        LineMetrics metrics = font.getLineMetrics(chars, context);
        int ascent = (int) Math.ceil(metrics.getAscent());
        // Both are rounded up: an ascent of 29.3 and a descent of 7.1 with no leading give an
        // ascent of 30 and a line height of 37.
        int lineHeight = (int) Math.ceil(metrics.getAscent() + metrics.getDescent() + metrics.getLeading());
        boolean fullHeight = project.getBitmapOptions().getType() == BitmapType.GAMEMAKER;
        Map<UUID, BufferedImage> textures = loadTextures(project);

        // The farthest any draw or effect reaches past the outline, applied to every glyph: a
        // stroke of 3 reaches ceil(1.5) = 2, and a shadow with blur 2 at (2, 2) reaches 4, so pad
        // is 4.
        int pad = 0;
        for (LayerModel layer : project.getStyleOptions().getLayers()) {
            for (DrawModel draw : layer.getDraws()) {
                pad = Math.max(pad, (int) Math.ceil(draw.getStroke() / 2));
            }
            for (EffectModel effect : layer.getEffects()) {
                pad = Math.max(pad, effect.getExtent());
            }
        }

        List<int[]> cells = new ArrayList<>();
        List<BufferedImage> glyphImages = new ArrayList<>();
        // Iterating code points rather than chars gives a character outside the basic plane one
        // cell instead of two halves.
        for (int c : chars.codePoints().toArray()) {
            checkInterrupt();
            GlyphVector vector = font.createGlyphVector(context, new String(Character.toChars(c)));
            // The outline has its origin on the baseline at the pen position, so bounds.y is
            // negative for ink above the baseline.
            Shape outline = vector.getOutline();
            Rectangle bounds = outline.getBounds();
            // A glyph with no ink, such as the space, gets an empty cell with no padding. Unless
            // full height applies, drawGlyph makes a clear 1 by 1 image for it, which pack stores
            // with zero width and height.
            if (bounds.isEmpty()) {
                bounds = new Rectangle(0, 0, 0, 0);
            } else {
                bounds.grow(pad, pad);
            }
            // The horizontal padding is kept, but the vertical extent is replaced by the whole
            // line, starting at the line top.
            if (fullHeight) {
                bounds = new Rectangle(bounds.x, -ascent, bounds.width, lineHeight);
            }
            BufferedImage image = drawGlyph(project, outline, bounds, textures);
            glyphImages.add(image);
            // Each cell holds the code point, the x offset, the y offset from the line top and the
            // rounded advance. A cell whose top is 24 pixels above the baseline, with an ascent of
            // 30, gets a y offset of 6; in full height every y offset is 0.
            cells.add(new int[] { c, bounds.x, bounds.y + ascent, Math.round(vector.getGlyphMetrics(0).getAdvance()) });
        }
        checkInterrupt();
        // Kerning is measured on the plain font, not the styled glyph images.
        return pack(project, font, glyphImages, cells, kerner.kern(font, chars), lineHeight, ascent);
    }

    private void checkInterrupt() {
        // Thread.interrupted clears the flag, so after this throws the thread is no longer marked
        // as interrupted.
        if (Thread.interrupted()) {
            throw new IllegalStateException("Generation interrupted", new InterruptedException());
        }
    }

    /**
     * The textures are decoded on every call. Bytes that fail to read are skipped after the trace
     * is printed, and ImageIO.read gives null for a format it cannot read; in both cases toPaint
     * finds no image.
     */
    private Map<UUID, BufferedImage> loadTextures(Project project) {
        Map<UUID, BufferedImage> textures = new HashMap<>();
        List<TextureImage> all = new ArrayList<>(presetTextures);
        all.addAll(project.getTextures().getImages());
        for (TextureImage texture : all) {
            try {
                textures.put(texture.getUuid(), ImageIO.read(new ByteArrayInputStream(texture.getImageData())));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return textures;
    }

    private BufferedImage drawGlyph(Project project, Shape outline, Rectangle bounds, Map<UUID, BufferedImage> textures) {
        // At least 1 by 1, because BufferedImage rejects a zero size; every layer uses this same
        // size, so the layers line up when stacked.
        BufferedImage glyph = new BufferedImage(Math.max(1, bounds.width), Math.max(1, bounds.height), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = glyph.createGraphics();
        for (LayerModel layer : project.getStyleOptions().getLayers()) {
            // Each layer is drawn alone, so that its effects are built from its pixels only.
            BufferedImage layerImage = new BufferedImage(glyph.getWidth(), glyph.getHeight(), BufferedImage.TYPE_INT_ARGB);
            Graphics2D lg = layerImage.createGraphics();
            lg.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            lg.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
            // Maps the cell's top left to the image origin, so outline coordinates land inside the
            // image.
            lg.translate(-bounds.x, -bounds.y);
            for (DrawModel draw : layer.getDraws()) {
                lg.setPaint(toPaint(draw, textures));
                // A positive width strokes the edge, half inside and half outside, with round caps
                // and joins; a width of zero or less fills the outline.
                if (draw.getStroke() > 0) {
                    lg.setStroke(new BasicStroke(draw.getStroke(), BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
                    lg.draw(outline);
                } else {
                    lg.fill(outline);
                }
            }
            lg.dispose();
            // Effects are drawn onto the glyph before the layer itself, so they sit beneath this
            // layer but above all earlier layers.
            for (EffectModel effect : layer.getEffects()) {
                BufferedImage shape = tint(layerImage, effect.getColor().getRGB());
                if (effect instanceof GlowEffectModel) {
                    // A glow first grows the shape by spread with the maximum filter, then blurs
                    // it as every effect does.
                    shape = blur(shape, ((GlowEffectModel) effect).getSpread(), true);
                }
                shape = blur(shape, effect.getBlur(), false);
                if (effect instanceof ShadowEffectModel) {
                    // The shadow is offset by dx, dy; pixels pushed past the image edge are
                    // clipped.
                    g.drawImage(shape, ((ShadowEffectModel) effect).getDx(), ((ShadowEffectModel) effect).getDy(), null);
                } else {
                    g.drawImage(shape, 0, 0, null);
                }
            }
            // Source-over lets the earlier layers and the effects show through this layer's
            // transparent and partly transparent pixels.
            g.setComposite(AlphaComposite.SrcOver);
            g.drawImage(layerImage, 0, 0, null);
        }
        g.dispose();
        return glyph;
    }

    private Paint toPaint(DrawModel draw, Map<UUID, BufferedImage> textures) {
        if (draw.getPaint() instanceof TexturePaintModel) {
            TexturePaintModel paint = (TexturePaintModel) draw.getPaint();
            BufferedImage texture = textures.get(paint.getUuid());
            if (texture != null) {
                // A scale of zero or less counts as 1; a 64 by 64 texture at scale 0.5 repeats
                // every 32 pixels.
                double scale = paint.getScale() > 0 ? paint.getScale() : 1;
                // The anchor starts at 0, 0 in outline space after drawGlyph's translate, so the
                // tiling follows each glyph's origin and not the page.
                return new TexturePaint(texture, new Rectangle2D.Double(0, 0, texture.getWidth() * scale, texture.getHeight() * scale));
            }
            // A texture with no decoded image paints fully transparent, so the draw leaves no
            // mark.
            return new java.awt.Color(0, 0, 0, 0);
        }
        // Any paint that is not a texture is taken to be a ColorPaintModel.
        return ((ColorPaintModel) draw.getPaint()).getColor();
    }

    /**
     * The image's alpha in one colour; the colour's own alpha scales it.
     */
    private BufferedImage tint(BufferedImage source, int argb) {
        BufferedImage out = new BufferedImage(source.getWidth(), source.getHeight(), BufferedImage.TYPE_INT_ARGB);
        int colorAlpha = argb >>> 24;
        for (int y = 0; y < source.getHeight(); y++) {
            for (int x = 0; x < source.getWidth(); x++) {
                // The source colour is dropped. A source alpha of 128 under a colour alpha of 160
                // becomes 128 * 160 / 255 = 80.
                int alpha = (source.getRGB(x, y) >>> 24) * colorAlpha / 255;
                out.setRGB(x, y, (alpha << 24) | (argb & 0xffffff));
            }
        }
        return out;
    }

    /**
     * A box filter of the given radius over a single-colour image's alpha, taken horizontally and
     * then vertically; with max the largest alpha in the box is taken instead, which grows the
     * shape.
     */
    private BufferedImage blur(BufferedImage source, int radius, boolean max) {
        // A radius of zero or less returns the same image object unchanged.
        if (radius <= 0) {
            return source;
        }
        int w = source.getWidth();
        int h = source.getHeight();
        // Pixel (0, 0) supplies the RGB for the whole result, which relies on the input having one
        // colour, as tint's output does.
        int rgb = source.getRGB(0, 0) & 0xffffff;
        int[] alpha = new int[w * h];
        for (int i = 0; i < alpha.length; i++) {
            alpha[i] = source.getRGB(i % w, i / w) >>> 24;
        }
        // The horizontal pass followed by the vertical pass forms a square box: with max and
        // radius 1, a single opaque pixel becomes a 3 by 3 block.
        for (int pass = 0; pass < 2; pass++) {
            int[] next = new int[alpha.length];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    int sum = 0;
                    for (int d = -radius; d <= radius; d++) {
                        int sx = pass == 0 ? x + d : x;
                        int sy = pass == 0 ? y : y + d;
                        // Pixels beyond the edges count as transparent, so a blur fades toward the
                        // border.
                        int a = sx < 0 || sy < 0 || sx >= w || sy >= h ? 0 : alpha[sy * w + sx];
                        sum = max ? Math.max(sum, a) : sum + a;
                    }
                    // An integer average of 2r+1 samples: with radius 1, a lone 255 in a row
                    // becomes 85, 85, 85.
                    next[y * w + x] = max ? sum : sum / (radius * 2 + 1);
                }
            }
            alpha = next;
        }
        BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        for (int i = 0; i < alpha.length; i++) {
            out.setRGB(i % w, i / w, (alpha[i] << 24) | rgb);
        }
        return out;
    }

    /**
     * Places the glyphs tallest first, left to right in rows, starting a new row when one is full
     * and a new page when a row no longer fits. A page grows past the bitmap size only to hold a
     * glyph larger than it.
     */
    private PackedGlyphSet pack(Project project, Font font, List<BufferedImage> images, List<int[]> cells,
            Map<String, Integer> kernings, int lineHeight, int base) {
        // A 300 pixel tall glyph with a bitmap size of 256 makes every page 302 pixels square.
        int size = project.getBitmapOptions().getSize();
        for (BufferedImage image : images) {
            size = Math.max(size, Math.max(image.getWidth(), image.getHeight()) + SPACING * 2);
        }
        List<Integer> order = new ArrayList<>();
        for (int i = 0; i < images.size(); i++) {
            order.add(i);
        }
        // List.sort is stable, so glyphs of equal height keep their charset order, and the first
        // glyph placed in a row is its tallest.
        order.sort((a, b) -> images.get(b).getHeight() - images.get(a).getHeight());

        List<BufferedImage> pages = new ArrayList<>();
        Glyph[] glyphs = new Glyph[images.size()];
        int page = 0;
        int x = SPACING;
        int y = SPACING;
        int rowHeight = 0;
        for (int i : order) {
            BufferedImage image = images.get(i);
            if (x + image.getWidth() + SPACING > size) {
                x = SPACING;
                y += rowHeight + SPACING;
                rowHeight = 0;
            }
            // The grown size lets any single glyph fit on an empty page, so a new page always has
            // room for the glyph that started it.
            if (y + image.getHeight() + SPACING > size) {
                page++;
                x = SPACING;
                y = SPACING;
                rowHeight = 0;
            }
            // Pages are created only when a glyph lands on them, and all of them share the grown
            // size.
            while (pages.size() <= page) {
                pages.add(new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB));
            }
            int[] cell = cells.get(i);
            // A clear 1 by 1 image marks a glyph with no ink. It is not drawn, and it takes only
            // the spacing along the row.
            boolean blank = image.getWidth() == 1 && image.getHeight() == 1 && image.getRGB(0, 0) == 0;
            int width = blank ? 0 : image.getWidth();
            int height = blank ? 0 : image.getHeight();
            if (!blank) {
                pages.get(page).createGraphics().drawImage(image, x, y, null);
            }
            // Stored at the glyph's charset index, not at its packing position.
            glyphs[i] = new Glyph(cell[0], page, x, y, width, height, cell[1], cell[2], cell[3]);
            x += width + SPACING;
            rowHeight = Math.max(rowHeight, height);
        }
        // Keyed by code point in charset order; getChars yields each code point once, so no entry
        // is overwritten.
        Map<Integer, Glyph> byId = new LinkedHashMap<>();
        for (Glyph glyph : glyphs) {
            byId.put(glyph.id(), glyph);
        }
        return new PackedGlyphSet(project.getFontOptions(), pages, byId, kernings, lineHeight, base);
    }
}
