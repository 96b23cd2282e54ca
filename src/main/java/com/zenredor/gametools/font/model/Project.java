/*
 * Everything a .typeforge file holds: the font, charset, bitmap, style and preview options, the
 * embedded textures and the licence level the project was saved at.
 */
package com.zenredor.gametools.font.model;

import com.zenredor.gametools.font.builder.FontOptions;
import com.zenredor.gametools.font.model.persistence.ProjectPersistence;

import java.awt.Color;

public class Project {
    private FontOptions fontOptions = new FontOptions();
    private CharsetOptions charsetOptions = new CharsetOptions();
    private BitmapOptions bitmapOptions = new BitmapOptions();
    private StyleOptions styleOptions = new StyleOptions();
    private PreviewOptions previewOptions = new PreviewOptions();
    private Textures textures = new Textures();
    private int level;

    /**
     * White letters with a dark outline and a soft drop shadow.
     */
    public static Project createDefault() {
        Project project = createFreeDefault();
        project.getStyleOptions().getLayers().get(0).getEffects()
                .add(new ShadowEffectModel(new Color(0, 0, 0, 160), 2, 2, 2));
        return project;
    }

    /**
     * The default without effects, which a Free licence does not allow.
     */
    public static Project createFreeDefault() {
        Project project = new Project();
        LayerModel layer = new LayerModel();
        layer.getDraws().add(new DrawModel(new ColorPaintModel(Color.white), 0));
        layer.getDraws().add(new DrawModel(new ColorPaintModel(new Color(40, 40, 40)), 2));
        project.getStyleOptions().getLayers().add(layer);
        return project;
    }

    /**
     * A deep copy, made through the file format.
     */
    @Override
    public Project clone() {
        return ProjectPersistence.load(ProjectPersistence.save(this));
    }

    public FontOptions getFontOptions() {
        return fontOptions;
    }

    public void setFontOptions(FontOptions fontOptions) {
        this.fontOptions = fontOptions;
    }

    public CharsetOptions getCharsetOptions() {
        return charsetOptions;
    }

    public void setCharsetOptions(CharsetOptions charsetOptions) {
        this.charsetOptions = charsetOptions;
    }

    public BitmapOptions getBitmapOptions() {
        return bitmapOptions;
    }

    public void setBitmapOptions(BitmapOptions bitmapOptions) {
        this.bitmapOptions = bitmapOptions;
    }

    public StyleOptions getStyleOptions() {
        return styleOptions;
    }

    public void setStyleOptions(StyleOptions styleOptions) {
        this.styleOptions = styleOptions;
    }

    public PreviewOptions getPreviewOptions() {
        return previewOptions;
    }

    public Textures getTextures() {
        return textures;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
