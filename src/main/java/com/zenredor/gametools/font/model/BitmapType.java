/*
 * The export formats. The three AngelCode choices are all written as the text format; GAMEMAKER
 * writes a .font.gmx file with a single page.
 */
package com.zenredor.gametools.font.model;

public enum BitmapType {
    ANGELCODE_BINARY, ANGELCODE_XML, ANGELCODE_TEXT, GAMEMAKER
}
