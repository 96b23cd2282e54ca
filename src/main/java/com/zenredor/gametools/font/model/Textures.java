/*
 * The textures a project carries with it, embedded in its file.
 */
package com.zenredor.gametools.font.model;

import java.util.ArrayList;
import java.util.List;

public class Textures {
    private List<TextureImage> images = new ArrayList<>();

    public List<TextureImage> getImages() {
        return images;
    }
}
