/*
 * What a draw fills or strokes the glyph outline with.
 */
package com.zenredor.gametools.font.model;

public abstract class PaintModel {
}
