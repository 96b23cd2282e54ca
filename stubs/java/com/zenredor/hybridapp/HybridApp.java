/*
 * STAND-IN for the HybridApp host program, which is not part of this project and is not rebuilt
 * here. It only lets MainHybrid run: start() opens a window with a JavaFX WebView showing the web
 * root's index.html, or a note when there is none. The app root is only recorded.
 */
package com.zenredor.hybridapp;

import java.io.File;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.scene.Scene;
import javafx.scene.web.WebView;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

public class HybridApp {
    private String appRoot;
    private String webRoot;

    public void setAppRoot(String appRoot) {
        this.appRoot = appRoot;
    }

    public void setWebRoot(String webRoot) {
        this.webRoot = webRoot;
    }

    public void start() {
        File index = new File(webRoot, "index.html");
        SwingUtilities.invokeLater(() -> {
            JFrame frame = new JFrame("HybridApp stand-in: " + appRoot);
            JFXPanel panel = new JFXPanel();
            frame.setContentPane(panel);
            frame.setSize(800, 600);
            frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            frame.setVisible(true);
            Platform.runLater(() -> {
                WebView view = new WebView();
                if (index.exists()) {
                    view.getEngine().load(index.toURI().toString());
                } else {
                    view.getEngine().loadContent("<p>No index.html in " + webRoot + "</p>");
                }
                panel.setScene(new Scene(view));
            });
        });
    }
}
