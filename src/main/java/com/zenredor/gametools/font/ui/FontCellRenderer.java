/*
 * Renders each list entry, which is a Font, as its family name drawn in that font and centred in a
 * 50x50 cell. The SwingX default renderer first sets up the label with the name as its text. The
 * label's font is then replaced by computeFont, which falls back to the list's own font for symbol
 * fonts or fonts lacking glyphs for their own name. sizeFont then picks the largest of 20, 16 and
 * 12 points at which the name stays under 150 units wide.
 */
package com.zenredor.gametools.font.ui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JList;
import javax.swing.SwingConstants;

import org.jdesktop.swingx.renderer.DefaultListRenderer;
import org.jdesktop.swingx.renderer.JRendererLabel;

public class FontCellRenderer extends DefaultListRenderer {

	private static final long serialVersionUID = 1L;

	private Map<String, Font> cache = new HashMap<>();

	@Override
	public Component getListCellRendererComponent(JList list, Object value,
			int index, boolean isSelected, boolean cellHasFocus) {
	    // Relies on the list model holding Font objects, as FontListModel does.
	    Font font = (Font)value;

	    String family = font.getName();
	    
		JRendererLabel component = (JRendererLabel) super
				.getListCellRendererComponent(list, family, index, isSelected,
						cellHasFocus);

		component.setFont(computeFont(list.getFont(), font));

		component.setMinimumSize(new Dimension(50,50));
		component.setPreferredSize(new Dimension(50,50));

		component.setHorizontalAlignment(SwingConstants.CENTER);
		component.setVerticalAlignment(SwingConstants.CENTER);

		return component;
	}

	private Font computeFont(Font dflt, Font font) {
		String id = font.getName()+"-"+font.getFontName();
		if (cache.containsKey(id)) return cache.get(id);

        // symbol fonts and fonts that cannot display their own name use the list's default font,
        // sized for the name that the cell shows
        String name = font.getName();
        if (isDingbat(font) || font.canDisplayUpTo(name)>-1) {
            font = dflt;
        }

        Font sized = sizeFont(font, name);
        cache.put(id, sized);
        return sized;
    }

    /**
     * A name-based check: a family name containing wingding, dingbat or ornaments, ignoring case,
     * counts as a symbol font.
     */
    private boolean isDingbat(Font font) {
        String family = font.getName().toLowerCase();
        if (family.contains("wingding")) return true;
        if (family.contains("dingbat")) return true;
        if (family.contains("ornaments")) return true;
        return false;
    }

    /**
     * Example: if the name measures 160 at 20pt and 128 at 16pt, 16pt is returned; if it is 150 or
     * wider even at 12pt, 10pt is used.
     */
    private Font sizeFont(Font orig, String name) {
		float[] sizes = new float[]{20,16,12};

		for (int i=0;i<sizes.length;i++) {
			Font font = orig.deriveFont(sizes[i]);
			// Identity transform with antialiasing and fractional metrics off, so widths are
			// measured in plain unscaled units.
			FontRenderContext frc = new FontRenderContext(null, false, false);
			
			Rectangle2D bounds = font.getStringBounds(name, frc);
			if (bounds.getWidth()<150) return font;
		}
		return orig.deriveFont(10f);
	}


}
