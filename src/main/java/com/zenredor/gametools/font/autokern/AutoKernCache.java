/*
 * Keeps the kerning pairs of each font and charset, so that regenerating a style does not measure
 * the glyphs again.
 */
package com.zenredor.gametools.font.autokern;

import java.awt.Font;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.inject.Singleton;

@Singleton
public class AutoKernCache extends AutoKerner {

    private final Map<String, Map<String, Integer>> cache = new ConcurrentHashMap<>();

    @Override
    public Map<String, Integer> kern(Font font, String chars) {
        String key = font.getFamily() + "/" + font.getStyle() + "/" + font.getSize() + "/" + chars;
        return cache.computeIfAbsent(key, k -> super.kern(font, chars));
    }
}
