/*
 * Generates a gallery of sample bitmap fonts. Each listed TrueType file is loaded and registered
 * with the local graphics environment. Every preset style from Presets is then combined with every
 * font family through MakeFont. Each pair yields a preview PNG, rendered with the preset's name as
 * its text, and a zip holding .fnt text plus page images, both in one output directory. An HTML
 * index is built in a StringBuilder as the loop runs; it shows the previews two to a row, with CSS
 * rules and a select box that reveal only the chosen family.
 */
package com.zenredor.gametools.font;

import com.zenredor.gametools.font.app.Preset;
import com.zenredor.gametools.font.app.Presets;
import com.zenredor.gametools.font.builder.MakeFont;
import com.zenredor.gametools.font.config.AppModule;
import com.zenredor.gametools.font.model.Project;
import com.zenredor.gametools.font.output.BMFFont;
import com.zenredor.gametools.font.output.BMFPage;
import com.zenredor.gametools.font.output.BMFont;
import com.zenredor.gametools.font.output.PackedGlyphSet;
import com.zenredor.gametools.font.output.render.PackedGlyphRenderer;
import com.zenredor.gametools.font.output.render.RenderedText;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Stage;

import java.awt.Color;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.apache.commons.io.IOUtils;

public class GenerateFonts {

	public static void main(String[] args) throws Exception {
		// In the DEVELOPMENT stage Guice creates singletons lazily, when first requested, instead
		// of eagerly at injector creation.
		Injector injector = Guice.createInjector(Stage.DEVELOPMENT,
				new AppModule());
		
		File output = new File(System.getProperty("generate.output", "/Users/user/Documents/github/gametools/site/typeforge/presets"));
		output.mkdirs();
		
		Presets presets = injector.getInstance(Presets.class);
		MakeFont makeFont = injector.getInstance(MakeFont.class);

		// Each entry is both a folder name under root and the stem of its .ttf file; the loop
		// below overwrites it with the family name of the loaded font.
		String[] fonts = new String[] {
				"Anton",
				"ArchitectsDaughter",
				"Bangers",
				"ChangaOne",
				"FontdinerSwanky",
				"FugazOne",
				"Inconsolata",
				"Lato", 
				"Lora",
				"LuckiestGuy",
				"OpenSans",
				"Oswald",
				"Play",
				"PoiretOne",
				"PT_Sans",
				"Righteous",
				"Roboto",
				"SigmarOne", 
				"Slabo27px",
				"SpecialElite",
				"SourceSansPro", 
				
		};
		File root = new File(System.getProperty("generate.fonts", "/Users/user/Documents/github/gametools/gametools/font/font-app/fonts"));
		for (int i = 0; i < fonts.length; i++) {
			String font = fonts[i];
			GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
			// Prefers <name>/<name>-Regular.ttf and falls back to <name>/<name>.ttf; if neither
			// can be read, createFont throws an IOException and the whole run stops.
			File fontFile = new File(root, font + "/" + font + "-Regular.ttf");
			if (!fontFile.exists()) {
				fontFile = new File(root, font + "/" + font + ".ttf");
			}
			Font createdFont = Font.createFont(Font.TRUETYPE_FONT, fontFile);
			// Registering makes the family name usable for font lookup in this JVM, so the family
			// set on each Project below names an installed font.
			ge.registerFont(createdFont);
			
			// From here on the array holds family names, which may contain spaces; CSS classes and
			// file names use them lowercased with spaces removed, e.g. "Open Sans" becomes
			// "opensans".
			fonts[i] = createdFont.getFamily();
		}
		
		StringBuilder html = new StringBuilder();
		html.append("<head>\n");
		html.append("<style>\n");
		html.append(".font .inside { border: 1px solid #ddd; border-radius: 4px 4px 0px 0px; margin: 10px; padding: 10px; }\n");
		html.append("img.black { box-shadow: 0px 0px 2px black; background-color: black; padding: 2px 10px; }\n");
		for (String font : fonts) {
			String familyname = font.toLowerCase().replace(" ", "");
			// One pair of rules per family: elements tagged font-<family> stay hidden unless body
			// carries the same class, and are size-capped when it does.
			html.append("body:not(.font-"+familyname+") .font-" + familyname + " { display: none; }\nbody.font-"+familyname+" .font-" + familyname + " { max-height: 50px; max-width: 95%; }\n");
		}
		html.append("</style>");
		html.append("<link rel=\"stylesheet\" href=\"https://maxcdn.bootstrapcdn.com/bootstrap/3.3.4/css/bootstrap.min.css\">");
		html.append("</head>\n");
		html.append("<body>");
		
		Map<String, Preset> all = presets.getStyles();
		int index = 0;
		html.append("<div class=\"container\">");
		html.append("<h1>Free Bitmap Fonts</h1>");
		html.append("<p>These fonts were generated with the <a href=\"/typeforge\">Pro version of TypeForge</a>. You are free to modify or use these bitmap fonts for any purpose.</p>");
		html.append("<h2>Select a Typeface</h2>");
		// Choosing an option sets body's class to font-<value>, which the CSS above uses to show
		// only that family's images and download buttons.
		html.append("<p><select id=\"font\" onchange=\"body.className='font-' + this.value\">");
		for (String font : fonts) {
			html.append("<option value=" + font.toLowerCase().replace(" ", "") + ">" + font + "</option>");
		}
		html.append("</select></p>");
		// Preselects 'bangers'; this matches an option only if one family name lowercases to
		// exactly that value.
		html.append("<script>document.getElementById('font').value = 'bangers';</script>");
		html.append("<script>document.body.className = 'font-bangers';</script>");
		List<String> sortedPresets = new ArrayList<String>(all.keySet());
		// Sorting the keys makes the gallery order independent of the map's iteration order.
		Collections.sort(sortedPresets);
		for (String presetName : sortedPresets) {
			System.out.println(" - " + presetName);
			
			Preset preset = all.get(presetName);
			
			// index counts presets, not images; a clearfix before every even-numbered one starts a
			// new row of two col-md-6 cells.
			if (index++ % 2 == 0) {
				html.append("<div class=\"clearfix\"></div>");
			}
			html.append("<div class=\"font col-md-6\"><div class=\"inside\">\n");
			
			Color bg = preset.getBackground();
			// One renderer per preset, reused for every family and built with that preset's
			// background color.
			PackedGlyphRenderer renderer = new PackedGlyphRenderer(true, false, bg);
			for (String font : fonts) {
				// A fresh default project for each family, so no settings carry over. The extra
				// characters give glyphs for quotes, parentheses, $ and %, because the preview
				// renders the preset name as text.
				Project project = Project.createDefault();
				project.getFontOptions().setFamily(font);
				project.getCharsetOptions().setAdditionalCharacters("'\"()$%");
				project.setStyleOptions(preset.getStyleOptions());
				PackedGlyphSet glyphs = makeFont.go(project);

				RenderedText rendered = renderer.render(presetName, glyphs);
				
				// The stem keeps only the ASCII letters and digits of the preset name, lowercased,
				// then appends the family. For example, preset "Gold Outline!" with family "Open
				// Sans" gives "goldoutline-opensans".
				String fontname = presetName.replaceAll("[^a-zA-Z0-9]", "").toLowerCase().replace(" ", "_");
				String familyname = font.toLowerCase().replace(" ", "");
				String filename = fontname + "-" + familyname;
				ImageIO.write(rendered.getImage(), "png", new File(output, filename + ".png"));
				
				// Presets with a black background get the 'black' class for a dark frame;
				// Color.equals compares the full RGBA value.
				html.append("<p><img class=\"font-"+familyname+" " + (bg.equals(Color.black) ? "black" : "") + "\" src=\"" + filename + ".png\"></p>\n");
				// The zip this links to is written by writeGlyphs just below, under the same stem.
				html.append("<a class=\"font-"+familyname+" btn btn-default\" href=\"" + filename + ".zip\" type=\"submit\">Download .zip</a>");
				
				writeGlyphs(output, glyphs, filename);

			}
			html.append("</div></div>\n");
		}
		
		html.append("<div class=\"clearfix\"></div>");
		html.append("<p><a rel=\"license\" href=\"http://creativecommons.org/licenses/by/4.0/\"><img alt=\"Creative Commons License\" style=\"border-width:0\" src=\"https://i.creativecommons.org/l/by/4.0/88x31.png\" /></a><br />This work is licensed under a <a rel=\"license\" href=\"http://creativecommons.org/licenses/by/4.0/\">Creative Commons Attribution 4.0 International License</a>.</p>");
		html.append("</div>");
		
		try (Writer w = new OutputStreamWriter(new FileOutputStream(new File(output, "index.html")))) {
			IOUtils.write(html, w);
		}
	}

	/**
	 * Packs one font into <filename>.zip. Each page image is stored under the .fnt name with the
	 * page id in place of the extension, e.g. page 0 of "a-b.fnt" becomes "a-b0.png".
	 */
	private static void writeGlyphs(File output, PackedGlyphSet glyphs,
			String filename) throws IOException, FileNotFoundException {
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(new File(output, filename + ".zip")))) {
			String file = filename + ".fnt";
			BMFFont bmfont = BMFont.fromPackedGlyphs(glyphs);
			for (BMFPage page : bmfont.getPages()) {
				// Page file names are set before writeText runs, so the .fnt text refers to the
				// same entry names used in this zip.
				String pageFile = file.replaceAll(".fnt$", page.getId() + ".png");
				page.setFile(pageFile);

				out.putNextEntry(new ZipEntry(pageFile));
				// The image for each page is looked up by its page id.
				ImageIO.write(glyphs.getImages().get(page.getId()), "png", out);
			}
			
			out.putNextEntry(new ZipEntry(file));
			// Closing this writer flushes the encoded .fnt text into the last zip entry.
			try (Writer w = new OutputStreamWriter(out)) {
				IOUtils.write(BMFont.writeText(bmfont), w);
			}
		}
	}
	
}
