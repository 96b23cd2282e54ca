/*
 * Lists one Font per installed font family, sorted case-insensitively, for use in a font list. The
 * array is built once in the constructor and is not refreshed afterwards. findByFamily scans it in
 * order and returns the first index whose family matches exactly, or -1 when none does.
 */
package com.zenredor.gametools.font.ui;

import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.util.Arrays;
import java.util.Comparator;

import javax.swing.AbstractListModel;

public class FontListModel extends AbstractListModel<Font> {

	private static final long serialVersionUID = 1L;
	private Font[] allFonts;

	public FontListModel() {
		GraphicsEnvironment env = GraphicsEnvironment
				.getLocalGraphicsEnvironment();
		String[] families = env.getAvailableFontFamilyNames();

		// we have to sort by hand since we want to ignore case
		Arrays.sort(families, new Comparator<String>() {
			@Override
			public int compare(String o1, String o2) {
				return o1.compareToIgnoreCase(o2);
			}
		});

		this.allFonts = new Font[families.length];

		for (int i = 0; i < allFonts.length; i++) {
			allFonts[i] = new Font(families[i], 12, 0);
		}
	}

	public Font getElementAt(int index) {
		return allFonts[index];
	}

	public int getSize() {
		return allFonts.length;
	}

	public int findByFamily(String family) {
		for (int i = 0; i < allFonts.length; i++) {
			Font font = allFonts[i];
			if (font.getFamily().equals(family)) return i;
		}
		return -1;
	}

}
