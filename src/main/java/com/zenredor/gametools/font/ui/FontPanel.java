/*
 * Shows a font-family list under an embedded JavaFX web page and keeps both in step with the
 * project's font options. init stores the project holder and license level, hooks list selection
 * and project-set events, then builds the web view on the JavaFX thread. Once the page's document
 * is set, it is styled to the Swing look, given the license level and fed the current project. The
 * page reports back through JSON alert messages: "change" rebuilds the font options with the
 * family taken from the list, "resize" resizes the host panel, and "log" prints. Swing work is
 * queued on the event thread and engine work on the JavaFX thread.
 */
package com.zenredor.gametools.font.ui;

import com.zenredor.gametools.font.app.ProjectHolder;
import com.zenredor.gametools.font.builder.FontOptions;
import com.zenredor.gametools.font.model.Project;
import com.zenredor.gametools.font.model.persistence.ProjectPersistence;
import com.zenredor.ui.ZenredorList;
import com.zenredor.ui.ZenredorPanel;
import com.zenredor.ui.ZoomFactor;
import com.google.common.base.Joiner;
import com.grack.nanojson.JsonObject;
import com.grack.nanojson.JsonParser;
import com.grack.nanojson.JsonParserException;
import com.grack.nanojson.JsonWriter;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.util.concurrent.atomic.AtomicBoolean;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.scene.Scene;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;

import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.MatteBorder;

import net.miginfocom.swing.MigLayout;

public class FontPanel extends ZenredorPanel {
    private JScrollPane scrollPane;
    private WebView view;
    private JFXPanel jfxPanel;
    private ZenredorList fontFaceList;
    /**
     * Set only while loadProject's event-thread task selects the matching family, so the selection
     * listener's call to updateOptions does not write that selection back into the project.
     */
    private boolean quiet;
    /**
     * Set on the JavaFX thread when the page's document arrives and read by loadProject from
     * whatever thread calls it; until it is true, loadProject does nothing.
     */
    private AtomicBoolean webViewInitialized = new AtomicBoolean();
    private ProjectHolder project;
    private int licenseLevel;

    public FontPanel() {
        // One column with two rows: row 0 holds the web view sized to its content, and row 1 grows
        // to take the rest and holds the scrolling font list.
        setLayout(new MigLayout("inset 0,fill,gap 0 0", "[]", "[][grow]"));

        jfxPanel = new JFXPanel();
        // 100x100 is only a placeholder until updateHeight or a "resize" message supplies the
        // page's real height.
        jfxPanel.setMinimumSize(new Dimension(100, 100));
        jfxPanel.setPreferredSize(new Dimension(100, 100));
        jfxPanel.setOpaque(false);
        add(jfxPanel, "cell 0 0,growx");

        scrollPane = new JScrollPane();
        add(scrollPane, "cell 0 1,grow");
        scrollPane.setBorder(new MatteBorder(1, 0, 0, 0, Color.decode("#aaaaaa")));

        fontFaceList = new ZenredorList();
        fontFaceList.setBorder(null);
        fontFaceList.setSelectionBackground(Color.decode("#3f51b5"));
        scrollPane.setViewportView(fontFaceList);
        fontFaceList.setCellRenderer(new FontCellRenderer());
        fontFaceList.setModel(new FontListModel());

    }

    private void initializeWebView() {
        // The WebView and everything touching its engine must be created on the JavaFX application
        // thread, so the whole setup is queued there.
        Platform.runLater(() -> {
            view = new WebView();
            if (ZoomFactor.zoomed()) {
                view.setZoom(ZoomFactor.getFactor());
            }
            view.setContextMenuEnabled(false);
            WebEngine engine = view.getEngine();

            // The page talks back only through alert(); each payload is a JSON object, and
            // addConsoleLogger routes console.log through the same path as {"log": [...]}.
            engine.setOnAlert(event -> {
                try {
                    JsonObject data = JsonParser.object().from(event.getData());
                    if (data.has("log")) {
                        System.err.println("Webkit: " + Joiner.on(' ').join(data.getArray("log")));
                    } else if (data.has("change")) {
                        JsonObject change = data.getObject("change");
                        System.err.println("New options: " + change);
                        // The family selected in the Swing list overrides whatever family the page
                        // sent, and the result then replaces the project's font options, on the
                        // Swing event thread that owns the list.
                        FontOptions fontOptions = ProjectPersistence.loadFontOptions(change.getObject("font"));
                        SwingUtilities.invokeLater(() -> {
                            this.setFontOptionsFromList(fontOptions);
                            project.modify(p -> p.setFontOptions(fontOptions));
                        });
                    } else if (data.has("resize")) {
                        // Page heights are in unzoomed CSS pixels, so they are scaled by the zoom
                        // factor; a reported 200 at factor 1.5 gives a 300-pixel-high panel.
                        int size = (int) (data.getInt("resize") * ZoomFactor.getFactor());
                        SwingUtilities.invokeLater(() -> {
                            jfxPanel.setPreferredSize(new Dimension(100, size));
                            jfxPanel.setMinimumSize(new Dimension(100, size));

                            jfxPanel.revalidate();
                        });

                    } else {
                        System.out.println(data);
                    }
                } catch (JsonParserException e) {
                    e.printStackTrace();
                }

            });
            // Runs whenever the document changes, and the order matters: the page is marked ready
            // before loadProject, whose guard needs the flag, and the project is sent last so the
            // page is already styled and has its license level.
            engine.documentProperty().addListener((prop, oldDoc, newDoc) -> {
                webViewInitialized.set(true);
                updateHeight();
                updateFont();
                updateBackground();
                addConsoleLogger();
                setLicenseLevel();
                loadProject();
            });

            engine.load(this.getClass().getResource("/fontui.html").toString() + "#app");

            Scene scene = new Scene(view);
            // A transparent fill, together with the non-opaque JFXPanel, lets the Swing background
            // show around the page.
            scene.setFill(javafx.scene.paint.Color.TRANSPARENT);
            jfxPanel.setScene(scene);
        });
    }

    private void setFontOptionsFromList(FontOptions fontOptions) {
        // The list model holds Font objects; with nothing selected, the options keep the family
        // they already had.
        Font font = (Font) fontFaceList.getSelectedValue();
        if (font != null) {
            fontOptions.setFamily(font.getFamily());
        }
    }

    private void updateBackground() {
        Color c = UIManager.getColor("List.background");
        // The mask drops the alpha byte, so opaque white (0xFFFFFFFF) becomes "#ffffff".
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
        // The computed height comes back as text such as "250px"; with the suffix removed and
        // scaled at factor 2.0, this gives 500.
        double height = Double.valueOf(heightText.replace("px", "")) * ZoomFactor.getFactor();
        jfxPanel.setPreferredSize(new Dimension(100, (int)height));
    }

    private void updateFont() {
        Font font = UIManager.getFont("Label.font");
        // The family is written as a JSON double-quoted string, which nests safely inside the
        // single-quoted script below; for example, "font: 13.0px \"Arial\"".
        String fontDecl = "font: " + font.getSize2D() + "px " + JsonWriter.string(font.getFamily());
        view.getEngine().executeScript("document.body.style.font = '" + fontDecl + "'");
    }

    private void setLicenseLevel() {
        view.getEngine().executeScript("window.setLevel(" + licenseLevel + ")");
    }

    /**
     * Must run once before the panel is used, because the listeners and the web view rely on
     * project and licenseLevel being set.
     */
    void init(ProjectHolder project, int licenseLevel) {
        this.project = project;
        this.licenseLevel = licenseLevel;
        project.addSetListener(this::loadProject);
        fontFaceList.addListSelectionListener(x -> updateOptions());
        initializeWebView();
    }

    void updateOptions() {
        if (!quiet) {
            // Edits the project's current font options in place, changing only the family and only
            // when a list entry is selected.
            project.modify(p -> setFontOptionsFromList(p.getFontOptions()));
        }
    }

    private void loadProject() {
        Project project = this.project.get();
        if (!webViewInitialized.get() || project == null) {
            return;
        }

        String family = project.getFontOptions().getFamily();
        // Sync up the list
        SwingUtilities.invokeLater(() -> {
            // Selects the project's family in the list and then scrolls to the entries two below
            // and two above it, so that neighbours show on both sides where possible.
            int idx = ((FontListModel) fontFaceList.getModel()).findByFamily(family);
            quiet = true;
            fontFaceList.setSelectedIndex(idx);
            quiet = false;
            fontFaceList.ensureIndexIsVisible(idx + 2);
            fontFaceList.ensureIndexIsVisible(idx);
            fontFaceList.ensureIndexIsVisible(idx - 2);
        });

        // Sync up the WebView; the project JSON is passed as a properly escaped JS string literal
        Platform.runLater(() -> {
            // The page receives the serialized project as a string, not as an object.
            view.getEngine().executeScript("loadProject(" + JsonWriter.string(JsonWriter.string(ProjectPersistence.save(project))) + ")");
        });

    }
}
