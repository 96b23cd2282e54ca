/*
 * Reads and writes projects as nanojson documents: the .typeforge file, and the option groups the
 * web pages edit. Every group has one JSON shape, shared by the file and the pages. Textures are
 * embedded with their bytes in base64. The load methods for single groups throw only unchecked
 * exceptions on bad data; load(File) turns every failure into a ProjectParseException.
 */
package com.zenredor.gametools.font.model.persistence;

import com.zenredor.gametools.font.builder.FontOptions;
import com.zenredor.gametools.font.model.BitmapOptions;
import com.zenredor.gametools.font.model.BitmapType;
import com.zenredor.gametools.font.model.CharsetOptions;
import com.zenredor.gametools.font.model.ColorPaintModel;
import com.zenredor.gametools.font.model.DrawModel;
import com.zenredor.gametools.font.model.EffectModel;
import com.zenredor.gametools.font.model.GlowEffectModel;
import com.zenredor.gametools.font.model.LayerModel;
import com.zenredor.gametools.font.model.PaintModel;
import com.zenredor.gametools.font.model.PreviewMode;
import com.zenredor.gametools.font.model.PreviewOptions;
import com.zenredor.gametools.font.model.Project;
import com.zenredor.gametools.font.model.ShadowEffectModel;
import com.zenredor.gametools.font.model.StyleOptions;
import com.zenredor.gametools.font.model.TextureFormat;
import com.zenredor.gametools.font.model.TextureImage;
import com.zenredor.gametools.font.model.TexturePaintModel;
import com.zenredor.gametools.font.model.Textures;
import com.grack.nanojson.JsonArray;
import com.grack.nanojson.JsonObject;
import com.grack.nanojson.JsonParser;
import com.grack.nanojson.JsonParserException;
import com.grack.nanojson.JsonWriter;

import java.awt.Color;
import java.awt.Font;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Base64;
import java.util.List;
import java.util.UUID;

/**
 * save(Project) builds one object with level, font, charset, bitmap, style, preview and textures
 * keys, and load(JsonObject) reads the same keys back through the public per-group loaders, which
 * can also be used on their own. The file methods only wrap these two with a stream. Colours
 * everywhere go through saveColor and loadColor. Project.clone is a save followed by a load, so
 * any model field that save skips is lost from every copy.
 */
public class ProjectPersistence {

    public static Project load(File file) throws IOException, ProjectParseException {
        try (InputStream in = new FileInputStream(file)) {
            JsonObject data = JsonParser.object().from(in);
            // Only the presence of style and font marks a file as a project; other keys are
            // checked only when the loaders reach them.
            if (!data.has("style") || !data.has("font")) {
                throw new ProjectParseException(file.getName() + " is not a TypeForge project");
            }
            return load(data);
        } catch (JsonParserException | RuntimeException e) {
            throw new ProjectParseException(file.getName() + " could not be read: " + e.getMessage(), e);
        }
    }

    public static void save(Project project, File file) throws IOException {
        try (OutputStream out = new FileOutputStream(file)) {
            // The document is written with two-space indentation, and the stream is closed once
            // done completes it.
            JsonWriter.indent("  ").on(out).object(save(project)).done();
        }
    }

    public static Project load(JsonObject data) {
        Project project = new Project();
        project.setLevel(data.getInt("level"));
        project.setFontOptions(loadFontOptions(data.getObject("font")));
        project.setCharsetOptions(loadCharsetOptions(data.getObject("charset")));
        project.setBitmapOptions(loadBitmapOptions(data.getObject("bitmap")));
        project.setStyleOptions(loadStyleOptions(data.getObject("style")));
        JsonObject preview = data.getObject("preview");
        PreviewOptions options = project.getPreviewOptions();
        // A mode name that is not a PreviewMode constant throws from valueOf.
        options.setBackground(loadColor(preview.getString("background", "transparent")));
        options.setMode(PreviewMode.valueOf(preview.getString("mode", PreviewMode.BITMAP.name())));
        options.setText(preview.getString("text", ""));
        // Textures are appended in file order to the new project's list, which starts empty.
        JsonArray textures = data.getArray("textures");
        for (int i = 0; i < textures.size(); i++) {
            JsonObject texture = textures.getObject(i);
            TextureImage image = new TextureImage();
            image.setName(texture.getString("name"));
            image.setFormat(TextureFormat.valueOf(texture.getString("format")));
            image.setUuid(UUID.fromString(texture.getString("uuid")));
            // The bytes are the encoded image file, not pixels; MakeFont decodes them at
            // generation time.
            image.setImageData(Base64.getDecoder().decode(texture.getString("data")));
            project.getTextures().getImages().add(image);
        }
        return project;
    }

    public static JsonObject save(Project project) {
        JsonObject data = new JsonObject();
        data.put("level", project.getLevel());
        FontOptions font = project.getFontOptions();
        JsonObject fontData = new JsonObject();
        fontData.put("family", font.getFamily());
        fontData.put("size", font.getSize());
        // The AWT style bits are split into two booleans, and loadFontOptions ORs them back, so
        // bold and italic together return as Font.BOLD | Font.ITALIC, which is 3.
        fontData.put("bold", (font.getStyle() & Font.BOLD) != 0);
        fontData.put("italic", (font.getStyle() & Font.ITALIC) != 0);
        data.put("font", fontData);
        JsonObject charset = new JsonObject();
        // Only the additional characters are stored; CharsetOptions rebuilds the ASCII base.
        charset.put("additional", project.getCharsetOptions().getAdditionalCharacters());
        data.put("charset", charset);
        JsonObject bitmap = new JsonObject();
        // Enum names are stored as text and read back with valueOf, so renaming a constant makes
        // files saved under the old name fail to load.
        bitmap.put("type", project.getBitmapOptions().getType().name());
        bitmap.put("size", project.getBitmapOptions().getSize());
        data.put("bitmap", bitmap);
        data.put("style", save(project.getStyleOptions()));
        PreviewOptions options = project.getPreviewOptions();
        JsonObject preview = new JsonObject();
        preview.put("background", saveColor(options.getBackground()));
        preview.put("mode", options.getMode().name());
        preview.put("text", options.getText());
        data.put("preview", preview);
        data.put("textures", save(project.getTextures()));
        return data;
    }

    public static JsonObject save(StyleOptions style) {
        JsonArray layers = new JsonArray();
        for (LayerModel layer : style.getLayers()) {
            JsonArray draws = new JsonArray();
            for (DrawModel draw : layer.getDraws()) {
                JsonObject paint = new JsonObject();
                // Only the UUID is written; whether it matches a project or preset texture is not
                // checked here.
                if (draw.getPaint() instanceof TexturePaintModel) {
                    TexturePaintModel texture = (TexturePaintModel) draw.getPaint();
                    paint.put("type", "texture");
                    paint.put("uuid", texture.getUuid().toString());
                    paint.put("scale", texture.getScale());
                } else {
                    paint.put("type", "color");
                    paint.put("color", saveColor(((ColorPaintModel) draw.getPaint()).getColor()));
                }
                JsonObject drawData = new JsonObject();
                drawData.put("paint", paint);
                drawData.put("stroke", draw.getStroke());
                draws.add(drawData);
            }
            JsonArray effects = new JsonArray();
            for (EffectModel effect : layer.getEffects()) {
                JsonObject effectData = new JsonObject();
                effectData.put("color", saveColor(effect.getColor()));
                effectData.put("blur", effect.getBlur());
                if (effect instanceof ShadowEffectModel) {
                    effectData.put("type", "shadow");
                    effectData.put("dx", ((ShadowEffectModel) effect).getDx());
                    effectData.put("dy", ((ShadowEffectModel) effect).getDy());
                } else {
                    effectData.put("type", "glow");
                    effectData.put("spread", ((GlowEffectModel) effect).getSpread());
                }
                effects.add(effectData);
            }
            JsonObject layerData = new JsonObject();
            layerData.put("draws", draws);
            layerData.put("effects", effects);
            layers.add(layerData);
        }
        JsonObject data = new JsonObject();
        data.put("layers", layers);
        return data;
    }

    public static JsonArray save(Textures textures) {
        return save(textures.getImages());
    }

    public static JsonArray save(List<TextureImage> textures) {
        JsonArray data = new JsonArray();
        for (TextureImage image : textures) {
            JsonObject texture = new JsonObject();
            texture.put("name", image.getName());
            texture.put("format", image.getFormat().name());
            texture.put("uuid", image.getUuid().toString());
            // The raw file bytes are stored as base64, next to the name, format and UUID that
            // loading restores.
            texture.put("data", Base64.getEncoder().encodeToString(image.getImageData()));
            data.add(texture);
        }
        return data;
    }

    public static StyleOptions loadStyleOptions(JsonObject data) {
        StyleOptions style = new StyleOptions();
        JsonArray layers = data.getArray("layers");
        for (int i = 0; i < layers.size(); i++) {
            JsonObject layerData = layers.getObject(i);
            LayerModel layer = new LayerModel();
            JsonArray draws = layerData.getArray("draws");
            for (int j = 0; j < draws.size(); j++) {
                JsonObject draw = draws.getObject(j);
                JsonObject paintData = draw.getObject("paint");
                // Any paint type other than "texture" is read as a colour; a texture paint without
                // a scale gets 1.
                PaintModel paint = "texture".equals(paintData.getString("type"))
                        ? new TexturePaintModel(UUID.fromString(paintData.getString("uuid")), paintData.getDouble("scale", 1))
                        : new ColorPaintModel(loadColor(paintData.getString("color")));
                layer.getDraws().add(new DrawModel(paint, draw.getFloat("stroke")));
            }
            JsonArray effects = layerData.getArray("effects");
            for (int j = 0; j < effects.size(); j++) {
                JsonObject effect = effects.getObject(j);
                Color color = loadColor(effect.getString("color"));
                int blur = effect.getInt("blur");
                // Only "shadow" and "glow" are accepted; any other type, including a missing one,
                // aborts the whole load.
                if ("shadow".equals(effect.getString("type"))) {
                    layer.getEffects().add(new ShadowEffectModel(color, blur, effect.getInt("dx"), effect.getInt("dy")));
                } else if ("glow".equals(effect.getString("type"))) {
                    layer.getEffects().add(new GlowEffectModel(color, blur, effect.getInt("spread")));
                } else {
                    throw new IllegalArgumentException("Unknown effect " + effect.getString("type"));
                }
            }
            style.getLayers().add(layer);
        }
        return style;
    }

    public static CharsetOptions loadCharsetOptions(JsonObject data) {
        CharsetOptions charset = new CharsetOptions();
        // A missing key gives no additional characters, which leaves only the ASCII base.
        charset.setAdditionalCharacters(data.getString("additional", ""));
        return charset;
    }

    public static BitmapOptions loadBitmapOptions(JsonObject data) {
        BitmapOptions bitmap = new BitmapOptions();
        // A missing type or size falls back to the BitmapOptions defaults: AngelCode text and 256.
        bitmap.setType(BitmapType.valueOf(data.getString("type", BitmapType.ANGELCODE_TEXT.name())));
        bitmap.setSize(data.getInt("size", 256));
        return bitmap;
    }

    public static FontOptions loadFontOptions(JsonObject data) {
        FontOptions font = new FontOptions();
        // Family and size fall back to the defaults of a new FontOptions.
        font.setFamily(data.getString("family", font.getFamily()));
        font.setSize(data.getInt("size", font.getSize()));
        font.setStyle((data.getBoolean("bold") ? Font.BOLD : 0) | (data.getBoolean("italic") ? Font.ITALIC : 0));
        return font;
    }

    /**
     * "transparent" for no alpha, "#rrggbb" when opaque, otherwise "#rrggbbaa".
     */
    public static String saveColor(Color color) {
        // Every colour with alpha 0 is written the same way, so its RGB is lost: transparent red
        // loads back as transparent black.
        if (color.getAlpha() == 0) {
            return "transparent";
        }
        // The mask drops the alpha byte: opaque grey 40 gives "#282828", and black at alpha 160
        // gives "#000000a0".
        String rgb = String.format("#%06x", color.getRGB() & 0xffffff);
        return color.getAlpha() == 255 ? rgb : rgb + String.format("%02x", color.getAlpha());
    }

    public static Color loadColor(String color) {
        // Only the exact lower-case word is recognised; any other value must start with # followed
        // by six hex digits.
        if (color.equals("transparent")) {
            return new Color(0, 0, 0, 0);
        }
        int rgb = Integer.parseInt(color.substring(1, 7), 16);
        // A length of 9 means an alpha pair follows, so "#000000a0" gives alpha 160; a length of 7
        // gives 255.
        int alpha = color.length() == 9 ? Integer.parseInt(color.substring(7), 16) : 255;
        // The true flag makes Color take its alpha from the top byte instead of forcing the colour
        // opaque.
        return new Color(rgb | (alpha << 24), true);
    }
}
