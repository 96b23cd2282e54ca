/*
 * Holds the application's font-generation logic. The project lives in ProjectHolder, and each set
 * or modification of it calls regenerate, which builds the glyph set on a background thread and
 * hands the result to FontView. On load, projects are checked against the license level; on save,
 * the level is stamped into the project. Presets are filtered in after loading and filtered out
 * before saving. threadLock guards current, oldest and output, which are shared between the
 * calling thread and the worker threads.
 */
package com.zenredor.gametools.font.app;

import com.zenredor.gametools.font.builder.FontView;
import com.zenredor.gametools.font.builder.MakeFont;
import com.zenredor.gametools.font.model.BitmapType;
import com.zenredor.gametools.font.model.EffectModel;
import com.zenredor.gametools.font.model.LayerModel;
import com.zenredor.gametools.font.model.Project;
import com.zenredor.gametools.font.model.ShadowEffectModel;
import com.zenredor.gametools.font.model.persistence.ProjectParseException;
import com.zenredor.gametools.font.model.persistence.ProjectPersistence;
import com.zenredor.gametools.font.output.BMFFont;
import com.zenredor.gametools.font.output.BMFPage;
import com.zenredor.gametools.font.output.BMFont;
import com.zenredor.gametools.font.output.GameMakerFont;
import com.zenredor.gametools.font.output.PackedGlyphSet;
import com.zenredor.gametools.font.output.render.PackedGlyphRenderer;
import com.zenredor.gametools.font.output.render.RenderedText;
import com.google.common.base.Charsets;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import javax.imageio.ImageIO;
import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class FontAppLogic {

	/**
	 * Injected through setFontView after construction; a worker that finishes before then only
	 * keeps its result in output.
	 */
	private FontView fontView;
	private Object threadLock = new Object();
	/**
	 * current is the newest worker; oldest is an earlier worker left running so that its result
	 * can be shown while newer ones are still working.
	 */
	private Thread current;
	private Thread oldest;
	private MakeFont makeFont;
	private PackedGlyphSet output;
	private FontAppLicense license;
	private ProjectHolder projectHolder;
	private Presets presets;

	@Inject
	public FontAppLogic(MakeFont makeFont, FontAppLicense license, ProjectHolder projectHolder, Presets presets) {
		this.makeFont = makeFont;
		this.license = license;
		this.projectHolder = projectHolder;
		this.presets = presets;

		// Both a replaced project and an in-place change start a new generation.
		projectHolder.addSetListener(this::regenerate);
		projectHolder.addModificationListener(this::regenerate);

		newProject();
	}

	@Inject
	public void setFontView(FontView fontView) {
		this.fontView = fontView;
	}

	/**
	 * If a worker is running, the first one becomes oldest and is allowed to finish, while later
	 * ones interrupt the current worker they replace. For example, with A running, a second
	 * request makes A oldest and starts B; a third interrupts B and starts C, leaving A and C.
	 */
	private void regenerate() {
		synchronized (threadLock) {
			if (current != null) {
				if (oldest == null) {
					oldest = current;
				} else {
					current.interrupt();
				}
			}

			current = new Thread(this::regenerateThread);
			current.start();
		}
	}

	private void regenerateThread() {
		PackedGlyphSet result = null;
		try {
			result = makeFont.go(projectHolder.get());
		} catch (Throwable e) {
			// An InterruptedException cause means this worker was superseded, so it leaves without
			// touching shared state. Any other failure is printed, and result stays null.
			if (e.getCause() != null && e.getCause() instanceof InterruptedException) {
				return;
			}
			e.printStackTrace();
		}
		synchronized (threadLock) {
			Thread thisThread = Thread.currentThread();
			// Only the newest worker's result is final; publishing it clears both slots so the
			// next request starts fresh.
			if (thisThread == current) {
				current = null;
				oldest = null;
				output = result;
				if (fontView != null) fontView.setImages(output);
			} else if (thisThread == oldest) {
				// a newer thread is still running; show this intermediate result meanwhile
				if (current != null) {
					// Clearing oldest lets the next request turn the still-running current worker
					// into the new oldest.
					oldest = null;
					output = result;
					if (fontView != null) fontView.setImages(output);
				}
			}
		}
	}

	public void newProject() {
		// Paid levels get the full default project and Free gets the free one; the level is
		// stamped on the project so that save and load can compare it.
		Project project = license.getLevel() > 0 ? Project.createDefault() : Project.createFreeDefault();
		project.setLevel(license.getLevel());
		projectHolder.set(project);
	}

	public void load(File file) throws IOException, ProjectParseException {
		Project project = ProjectPersistence.load(file);
		presets.filterIn(project);
		int level = license.getLevel();
		// Built once and thrown for any failed check below.
		ProjectParseException ex = new ProjectParseException("This project was saved with a different "
				+ "version of the application and cannot be loaded.");
		// Rejects projects saved at a higher level than the current license.
		if (project.getLevel() > level) {
			throw ex;
		}
		List<LayerModel> layers = project.getStyleOptions().getLayers();
		// Level 0 rejects a project with any effect, level 1 accepts only shadow effects, and
		// level 2 accepts all effects.
		for (LayerModel layer : layers) {
			for (EffectModel effect : layer.getEffects()) {
				if (level == 0) {
					throw ex;
				} else if (!(effect instanceof ShadowEffectModel) && level == 1) {
					throw ex;
				}
			}
		}
		projectHolder.set(project);
	}

	public void save(File file) throws IOException {
		// Stamps the current license level on the held project before writing, so the file records
		// the level that load checks.
		projectHolder.modify(p -> p.setLevel(license.getLevel()));
		ProjectPersistence.save(presets.filterOut(projectHolder.get()), file);
	}

	public void export(File file, BitmapType bitmapType, PackedGlyphSet glyphSet) throws IOException {
		// Appends the format's suffix when it is missing, e.g. "title" becomes "title.fnt", or
		// "title.font.gmx" for GameMaker.
		String suffix = bitmapType == BitmapType.GAMEMAKER ? ".font.gmx" : ".fnt";
		if (!file.getName().endsWith(suffix)) {
			file = new File(file.getAbsolutePath() + suffix);
		}
		String name = file.getName();
		File parent = file.getParentFile();
		switch (bitmapType) {
		// All three AngelCode choices write the text form through writeText. Pages go beside the
		// .fnt file, named like in GenerateFonts, e.g. page 1 of "title.fnt" becomes "title1.png".
		case ANGELCODE_BINARY:
		case ANGELCODE_XML:
		case ANGELCODE_TEXT:
			BMFFont bmfont = BMFont.fromPackedGlyphs(glyphSet);
			for (BMFPage page : bmfont.getPages()) {
				String pageFile = name.replaceAll(".fnt$", page.getId() + ".png");
				page.setFile(pageFile);

				ImageIO.write(glyphSet.getImages().get(page.getId()), "png", new File(parent, pageFile));
			}
			String def = BMFont.writeText(bmfont);

			try (FileOutputStream out = new FileOutputStream(file)) {
				out.write(def.getBytes(Charsets.UTF_8));
			}
			break;
		case GAMEMAKER:
			// The callback writes the page image under the .gmx file name with the suffix replaced
			// by .png, and returns that name for the XML.
			GameMakerFont.writeXml(glyphSet, file, (id, image) -> {
				String pageFile = name.replaceAll(suffix+"$", ".png");
				ImageIO.write(image, "png", new File(parent, pageFile));
				return pageFile;
			});
			break;
		default:
			// Any other BitmapType is rejected.
			throw new IOException("Unsupported type");
		}
	}

	public void exportPreview(File file, PackedGlyphSet glyphSet, String previewText) throws IOException {
		String suffix = ".png";
		if (!file.getName().endsWith(suffix)) {
			file = new File(file.getAbsolutePath() + suffix);
		}
		
		// Uses the default renderer settings, unlike the background-colored renderer used in the
		// gallery generator.
		PackedGlyphRenderer renderer = new PackedGlyphRenderer();
		RenderedText image = renderer.render(previewText, glyphSet);
		ImageIO.write(image.getImage(), "PNG", file);
	}
	
	public PackedGlyphSet getOutput() {
		// Locked so the caller sees the result last published by a worker thread.
		synchronized (threadLock) {
			return output;
		}
	}

	public void unregister() {
		license.unregister();
	}

}
