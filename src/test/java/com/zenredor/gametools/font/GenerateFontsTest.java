/*
 * Runs GenerateFonts.main end to end over a temporary fonts folder and checks the preview image,
 * the index page and one zipped font that it writes. The folder names are read out of the string
 * array in the GenerateFonts source, and each folder gets a copy of the DejaVu Sans file, so the
 * test needs that file at its system path. The input and output folders go in through the
 * generate.fonts and generate.output system properties, which must be set before main runs.
 */
package com.zenredor.gametools.font;

import static org.assertj.core.api.Assertions.assertThat;

import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GenerateFontsTest {
    @TempDir
    Path dir;

    @Test
    void writesPreviewsZipsAndIndex() throws Exception {
        File ttf = new File("/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf");
        String source = new String(Files.readAllBytes(new File("src/main/java/com/zenredor/gametools/font/GenerateFonts.java").toPath()));
        // The 14 skips the length of "new String[] {" itself, and the list ends at the first "};"
        // after it, so only that one array literal is read.
        String list = source.substring(source.indexOf("new String[] {") + 14, source.indexOf("};", source.indexOf("new String[] {")));
        // Quotes and whitespace are stripped before splitting on commas; a trailing comma leaves
        // an empty name, which is skipped.
        for (String name : list.replaceAll("[\"\\s]", "").split(",")) {
            if (!name.isEmpty()) {
                Files.createDirectories(dir.resolve("fonts/" + name));
                Files.copy(ttf.toPath(), dir.resolve("fonts/" + name + "/" + name + ".ttf"));
            }
        }
        System.setProperty("generate.fonts", dir.resolve("fonts").toString());
        System.setProperty("generate.output", dir.resolve("out").toString());
        GenerateFonts.main(new String[0]);

        // Every folder holds the same font, so the expected names use the family read from the
        // file, lower-cased with spaces removed: "DejaVu Sans" becomes dejavusans.
        String family = Font.createFont(Font.TRUETYPE_FONT, ttf).getFamily().toLowerCase().replace(" ", "");
        Path out = dir.resolve("out");
        assertThat(out.resolve("gold-" + family + ".png")).exists();
        assertThat(Files.readString(out.resolve("index.html"))).contains("gold-" + family + ".png", "kaboom-" + family + ".zip");
        List<String> entries = new ArrayList<>();
        try (ZipFile zip = new ZipFile(out.resolve("gold-" + family + ".zip").toFile())) {
            zip.stream().forEach(e -> entries.add(e.getName()));
        }
        // The zip must hold the font description and its first page image, numbered from 0.
        assertThat(entries).contains("gold-" + family + ".fnt", "gold-" + family + "0.png");
    }
}
