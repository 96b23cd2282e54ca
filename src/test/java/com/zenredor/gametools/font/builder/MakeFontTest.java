/*
 * Runs MakeFont.go on projects and checks the packed result by reading pixels back from the page
 * images. inked reports whether a glyph's rectangle holds a fully opaque pixel, of any colour or
 * of one RGB colour, and the tests use it to check that every character was drawn and that a
 * texture fill keeps the texture's colour. A further test checks that an interrupted thread stops
 * generation.
 */
package com.zenredor.gametools.font.builder;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.catchThrowable;

import com.zenredor.gametools.font.TestApp;
import com.zenredor.gametools.font.model.DrawModel;
import com.zenredor.gametools.font.model.LayerModel;
import com.zenredor.gametools.font.model.Project;
import com.zenredor.gametools.font.model.TextureFormat;
import com.zenredor.gametools.font.model.TextureImage;
import com.zenredor.gametools.font.model.TexturePaintModel;
import com.zenredor.gametools.font.output.PackedGlyphSet;
import com.zenredor.gametools.font.output.PackedGlyphSet.Glyph;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.UUID;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

class MakeFontTest {
    /**
     * JUnit makes a new test instance for each test method, so each test gets its own injector and
     * MakeFont.
     */
    private final MakeFont makeFont = new TestApp(null).injector.getInstance(MakeFont.class);

    /**
     * An rgb below 0, such as -1, accepts any colour; otherwise the low 24 bits must match.
     * Example: the opaque pixel 0xffff1020 has alpha 0xff = 255 and colour 0xff1020.
     */
    private static boolean inked(PackedGlyphSet set, int c, int rgb) {
        Glyph g = set.getGlyphs().get(c);
        BufferedImage page = set.getImages().get(g.page());
        for (int y = g.y(); y < g.y() + g.height(); y++) {
            for (int x = g.x(); x < g.x() + g.width(); x++) {
                int p = page.getRGB(x, y);
                if ((p >>> 24) == 255 && (rgb < 0 || (p & 0xffffff) == rgb)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    void everyCharacterGetsAGlyphOnAPage() {
        Project project = Project.createDefault();
        // A 128-pixel page is too small for the default set, so the glyphs must spill onto more
        // than one page.
        project.getBitmapOptions().setSize(128);
        PackedGlyphSet set = makeFont.go(project);
        assertThat(set.getImages().size()).isGreaterThan(1);
        assertThat(set.getGlyphs().keySet()).hasSize(95);
        // The space is skipped because it leaves no ink.
        project.getCharsetOptions().getChars().chars().filter(c -> c != ' ')
                .forEach(c -> assertThat(inked(set, c, -1)).as("glyph %c", c).isTrue());
        // The kerning table is checked both ways: the pair A-V must move closer, and n-n must not
        // move.
        assertThat(set.getKerning('A', 'V')).isNegative();
        assertThat(set.getKerning('n', 'n')).isZero();
    }

    @Test
    void texturePaintUsesTheTexturePixels() throws Exception {
        // Every one of the 16 pixels is 0xff1020; TYPE_INT_RGB keeps them opaque, which inked
        // requires.
        BufferedImage red = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 16; i++) {
            red.setRGB(i % 4, i / 4, 0xff1020);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(red, "png", png);
        Project project = Project.createFreeDefault();
        TextureImage texture = new TextureImage();
        texture.setFormat(TextureFormat.PNG);
        texture.setUuid(UUID.randomUUID());
        texture.setImageData(png.toByteArray());
        project.getTextures().getImages().add(texture);
        LayerModel layer = new LayerModel();
        // The only layer draws with the texture, so the glyph must show the exact texture colour.
        layer.getDraws().add(new DrawModel(new TexturePaintModel(texture.getUuid(), 1), 0));
        project.getStyleOptions().getLayers().clear();
        project.getStyleOptions().getLayers().add(layer);
        assertThat(inked(makeFont.go(project), 'M', 0xff1020)).isTrue();
    }

    @Test
    void anInterruptEndsGenerationWithInterruptedExceptionCause() {
        // The flag is set before go starts, so generation meets it at once; the test expects the
        // InterruptedException as the cause of what is thrown.
        Thread.currentThread().interrupt();
        Throwable thrown = catchThrowable(() -> makeFont.go(Project.createDefault()));
        assertThat(thrown.getCause()).isInstanceOf(InterruptedException.class);
    }
}
