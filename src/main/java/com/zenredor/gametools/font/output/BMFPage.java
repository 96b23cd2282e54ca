/*
 * A page of an AngelCode font: its id and the image file name the .fnt file refers to.
 */
package com.zenredor.gametools.font.output;

public class BMFPage {
    private final int id;
    private String file;

    public BMFPage(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }
}
