/*
 * Tests project files and exports through ProjectPersistence and FontAppLogic: a project survives
 * a save and load, broken files raise ProjectParseException, loading refuses projects above the
 * licence level, and a generated set exports to text, GameMaker and preview files. Licence levels
 * come from TestApp, where null keeps the program's own licence, which these tests treat as the
 * free level.
 */
package com.zenredor.gametools.font.app;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.zenredor.gametools.font.TestApp;
import com.zenredor.gametools.font.model.BitmapType;
import com.zenredor.gametools.font.model.GlowEffectModel;
import com.zenredor.gametools.font.model.Project;
import com.zenredor.gametools.font.model.TextureFormat;
import com.zenredor.gametools.font.model.TextureImage;
import com.zenredor.gametools.font.model.persistence.ProjectParseException;
import com.zenredor.gametools.font.model.persistence.ProjectPersistence;
import com.zenredor.gametools.font.output.PackedGlyphSet;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FontAppLogicTest {
    @TempDir
    Path dir;

    /**
     * Every call writes the same p.typeforge, so a File returned earlier then holds the latest
     * project; each test therefore loads a file before saving the next one.
     */
    private File saved(Project project) throws Exception {
        File file = dir.resolve("p.typeforge").toFile();
        ProjectPersistence.save(project, file);
        return file;
    }

    @Test
    void projectRoundTripsThroughItsFile() throws Exception {
        Project project = Project.createDefault();
        project.getStyleOptions().getLayers().get(0).getEffects().add(new GlowEffectModel(new Color(1, 2, 3, 4), 3, 1));
        TextureImage texture = new TextureImage();
        texture.setName("t.png");
        texture.setFormat(TextureFormat.PNG);
        texture.setUuid(UUID.randomUUID());
        texture.setImageData(new byte[] { 1, 2, 3 });
        project.getTextures().getImages().add(texture);
        project.getCharsetOptions().setAdditionalCharacters("é€");
        Project loaded = ProjectPersistence.load(saved(project));
        // The loaded project is compared through its saved text, so any field lost on the way
        // shows up as a difference.
        assertThat(ProjectPersistence.save(loaded)).isEqualTo(ProjectPersistence.save(project));
        // The extra characters must come after the base set, whose last character is the tilde.
        assertThat(loaded.getCharsetOptions().getChars()).endsWith("~é€");
    }

    @Test
    void brokenFileIsAParseError() throws Exception {
        File file = dir.resolve("b.typeforge").toFile();
        // Valid JSON with an effect of unknown type x must still fail as a parse error.
        Files.writeString(file.toPath(), "{\"font\": {}, \"style\": {\"layers\": [{\"effects\": [{\"type\": \"x\"}]}]}}");
        assertThatThrownBy(() -> ProjectPersistence.load(file)).isInstanceOf(ProjectParseException.class);
        Files.writeString(file.toPath(), "not json");
        // Text that is not JSON fails the same way when loaded through FontAppLogic.
        assertThatThrownBy(() -> new TestApp(null).injector.getInstance(FontAppLogic.class).load(file))
                .isInstanceOf(ProjectParseException.class);
    }

    @Test
    void loadKeepsToTheLicenceLevel() throws Exception {
        Project shadow = Project.createDefault();
        File shadowFile = saved(shadow);
        FontAppLogic free = new TestApp(null).injector.getInstance(FontAppLogic.class);
        // The default project needs more than the free level: it is refused here and accepted at
        // level 1.
        assertThatThrownBy(() -> free.load(shadowFile)).isInstanceOf(ProjectParseException.class);
        FontAppLogic standard = new TestApp(1).injector.getInstance(FontAppLogic.class);
        standard.load(shadowFile);

        // With a glow added, level 1 refuses the project and level 2 loads it.
        shadow.getStyleOptions().getLayers().get(0).getEffects().add(new GlowEffectModel(Color.red, 1, 1));
        File glowFile = saved(shadow);
        assertThatThrownBy(() -> standard.load(glowFile)).isInstanceOf(ProjectParseException.class);
        new TestApp(2).injector.getInstance(FontAppLogic.class).load(glowFile);

        Project pro = Project.createFreeDefault();
        // A project whose own level is set to 2 is refused at level 1 even though it holds only
        // the free defaults.
        pro.setLevel(2);
        File proFile = saved(pro);
        assertThatThrownBy(() -> standard.load(proFile)).isInstanceOf(ProjectParseException.class);
    }

    @Test
    void exportsAngelCodeGameMakerAndPreview() throws Exception {
        TestApp app = new TestApp(null);
        FontAppLogic logic = app.injector.getInstance(FontAppLogic.class);
        // Nothing here asks for generation, so the first set comes from creating FontAppLogic, and
        // getOutput must return that same instance.
        PackedGlyphSet set = app.next();
        assertThat(logic.getOutput()).isSameAs(set);

        logic.export(dir.resolve("title").toFile(), BitmapType.ANGELCODE_TEXT, set);
        String fnt = Files.readString(dir.resolve("title.fnt"));
        // The 95 characters are printable ASCII 32 to 126 (126 - 32 + 1), 65 is A, and the page
        // file name adds the page index to the base name.
        assertThat(fnt).contains("page id=0 file=\"title0.png\"", "chars count=95", "char id=65 ");
        for (int page = 0; page < set.getImages().size(); page++) {
            assertThat(dir.resolve("title" + page + ".png")).exists();
        }

        logic.export(dir.resolve("gm").toFile(), BitmapType.GAMEMAKER, set);
        // The GameMaker export writes a single image named after the base, gm.png.
        assertThat(Files.readString(dir.resolve("gm.font.gmx"))).contains("<glyph character=\"65\"", "<image>gm.png</image>");
        assertThat(dir.resolve("gm.png")).exists();

        logic.exportPreview(dir.resolve("preview").toFile(), set, "Hello World");
        BufferedImage preview = ImageIO.read(dir.resolve("preview.png").toFile());
        // Hello World has 11 characters, so the width must exceed five advances of H, and the
        // height must be exactly one line.
        assertThat(preview.getWidth()).isGreaterThan(set.getGlyphs().get((int) 'H').xadvance() * 5);
        assertThat(preview.getHeight()).isEqualTo(set.getLineHeight());
    }
}
