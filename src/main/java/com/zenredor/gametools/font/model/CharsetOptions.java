/*
 * The characters to generate: the printable ASCII set plus any additional characters, each once.
 */
package com.zenredor.gametools.font.model;

/**
 * Builds the charset from a fixed printable ASCII base followed by the user's additional text,
 * with repeats dropped.
 */
public class CharsetOptions {
    private static final String BASE;
    static {
        StringBuilder base = new StringBuilder();
        // Code points 32 to 126, from space to tilde: 95 characters.
        for (char c = 32; c < 127; c++) {
            base.append(c);
        }
        BASE = base.toString();
    }

    private String additionalCharacters = "";

    public String getAdditionalCharacters() {
        return additionalCharacters;
    }

    public void setAdditionalCharacters(String additionalCharacters) {
        this.additionalCharacters = additionalCharacters;
    }

    public String getChars() {
        StringBuilder chars = new StringBuilder(BASE);
        // Each character is checked against the growing builder, so "Aéé" adds one é and no A.
        additionalCharacters.codePoints()
                .filter(c -> chars.indexOf(new String(Character.toChars(c))) < 0)
                .forEach(chars::appendCodePoint);
        return chars.toString();
    }
}
