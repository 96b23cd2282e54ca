/*
 * Computes a display scale factor once, when the class loads, as screen DPI over 96. On a Mac, or
 * at exactly 96 DPI, the factor is 1.0 and zoomed() returns false.
 */
package com.zenredor.ui;

import java.awt.Toolkit;

public class ZoomFactor {
	private static double factor;
	private static boolean zoom;

	static {

		if (UIInitializer.isMac()) {
			factor = 1.0d;
			zoom = false;
		} else {
			int resolution = Toolkit.getDefaultToolkit().getScreenResolution();
			if (resolution == 96) {
				factor = 1.0d;
				zoom = false;
			} else {
				// For example, 120 DPI gives 1.25.
				factor = resolution / 96.0d;
				zoom = true;
			}
		}
	}

	public static boolean zoomed() {
		return zoom;
	}

	public static double getFactor() {
		return factor;
	}
}
