/*
 * Starts a HybridApp whose app and web roots are the "app" and "web" folders of a font-app-js
 * directory beside the working directory, resolved to absolute paths.
 */
package com.zenredor.gametools.font;

import com.zenredor.hybridapp.HybridApp;

import java.io.File;

public class MainHybrid {

	public static void main(String[] args) throws Exception {
		HybridApp app = new HybridApp();
		File root = new File("../font-app-js").getCanonicalFile();
		System.out.println(root);
		app.setAppRoot(new File(root, "app").getAbsolutePath());
		app.setWebRoot(new File(root, "web").getAbsolutePath());
		app.start();
	}

}
