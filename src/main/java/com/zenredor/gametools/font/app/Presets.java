/*
 * Loads the bundled preset textures and named style presets from classpath JSON at construction,
 * then keeps them for the lifetime of the object. The texture map, keyed by UUID, links the two
 * save/load hooks: filterOut embeds any referenced preset textures into a copy of a project before
 * saving, and filterIn strips them again after loading. Style presets are keyed by the name inside
 * each JSON file, alongside a built-in "Default" entry.
 */
package com.zenredor.gametools.font.app;

import com.zenredor.gametools.font.model.DrawModel;
import com.zenredor.gametools.font.model.LayerModel;
import com.zenredor.gametools.font.model.Project;
import com.zenredor.gametools.font.model.TextureFormat;
import com.zenredor.gametools.font.model.TextureImage;
import com.zenredor.gametools.font.model.TexturePaintModel;
import com.zenredor.gametools.font.model.persistence.ProjectPersistence;
import com.grack.nanojson.JsonArray;
import com.grack.nanojson.JsonObject;
import com.grack.nanojson.JsonParser;
import com.grack.nanojson.JsonParserException;
import com.grack.nanojson.JsonWriter;

import java.awt.Color;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.io.IOUtils;

public class Presets {

    /**
     * Filled once by loadTextures and shared by getTextures, filterOut and filterIn, which all
     * match project textures against its UUID keys.
     */
    private Map<UUID, TextureImage> textures;
    /**
     * Keyed by each preset file's own "name" field rather than its file name, so a later file with
     * the same name replaces an earlier one.
     */
    private Map<String, Preset> styles;

    public Presets() {
        this.textures = loadTextures();
        this.styles = loadStyles();
    }

    public Map<UUID, TextureImage> getTextures() {
        return textures;
    }

    public Map<String, Preset> getStyles() {
        return styles;
    }

    /**
     * Reads an index array of name, uuid and filename entries and stores each file's raw bytes as
     * a PNG texture; one parse or read failure ends the loop, so only textures before the failing
     * entry are returned.
     */
    private Map<UUID, TextureImage> loadTextures() {
        String prefix = "/presets/texture/";
        URL json = getClass().getResource(prefix + "index.json");
        Map<UUID, TextureImage> textureMap = new HashMap<>();
        try {
            JsonArray textures = JsonParser.array().from(json);
            for(int i = 0; i < textures.size(); i++) {
                JsonObject texture = textures.getObject(i);
                TextureImage image = new TextureImage();
                image.setName(texture.getString("name"));
                image.setFormat(TextureFormat.PNG);
                // UUID.fromString throws IllegalArgumentException on a malformed id, and the catch
                // below does not handle it.
                image.setUuid(UUID.fromString(texture.getString("uuid")));
                image.setImageData(IOUtils.toByteArray(getClass().getResource(prefix + texture.getString("filename"))));
                textureMap.put(image.getUuid(), image);
            }
        } catch (JsonParserException | IOException e) {
            e.printStackTrace();
        }

        return textureMap;
    }
    /**
     * Each listed name maps to a resource at /presets/<name>.json; a file that fails to parse is
     * reported and skipped, and the rest still load.
     */
    private Map<String, Preset> loadStyles() {
        String[] presets = new String[] {
                "space-movie",
                "bubblegum",
                "coffeeshop",
                "computer-glow",
                "gold",
                "copper",
                "newsprint",
                "neon",
                "kaboom",
                "marble",
                "vector",
                "stone",
                "stone2",
                "swamp-gas",
                "80s-game",
                "smoke-monster"
        };

        Map<String, Preset> map = new HashMap<>();
        // Added first, so a preset file whose "name" is "Default" would overwrite it.
        map.put("Default", defaultPreset());
        for(String presetName : presets) {
            URL json = getClass().getResource("/presets/" + presetName + ".json");
            try {
                JsonObject data = JsonParser.object().from(json);
                // When running from unpacked resources, rewrite the preset file in normalized indented form
                if (json.getProtocol().equals("file")) {
                    try(FileOutputStream out = new FileOutputStream(json.getPath())) {
                        JsonWriter.indent("  ").on(out).object(data).done();
                    } catch (IOException e) {
                        System.err.println("Failed to write back file, ignoring...");
                        e.printStackTrace();
                    }
                }

                Preset preset = new Preset();
                preset.setStyleOptions(ProjectPersistence.loadStyleOptions(data.getObject("style")));
                // A missing "background" key falls back to the string "transparent", which is
                // parsed like any other colour value.
                preset.setBackground(ProjectPersistence.loadColor(data.getString("background", "transparent")));
                String name = data.getString("name");
                map.put(name, preset);
            } catch (JsonParserException e) {
                System.err.println("Error loading " + presetName + ".json");
                e.printStackTrace();
            }
        }

        return map;
    }

    /**
     * The default style comes from a freshly created project, with a fully transparent background
     * (alpha 0).
     */
    private Preset defaultPreset() {
        Preset preset = new Preset();
        preset.setStyleOptions(Project.createDefault().getStyleOptions());
        preset.setBackground(new Color(0, 0, 0, 0));
        return preset;
    }

    /**
     * Collects the UUIDs of preset textures that any layer's draw paints with, and copies those
     * images into a clone so the saved project carries them. The set removes duplicates, so three
     * draws using one preset add its image once. Paints with a UUID not in the preset map are
     * ignored.
     */
    public Project filterOut(Project saving) {
        Map<UUID, TextureImage> textures = getTextures();
        Set<UUID> presets = new HashSet<>();
        for(LayerModel layer : saving.getStyleOptions().getLayers()) {
            for(DrawModel draw : layer.getDraws()) {
                if (draw.getPaint() instanceof TexturePaintModel) {
                    TexturePaintModel paintModel = (TexturePaintModel) draw.getPaint();
                    if (textures.containsKey(paintModel.getUuid())) {
                        presets.add(paintModel.getUuid());
                    }
                }
            }
        }

        // When no preset texture is used, the caller's own instance is returned unchanged, so
        // callers must not assume they got a copy.
        if (presets.size() == 0) {
            return saving;
        } else {
            Project clone = saving.clone();
            for(UUID preset : presets)  {
                clone.getTextures().getImages().add(textures.get(preset));
            }
            return clone;
        }
    }

    /**
     * Mutates the loaded project in place, removing every image whose UUID matches a preset
     * texture, the reverse of filterOut.
     */
    public void filterIn(Project load) {
        Map<UUID, TextureImage> textures = getTextures();
        List<TextureImage> images = load.getTextures().getImages();
        for(int i = 0; i < images.size(); i++) {
            if (textures.containsKey(images.get(i).getUuid())) {
                images.remove(i);
                // Stepping the index back after a removal re-checks the element that shifted into
                // slot i; for matches at 0 and 1, both are removed instead of skipping the second.
                i--;
            }
        }
    }

}
