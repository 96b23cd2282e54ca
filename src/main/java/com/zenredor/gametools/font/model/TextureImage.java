/*
 * An image used to fill glyphs. The encoded file bytes are kept as they were read, and the UUID is
 * what texture paints refer to.
 */
package com.zenredor.gametools.font.model;

import java.util.UUID;

public class TextureImage {
    private String name;
    private TextureFormat format;
    private UUID uuid;
    private byte[] imageData;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public TextureFormat getFormat() {
        return format;
    }

    public void setFormat(TextureFormat format) {
        this.format = format;
    }

    public UUID getUuid() {
        return uuid;
    }

    public void setUuid(UUID uuid) {
        this.uuid = uuid;
    }

    public byte[] getImageData() {
        return imageData;
    }

    public void setImageData(byte[] imageData) {
        this.imageData = imageData;
    }
}
