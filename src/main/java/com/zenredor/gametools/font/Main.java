/*
 * Desktop entry point: builds the Guice injector from AppModule, runs the UI initializer, then
 * tells the main window to show itself, which FontAppWindow schedules on the Swing event thread.
 */
package com.zenredor.gametools.font;

import com.zenredor.gametools.font.app.FontAppWindow;
import com.zenredor.gametools.font.config.AppModule;
import com.zenredor.ui.UIInitializer;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Stage;

import java.awt.Toolkit;

public class Main {

	public static void main(String[] args) throws Exception {
		Injector injector = Guice.createInjector(Stage.DEVELOPMENT,
				new AppModule());
		injector.getInstance(UIInitializer.class).initialize();
		injector.getInstance(FontAppWindow.class).go();

		System.out.println("dpi: " + Toolkit.getDefaultToolkit().getScreenResolution());
	}

}
