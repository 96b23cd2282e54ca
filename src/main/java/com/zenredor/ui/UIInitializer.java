/*
 * Sets the system look and feel and, on Mac OS X, turns on the screen menu bar, sets the
 * application name and dock icon, and registers itself for macify application events. Each
 * incoming event passes through one private method to an optional UIEventHandler. Handlers are
 * read when an event arrives, so the setters can be called before or after initialize(). The About
 * menu is enabled by initialize() and updated by setAbout() once the application exists.
 */
package com.zenredor.ui;

import java.awt.Image;
import java.awt.image.BufferedImage;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;
import javax.swing.UIManager;

import org.simplericity.macify.eawt.Application;
import org.simplericity.macify.eawt.ApplicationEvent;
import org.simplericity.macify.eawt.ApplicationListener;
import org.simplericity.macify.eawt.DefaultApplication;

@Singleton
public class UIInitializer implements ApplicationListener {

	private String name;
	private Image dockIcon;
	private UIEventHandler about;
	private UIEventHandler openApp;
	private UIEventHandler openFile;
	private UIEventHandler preferences;
	private UIEventHandler printFile;
	private UIEventHandler quit;
	private UIEventHandler reopenApp;
	private Application application;

	@Inject
	public UIInitializer(@Named("app.name") String name,
			@Named("app.icon") Image dockIcon) {
		this.name = name;
		this.dockIcon = dockIcon;
	}

	/**
	 * Detection relies on the os.name system property containing "OS X". ZoomFactor also uses this
	 * check.
	 */
	public static boolean isMac() {
		return System.getProperty("os.name").contains("OS X");
	}

	public void initialize() {
		try {
			// If setting the look and feel fails, the stack trace is printed and the current look
			// and feel stays in place.
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (UIInitializer.isMac()) {
			System.setProperty("apple.laf.useScreenMenuBar", "true");
			System.setProperty("com.apple.mrj.application.apple.menu.about.name",
					name);
			UIManager.put("List.lockToPositionOnScroll", Boolean.FALSE);

			application = new DefaultApplication();
			// On a Mac, the injected icon must be a BufferedImage, or this cast throws.
			application.setApplicationIconImage((BufferedImage) dockIcon);
			// This enables the About menu only if an about handler was set before initialize().
			// Later calls to setAbout() keep the menu in step.
			application.setEnabledAboutMenu(about != null);
			application.addApplicationListener(this);
		}
	}

	public void setAbout(UIEventHandler about) {
		this.about = about;
		if (application != null)
			application.setEnabledAboutMenu(this.about != null);
	}

	public void setOpenApp(UIEventHandler openApp) {
		this.openApp = openApp;
	}

	public void setOpenFile(UIEventHandler openFile) {
		this.openFile = openFile;
	}

	public void setPreferences(UIEventHandler preferences) {
		this.preferences = preferences;
	}

	public void setPrintFile(UIEventHandler printFile) {
		this.printFile = printFile;
	}

	public void setQuit(UIEventHandler quit) {
		this.quit = quit;
	}

	public void setReopenApp(UIEventHandler reopenApp) {
		this.reopenApp = reopenApp;
	}

	/**
	 * Every event is logged to standard error, with the filename in parentheses when there is one.
	 * The event's handled flag is then set to the handler's result.
	 */
	private void handle(String type, ApplicationEvent event,
			UIEventHandler handler) {
		System.err.println("Got event: "
				+ type
				+ (event.getFilename() == null ? "" : "("
						+ event.getFilename() + ")"));

		// With no handler registered, the event's handled flag is left as it was.
		if (handler == null) {
			return;
		}
		if (handler.handle(event.getFilename()))
			event.setHandled(true);
		else
			event.setHandled(false);
	}

	public void handleAbout(ApplicationEvent event) {
		handle("about", event, about);
	}

	public void handleOpenApplication(ApplicationEvent event) {
		handle("openApp", event, openApp);
	}

	public void handleOpenFile(ApplicationEvent event) {
		handle("openFile", event, openFile);
	}

	public void handlePreferences(ApplicationEvent event) {
		handle("prefs", event, preferences);
	}

	public void handlePrintFile(ApplicationEvent event) {
		handle("print", event, printFile);
	}

	public void handleQuit(ApplicationEvent event) {
		handle("quit", event, quit);
	}

	public void handleReOpenApplication(ApplicationEvent event) {
		handle("reopen", event, reopenApp);
	}
}
