/*
 * Shows the injected main frame. go hands the work to the Swing event thread, where the bundled
 * FontAwesome icon font is registered before the frame is packed and made visible.
 */
package com.zenredor.gametools.font.app;

import java.awt.Font;
import java.awt.FontFormatException;
import java.awt.GraphicsEnvironment;
import java.io.IOException;
import java.io.InputStream;

import javax.inject.Inject;
import javax.swing.SwingUtilities;

import org.jdesktop.swingx.JXFrame;

public class FontAppWindow {

	private JXFrame mainFrame;

	@Inject
	public FontAppWindow(JXFrame mainFrame) {
		this.mainFrame = mainFrame;
	}
	
	public void go() {
		SwingUtilities.invokeLater(this::goSwing);
	}

	private void goSwing() {
		// Registered before pack, so the icon font can be used when the frame lays out its
		// components.
		loadFontAwesome();
		mainFrame.pack();
		mainFrame.setVisible(true);
	}

	private void loadFontAwesome() {
		try (InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream("fonts/fontawesome-webfont.ttf")) {
			Font font = Font.createFont(Font.TRUETYPE_FONT, in);
			GraphicsEnvironment.getLocalGraphicsEnvironment().registerFont(font);
		} catch (IOException | FontFormatException e) {
			// An unreadable or malformed font file aborts startup with an unchecked exception.
			throw new RuntimeException(e);
		}
	}

}
