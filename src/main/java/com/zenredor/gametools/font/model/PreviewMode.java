/*
 * What the preview pane shows: the packed bitmap pages or a rendered line of text.
 */
package com.zenredor.gametools.font.model;

public enum PreviewMode {
    BITMAP, TEXT
}
