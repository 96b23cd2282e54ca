/*
 * Hosts the style options page in a JavaFX web view inside a Swing scroll pane and exchanges
 * project state with it. init records the project holder, license level, app operations and
 * presets, subscribes to project-set and modification events, and starts the web view. When the
 * page's document is set, it receives texture presets, the license level, the Swing font and
 * background, a console bridge and each style preset, and then the project. Page messages arrive
 * as JSON alerts. They replace the charset, bitmap and style options, set the preview background,
 * remove a texture or ask the app to add one. Project modifications flow back as a character count
 * and, when the textures changed, the texture list.
 */
package com.zenredor.gametools.font.ui;

import com.zenredor.gametools.font.app.Preset;
import com.zenredor.gametools.font.app.Presets;
import com.zenredor.gametools.font.app.ProjectHolder;
import com.zenredor.gametools.font.model.BitmapOptions;
import com.zenredor.gametools.font.model.CharsetOptions;
import com.zenredor.gametools.font.model.Project;
import com.zenredor.gametools.font.model.StyleOptions;
import com.zenredor.gametools.font.model.TextureImage;
import com.zenredor.gametools.font.model.persistence.ProjectPersistence;
import com.zenredor.ui.ZenredorPanel;
import com.zenredor.ui.ZoomFactor;
import com.google.common.base.Joiner;
import com.grack.nanojson.JsonObject;
import com.grack.nanojson.JsonParser;
import com.grack.nanojson.JsonParserException;
import com.grack.nanojson.JsonWriter;

import java.awt.Dimension;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.scene.Scene;
import javafx.scene.paint.Color;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;

import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import net.miginfocom.swing.MigLayout;

public class OptionsPanel extends ZenredorPanel {
    private JScrollPane scrollPane;
    private WebView view;
    private ProjectHolder project;
    private JFXPanel jfxPanel;
    private AtomicBoolean webViewInitialized = new AtomicBoolean();
    private int licenseLevel;
    private AppOperations operations;
    /**
     * Holds the last texture JSON sent to or loaded into the page; projectModified compares
     * against it so that setTextures only runs when the texture list actually changed.
     */
    private AtomicReference<String> lastTextures = new AtomicReference<>();
    private Presets presets;

    public OptionsPanel() {
        setLayout(new MigLayout("inset 0,fill", "[]", "[]"));

        jfxPanel = new JFXPanel();
        jfxPanel.setMinimumSize(new Dimension(100, 100));
        jfxPanel.setPreferredSize(new Dimension(100, 100));
        jfxPanel.setOpaque(false);

        scrollPane = new JScrollPane(jfxPanel);
        scrollPane.setBorder(null);
        // The page is sized to its full height and scrolled by this Swing pane rather than
        // internally, so the vertical bar is always shown.
        scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        add(scrollPane, "cell 0 0,grow");
    }

    private void initializeWebView() {
        Platform.runLater(() -> {
            view = new WebView();

            if (ZoomFactor.zoomed()) {
                view.setZoom(ZoomFactor.getFactor());
            }

            view.setContextMenuEnabled(false);
            // Wheel events over the web view drive the outer Swing scroll bar; deltaY is divided
            // by 10 and subtracted, so a deltaY of 40 lowers the bar value by 4.
            view.setOnScroll(e -> {
                JScrollBar vertical = scrollPane.getVerticalScrollBar();
                vertical.setValue((int)(vertical.getValue() - e.getDeltaY() / 10));
            });

            WebEngine engine = view.getEngine();

            engine.setOnAlert(event -> {
                try {
                    JsonObject data = JsonParser.object().from(event.getData());
                    if (data.has("log")) {
                        // skipNulls drops null arguments from console.log; Guava's Joiner throws
                        // on nulls without it.
                        System.err.println("Webkit: " + Joiner.on(' ').skipNulls().join(data.getArray("log")));
                    } else if (data.has("change")) {
                        JsonObject change = data.getObject("change");
                        System.err.println("New options: " + change);
                        // The three option groups are rebuilt from the same message and applied
                        // together inside a single modify call.
                        CharsetOptions charsetOptions = ProjectPersistence.loadCharsetOptions(change.getObject("charset"));
                        BitmapOptions bitmapOptions = ProjectPersistence.loadBitmapOptions(change.getObject("bitmap"));
                        StyleOptions style = ProjectPersistence.loadStyleOptions(change.getObject("style"));
                        project.modify(p -> {
                            p.setCharsetOptions(charsetOptions);
                            p.setBitmapOptions(bitmapOptions);
                            p.setStyleOptions(style);
                        });
                    } else if (data.has("resize")) {
                        // Page heights are scaled by the zoom factor, as in the other web panels;
                        // 200 at factor 1.5 becomes 300.
                        int size = (int) (data.getInt("resize") * ZoomFactor.getFactor());
                        SwingUtilities.invokeLater(() -> {
                            jfxPanel.setPreferredSize(new Dimension(100, size));
                            jfxPanel.setMinimumSize(new Dimension(100, size));

                            jfxPanel.revalidate();
                        });

                    } else if (data.has("background")) {
                        // The background arrives as a color string, parsed by loadColor into the
                        // project's preview options.
                        project.modify(p -> p.getPreviewOptions().setBackground(ProjectPersistence.loadColor(data.getString("background"))));
                    } else if (data.has("addTexture")) {
                        // Adding a texture is delegated to the app operations and run on the Swing
                        // event thread.
                        SwingUtilities.invokeLater(() -> operations.handleAddTexture());
                    } else if (data.has("removeTexture")) {
                        String uuid = data.getString("removeTexture");
                        removeTexture(uuid);
                    } else {
                        System.out.println(data);
                    }
                } catch (JsonParserException e) {
                    e.printStackTrace();
                }

            });
            // Runs on each document change. Texture presets, style presets and styling are sent
            // before loadProject, so the page has its choices before the project's values arrive.
            engine.documentProperty().addListener((prop, oldDoc, newDoc) -> {
                webViewInitialized.set(true);
                setTexturePresets();
                setLicenseLevel();
                updateHeight();
                updateFont();
                updateBackground();
                addConsoleLogger();
                // One addPreset call per style preset, in the iteration order of the presets map.
                for (Map.Entry<String, Preset> entry : presets.getStyles().entrySet()) {
                    addPreset(entry.getKey(), entry.getValue());
                }
                if (project != null) {
                    loadProject();
                }
            });


            engine.load(this.getClass().getResource("/styleui.html").toString() + "#app");

            Scene scene = new Scene(view);
            scene.setFill(Color.TRANSPARENT);
            jfxPanel.setScene(scene);

        });
    }

    /**
     * Matches on the string form of each image's UUID and removes only the first match. Returning
     * at once avoids continuing the loop over a list that was just modified; an unknown uuid
     * leaves the list unchanged.
     */
    private void removeTexture(String uuid) {
        project.modify(p -> {
            List<TextureImage> images = p.getTextures().getImages();
            for (TextureImage image : images) {
                if (image.getUuid().toString().equals(uuid)) {
                    images.remove(image);
                    return;
                }
            }
        });
    }

    private void addPreset(String name, Preset preset) {
        JsonObject style = ProjectPersistence.save(preset.getStyleOptions());
        String color = ProjectPersistence.saveColor(preset.getBackground());
        // Each argument is passed as a JS string literal, so the page receives the style JSON as
        // text. The call is queued with runLater, so from the document listener it runs after that
        // listener finishes.
        Platform.runLater(() -> view.getEngine().executeScript("addPreset(" + JsonWriter.string(name) + ", " + JsonWriter.string(JsonWriter.string(style)) + ", " + JsonWriter.string(color) + ")"));
    }

    private void setLicenseLevel() {
        view.getEngine().executeScript("window.setLevel(" + licenseLevel + ")");
    }

    private void setTexturePresets() {
        List<TextureImage> textures = new ArrayList<>(presets.getTextures().values());
        // Sorted by name so that the page lists the presets alphabetically, whatever order the
        // presets map uses.
        Collections.sort(textures, (a, b) -> a.getName().compareTo(b.getName()));

        view.getEngine().executeScript("window.setTexturePresets(" + JsonWriter.string(ProjectPersistence.save(textures)) + ")");
    }

    private void updateBackground() {
        java.awt.Color c = UIManager.getColor("List.background");
        // Masks off the alpha byte, so opaque white becomes "#ffffff".
        String cssColor = '#' + String.format("%06x", c.getRGB() & 0xffffff);
        view.getEngine().executeScript("document.body.style.backgroundColor = '" + cssColor + "'");
    }

    private void addConsoleLogger() {
        view.getEngine().executeScript("window.console = { log: function() { " +
                "alert(JSON.stringify({ log: Array.prototype.slice.apply(arguments) })); " +
                "} };");

        view.getEngine().executeScript("window.onerror = function(e) { console.log('Error: ' + e); }");

    }

    private void updateHeight() {
        String heightText = view.getEngine().executeScript("window.getComputedStyle(document.getElementById('wrapper'), null).getPropertyValue('height')").toString();
        // Turns a computed height such as "250px" into 250 and scales it by the zoom factor.
        double height = Double.valueOf(heightText.replace("px", "")) * ZoomFactor.getFactor();
        jfxPanel.setPreferredSize(new Dimension(100, (int)height));
    }

    private void updateFont() {
        Font font = UIManager.getFont("Label.font");
        // The family is quoted as a JSON string, which fits inside the single-quoted script.
        String fontDecl = "font: " + font.getSize2D() + "px " + JsonWriter.string(font.getFamily());
        view.getEngine().executeScript("document.body.style.font = '" + fontDecl + "'");
    }

    /**
     * Must be called once before use; the listeners and the web view setup rely on every field
     * stored here.
     */
    void init(ProjectHolder project, int licenseLevel, AppOperations operations, Presets presets) {
        this.project = project;
        this.licenseLevel = licenseLevel;
        this.operations = operations;
        this.presets = presets;
        project.addSetListener(this::loadProject);
        project.addModificationListener(this::projectModified);
        initializeWebView();
    }

    /**
     * Does nothing before the page is ready or while no project is held. Otherwise it always sends
     * the character count and sends the texture list only when its JSON differs from lastTextures,
     * so a charset-only edit sends just setCharCount.
     */
    private void projectModified() {
        Project project = this.project.get();
        if (!webViewInitialized.get() || project == null) {
            return;
        }

        Platform.runLater(() -> {
            // Sync up the WebView
            String setCharCount = "setCharCount(" + project.getCharsetOptions().getChars().length() + "); ";
            view.getEngine().executeScript(setCharCount);
            String textureJson = JsonWriter.string(ProjectPersistence.save(project.getTextures()));
            String setTextures = "setTextures(" + textureJson + ");";
            if (!textureJson.equals(lastTextures.get())) {
                lastTextures.set(textureJson);
                view.getEngine().executeScript(setTextures);
            }
        });
    }

    /**
     * Queues projectModified's update, then records the loaded textures as the last sent, and
     * finally sends the whole project. Later modifications therefore resend textures only when
     * they differ from the loaded state.
     */
    private void loadProject() {
        Project project = this.project.get();
        if (!webViewInitialized.get() || project == null) {
            return;
        }

        projectModified();

        lastTextures.set(JsonWriter.string(ProjectPersistence.save(project.getTextures())));

        // Sync up the WebView; the project JSON is passed as a properly escaped JS string literal
        Platform.runLater(() -> {

            // The project JSON is serialized and then quoted again, so the page's loadProject
            // receives text to parse.
            view.getEngine().executeScript("loadProject(" + JsonWriter.string(JsonWriter.string(ProjectPersistence.save(project))) + ")");
        });

    }
}
