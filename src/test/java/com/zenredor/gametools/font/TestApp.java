/*
 * Builds the program's injector from AppModule with test bindings on top: generated glyph sets are
 * queued instead of shown, and an optional licence level replaces the real one. Tests read
 * finished sets through next(), in the order they were produced.
 */
package com.zenredor.gametools.font;

import com.zenredor.gametools.font.app.FontAppLicense;
import com.zenredor.gametools.font.builder.FontView;
import com.zenredor.gametools.font.config.AppModule;
import com.zenredor.gametools.font.output.PackedGlyphSet;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.util.Modules;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The program's injector with the window's FontView replaced by a queue of generated sets. */
public class TestApp {
    /**
     * Filled from whatever thread calls FontView; a null set is dropped, since a
     * LinkedBlockingQueue refuses nulls.
     */
    public final BlockingQueue<PackedGlyphSet> generated = new LinkedBlockingQueue<>();
    public final Injector injector;

    /**
     * A null level keeps AppModule's own licence binding; any other value fixes getLevel() to that
     * value.
     */
    public TestApp(Integer level) {
        injector = Guice.createInjector(Modules.override(new AppModule()).with(binder -> {
            binder.bind(FontView.class).toInstance(set -> { if (set != null) generated.add(set); });
            if (level != null) {
                // test-only licence level, to check the rules of the paid levels
                binder.bind(FontAppLicense.class).toInstance(new FontAppLicense(null) {
                    @Override
                    public int getLevel() {
                        return level;
                    }
                });
            }
        }));
    }

    /**
     * Waits up to 60 seconds and returns null if no set arrives in that time.
     */
    public PackedGlyphSet next() throws InterruptedException {
        return generated.poll(60, TimeUnit.SECONDS);
    }
}
