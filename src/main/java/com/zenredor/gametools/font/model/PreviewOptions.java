/*
 * The preview pane's settings, saved with the project.
 */
package com.zenredor.gametools.font.model;

import java.awt.Color;

/**
 * A plain mutable holder. ProjectPersistence writes its three fields under the project's preview
 * key and reads them back with these same defaults when a key is absent.
 */
public class PreviewOptions {
    /**
     * Alpha 0, which saveColor writes as "transparent".
     */
    private Color background = new Color(0, 0, 0, 0);
    private PreviewMode mode = PreviewMode.BITMAP;
    private String text = "";

    public Color getBackground() {
        return background;
    }

    public void setBackground(Color background) {
        this.background = background;
    }

    public PreviewMode getMode() {
        return mode;
    }

    public void setMode(PreviewMode mode) {
        this.mode = mode;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
