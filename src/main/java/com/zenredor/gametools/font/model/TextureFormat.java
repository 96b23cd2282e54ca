/*
 * Image formats a texture may be stored in, as chosen from the file suffix on import.
 */
package com.zenredor.gametools.font.model;

public enum TextureFormat {
    PNG, JPEG, GIF
}
