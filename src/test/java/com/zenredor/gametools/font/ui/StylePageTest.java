/*
 * Loads styleui.html in a headless JavaFX WebView, puts a preset into it through OptionsPanel's
 * private addPreset, chooses that preset and reads the style the page reports back. All page work
 * runs on the JavaFX thread through Platform.runLater, and the test thread waits on a
 * CompletableFuture that the page's alert completes. The tests then check which effects a preset
 * keeps at each licence level, and that a free user's preset style saves and loads again.
 */
package com.zenredor.gametools.font.ui;

import static org.assertj.core.api.Assertions.assertThat;

import com.zenredor.gametools.font.TestApp;
import com.zenredor.gametools.font.app.FontAppLogic;
import com.zenredor.gametools.font.app.Preset;
import com.zenredor.gametools.font.app.Presets;
import com.zenredor.gametools.font.app.ProjectHolder;
import com.zenredor.gametools.font.model.Project;
import com.zenredor.gametools.font.model.StyleOptions;
import com.zenredor.gametools.font.model.persistence.ProjectPersistence;
import com.grack.nanojson.JsonObject;
import com.grack.nanojson.JsonParser;
import com.grack.nanojson.JsonWriter;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.concurrent.Worker;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * styleui.html run in a headless JavaFX web view, fed as OptionsPanel feeds it; the presets go
 * through OptionsPanel's own addPreset.
 */
class StylePageTest {
    @TempDir
    Path dir;

    @BeforeAll
    static void startJavaFx() {
        // Monocle's headless platform with software rendering lets JavaFX start without a display;
        // these properties must be set before Platform.startup.
        System.setProperty("glass.platform", "Monocle");
        System.setProperty("monocle.platform", "Headless");
        System.setProperty("prism.order", "sw");
        // Platform.startup may run only once per JVM, so it sits in a static BeforeAll.
        Platform.startup(() -> { });
    }

    /** Chooses the preset in the page at the given level and returns the style of its change message. */
    private StyleOptions applyPreset(TestApp app, int level, String name) throws Exception {
        Presets presets = app.injector.getInstance(Presets.class);
        CompletableFuture<String> change = new CompletableFuture<>();
        OptionsPanel panel = new OptionsPanel();
        // OptionsPanel's view and addPreset are private, so they are reached by reflection and
        // pointed at this test's WebView.
        Field view = OptionsPanel.class.getDeclaredField("view");
        view.setAccessible(true);
        Method addPreset = OptionsPanel.class.getDeclaredMethod("addPreset", String.class, Preset.class);
        addPreset.setAccessible(true);
        Platform.runLater(() -> {
            WebView webView = new WebView();
            WebEngine engine = webView.getEngine();
            // The page reports to Java through alert; only the first message starting with
            // {"change" completes the future.
            engine.setOnAlert(event -> {
                if (event.getData().startsWith("{\"change\"")) {
                    change.complete(event.getData());
                }
            });
            engine.getLoadWorker().stateProperty().addListener((prop, old, state) -> {
                // Waits for SUCCEEDED so that the page's script functions exist before they are
                // called.
                if (state != Worker.State.SUCCEEDED) {
                    return;
                }
                // The level given to the page decides which preset effects it keeps, as the tests
                // below check.
                engine.executeScript("window.setLevel(" + level + ")");
                try {
                    view.set(panel, webView);
                    addPreset.invoke(panel, name, presets.getStyles().get(name));
                } catch (ReflectiveOperationException e) {
                    change.completeExceptionally(e);
                }
                // queued after the call that addPreset queues
                Platform.runLater(() -> {
                    // The project JSON is string-encoded twice: the outer literal makes a valid
                    // script argument whose value is itself a JSON string literal holding the
                    // project.
                    engine.executeScript("loadProject(" + JsonWriter.string(JsonWriter.string(ProjectPersistence.save(Project.createFreeDefault()))) + ")");
                    // Setting the value from script does not fire onchange, so it is called by
                    // hand to apply the preset.
                    engine.executeScript("var s = document.getElementById('preset'); s.value = " + JsonWriter.string(name) + "; s.onchange();");
                });
            });
            engine.load(StylePageTest.class.getResource("/styleui.html").toString());
        });
        // Waits up to 60 seconds for the change message, then parses its style in the same way as
        // a saved project's.
        JsonObject data = JsonParser.object().from(change.get(60, TimeUnit.SECONDS));
        return ProjectPersistence.loadStyleOptions(data.getObject("change").getObject("style"));
    }

    @Test
    void aFreeUsersPresetProjectOpensAgain() throws Exception {
        TestApp app = new TestApp(null);
        StyleOptions style = applyPreset(app, 0, "Gold");
        // At level 0, Gold keeps no effect but keeps both of its draws.
        assertThat(style.getLayers().get(0).getEffects()).isEmpty();
        assertThat(style.getLayers().get(0).getDraws()).hasSize(2);

        FontAppLogic logic = app.injector.getInstance(FontAppLogic.class);
        // The style goes into a fresh project that is saved and loaded at the free level; load
        // would throw if the saved style went above it.
        logic.newProject();
        app.injector.getInstance(ProjectHolder.class).modify(p -> p.setStyleOptions(style));
        File file = dir.resolve("gold.typeforge").toFile();
        logic.save(file);
        logic.load(file);
    }

    @Test
    void presetEffectsKeepToTheLevel() throws Exception {
        TestApp app = new TestApp(null);
        // One TestApp serves all three calls; each call builds a fresh page and panel.
        assertThat(applyPreset(app, 1, "Gold").getLayers().get(0).getEffects()).hasSize(1);
        assertThat(applyPreset(app, 1, "Neon").getLayers().get(0).getEffects()).isEmpty();
        assertThat(applyPreset(app, 2, "Neon").getLayers().get(0).getEffects()).hasSize(1);
    }
}
