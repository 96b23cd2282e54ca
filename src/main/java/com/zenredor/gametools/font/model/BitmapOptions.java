/*
 * How glyphs are packed and exported: square pages of size pixels, in the chosen format.
 */
package com.zenredor.gametools.font.model;

public class BitmapOptions {
    private BitmapType type = BitmapType.ANGELCODE_TEXT;
    private int size = 256;

    public BitmapType getType() {
        return type;
    }

    public void setType(BitmapType type) {
        this.type = type;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }
}
