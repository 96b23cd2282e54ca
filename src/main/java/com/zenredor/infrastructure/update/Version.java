/*
 * A dotted version number such as 1.2.0, compared part by part; a missing part counts as 0 and a
 * suffix such as -SNAPSHOT is ignored.
 */
package com.zenredor.infrastructure.update;

public class Version implements Comparable<Version> {
    private final String text;
    private final int[] parts;

    public Version(String text) {
        this.text = text;
        String[] split = text.split("-", 2)[0].split("\\.");
        parts = new int[split.length];
        for (int i = 0; i < split.length; i++) {
            parts[i] = Integer.parseInt(split[i]);
        }
    }

    @Override
    public int compareTo(Version other) {
        for (int i = 0; i < Math.max(parts.length, other.parts.length); i++) {
            int a = i < parts.length ? parts[i] : 0;
            int b = i < other.parts.length ? other.parts[i] : 0;
            if (a != b) {
                return Integer.compare(a, b);
            }
        }
        return 0;
    }

    @Override
    public String toString() {
        return text;
    }
}
