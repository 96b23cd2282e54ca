/*
 * Wraps one fixed autosave file; callers do the actual reading and writing through the Loader and
 * Saver callbacks.
 */
package com.zenredor.gametools.font.app;

import com.zenredor.infrastructure.product.ProductConfiguration;

import java.io.File;
import java.io.IOException;

import javax.inject.Inject;
import javax.swing.filechooser.FileSystemView;

public class Autosave {

	public interface Saver {
		void save(File file) throws IOException;
	}

	public interface Loader<T> {
		T load(File file) throws IOException;
	}

	/**
	 * The default directory is chosen by Swing's FileSystemView and depends on the platform.
	 */
	private File file = new File(FileSystemView.getFileSystemView().getDefaultDirectory(), "autosave.typeforge");

	@Inject
	public Autosave(ProductConfiguration product) {
	}

	public boolean exists() {
		return file.exists();
	}

	public void delete() {
		file.delete();
	}

	/**
	 * Returns null both when no file exists and when the loader throws IOException, so callers
	 * cannot tell the two apart.
	 */
	public <T> T load(Loader<T> loader) {
		if (!file.exists()) {
			return null;
		}
		try {
			return loader.load(file);
		} catch (IOException e) {
			// if we have a bad autosave file, just don't return it
			e.printStackTrace();
			return null;
		}
	}

	public void save(Saver saver) {
		try {
			// An IOException from the saver is swallowed, so a failed autosave never interrupts
			// the caller.
			saver.save(file);
		} catch (IOException e) {
			// autosave failures are ignored
		}
	}

}
