/*
 * Writes a glyph set as a GameMaker .font.gmx file. GameMaker fonts have one texture, so the set
 * must fit on one page; the page writer stores the image and returns the name the XML refers to.
 */
package com.zenredor.gametools.font.output;

import com.zenredor.gametools.font.builder.FontOptions;
import com.zenredor.gametools.font.output.PackedGlyphSet.Glyph;

import java.awt.Font;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class GameMakerFont {

    /**
     * writeXml calls this once, with id 0, before it builds the XML. The name it returns goes into
     * the image element, escaped.
     */
    public interface PageWriter {
        String write(int id, BufferedImage image) throws IOException;
    }

    public static void writeXml(PackedGlyphSet glyphs, File file, PageWriter pageWriter) throws IOException {
        // This check runs before the page writer is called, so no image is stored for a set that
        // is refused.
        if (glyphs.getImages().size() != 1) {
            throw new IOException("A GameMaker font holds one page; raise the bitmap size");
        }
        String image = pageWriter.write(0, glyphs.getImages().get(0));
        FontOptions font = glyphs.getFont();
        StringBuilder xml = new StringBuilder("<font>\n");
        xml.append("  <name>").append(escape(font.getFamily())).append("</name>\n");
        xml.append("  <size>").append(font.getSize()).append("</size>\n");
        // True is written as -1 here, so a bold style writes -1 and a plain style writes 0. Italic
        // below follows the same rule.
        xml.append("  <bold>").append((font.getStyle() & Font.BOLD) != 0 ? -1 : 0).append("</bold>\n");
        xml.append("  <renderhq>-1</renderhq>\n");
        xml.append("  <italic>").append((font.getStyle() & Font.ITALIC) != 0 ? -1 : 0).append("</italic>\n");
        xml.append("  <charset>0</charset>\n  <aa>3</aa>\n  <includeTTF>0</includeTTF>\n  <TTFName></TTFName>\n");
        xml.append("  <texgroups>\n    <texgroup0>0</texgroup0>\n  </texgroups>\n  <ranges>\n");
        // Each glyph gets its own one-character range. Glyphs 65 and 66 give range0 holding 65,65
        // and range1 holding 66,66. range is raised inside the opening tag, so the closing tag
        // uses range - 1 to match.
        int range = 0;
        for (int id : glyphs.getGlyphs().keySet()) {
            xml.append("    <range").append(range++).append('>').append(id).append(',').append(id)
                    .append("</range").append(range - 1).append(">\n");
        }
        xml.append("  </ranges>\n  <glyphs>\n");
        // shift takes the advance and offset takes the x offset. The y offset and the page are not
        // written, and the single-page check above makes the page always 0.
        for (Glyph g : glyphs.getGlyphs().values()) {
            xml.append("    <glyph character=\"").append(g.id()).append("\" x=\"").append(g.x()).append("\" y=\"")
                    .append(g.y()).append("\" w=\"").append(g.width()).append("\" h=\"").append(g.height())
                    .append("\" shift=\"").append(g.xadvance()).append("\" offset=\"").append(g.xoffset()).append("\"/>\n");
        }
        xml.append("  </glyphs>\n  <kerningPairs>\n");
        // Each kerning key is split into code points, as in the .fnt writer, so a key needs two
        // code points.
        glyphs.getKernings().forEach((pair, amount) -> {
            int[] ids = pair.codePoints().toArray();
            xml.append("    <pair first=\"").append(ids[0]).append("\" second=\"").append(ids[1])
                    .append("\" amount=\"").append(amount).append("\"/>\n");
        });
        xml.append("  </kerningPairs>\n  <image>").append(escape(image)).append("</image>\n</font>\n");
        Files.write(file.toPath(), xml.toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Escapes only &, < and >, which is enough for element text. & is replaced first, so the & in
     * the entities added afterwards is not escaped again.
     */
    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
