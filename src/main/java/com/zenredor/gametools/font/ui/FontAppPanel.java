/*
 * Builds the main editor screen: a header row of action buttons, an options panel on the left, a
 * preview area in the middle and a font selector on the right, laid out in a MigLayout grid scaled
 * by ZoomFactor. Each of the four @Inject setters stores one collaborator and calls
 * checkPostInject, which initialises the side panels once all four are present. Packed glyph
 * output arrives through setImages, is held in an AtomicReference and is redrawn on the event
 * thread by updateImagePane, which reads the current preview options from the project. Clicks on
 * the preview toggles and edits to the text field first write into the project's preview options
 * and then redraw.
 */
package com.zenredor.gametools.font.ui;

import com.zenredor.gametools.font.app.FontAppLicense;
import com.zenredor.gametools.font.app.Presets;
import com.zenredor.gametools.font.app.ProjectHolder;
import com.zenredor.gametools.font.builder.FontView;
import com.zenredor.gametools.font.model.PreviewMode;
import com.zenredor.gametools.font.model.PreviewOptions;
import com.zenredor.gametools.font.output.PackedGlyphSet;
import com.zenredor.gametools.font.output.render.PackedGlyphRenderer;
import com.zenredor.gametools.font.output.render.RenderedText;
import com.zenredor.ui.CachingPainter;
import com.zenredor.ui.ZenredorPanel;
import com.zenredor.ui.ZoomFactor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.font.TextAttribute;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import javax.inject.Inject;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.CompoundBorder;
import javax.swing.border.LineBorder;
import javax.swing.border.MatteBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import net.miginfocom.swing.MigLayout;

import org.jdesktop.swingx.JXLabel;
import org.jdesktop.swingx.JXPanel;
import org.jdesktop.swingx.JXTextField;
import org.jdesktop.swingx.ScrollableSizeHint;
import org.jdesktop.swingx.painter.CheckerboardPainter;
import org.jdesktop.swingx.painter.CompoundPainter;
import org.jdesktop.swingx.painter.GlossPainter;
import org.jdesktop.swingx.painter.MattePainter;
import org.jdesktop.swingx.painter.Painter;

public class FontAppPanel extends JXPanel implements FontView {

    private JXPanel imageView;
    private FontPanel fontSelector;
    private OptionsPanel optionsPanel;
    private JTextField textField;

    private JPanel bitmapPreview;
    private JPanel textPreview;
    /**
     * Latest glyph set to preview. setImages writes it and hands the redraw to the event thread,
     * and the project's set listener resets it to null so output from the previous project is not
     * drawn for a new one.
     */
    private final AtomicReference<PackedGlyphSet> output = new AtomicReference<>();
    /** True while the set listener puts a new project's text in the field; syncText then ignores it. */
    private boolean settingText;
    private JPanel black;
    private JPanel white;
    private JPanel checker;
    AppOperations operations;
    /**
     * Header buttons keyed by their label text, filled by createButton; setLicense looks up
     * "Register" here, which works because the constructor builds the header before any injection.
     */
    private Map<String, JXPanel> buttons = new HashMap<>();
	private ProjectHolder project;
	private FontAppLicense license;
	private JXPanel previewSection;
	private JXPanel headerPanel;
	private Presets presets;


	public FontAppPanel() {

		setBackground(Color.WHITE);
		// At a zoom factor of 1.5 the preferred size becomes 1920x1152 and the minimum 1536x900.
		setPreferredSize(new Dimension((int)(1280*ZoomFactor.getFactor()), (int)(768*ZoomFactor.getFactor())));
        setMinimumSize(new Dimension((int)(1024*ZoomFactor.getFactor()), (int)(600*ZoomFactor.getFactor())));


		setBorder(null);

        int min = (int)(280*ZoomFactor.getFactor());
        int max = (int)(300*ZoomFactor.getFactor());

        // Three columns: the outer two take 25% of the width, clamped between min and max (280 and
        // 300 at factor 1), and the middle takes the rest. Row 0 holds the header spanning all
        // three columns, and row 1 grows. hidemode 3 lets a hidden header give up its space
        // entirely.
        setLayout(new MigLayout("fillx, inset 0, gap 0, hidemode 3", "["+min+"px:25%:"+max+"px][][" +
            min+":25%:"+max+"px]", "[][grow]"));

		add(headerPanel=createHeader(), "cell 0 0 3 1,grow");
		add(optionsPanel=new OptionsPanel(), "cell 0 1,grow");
		add(createPreview(), "cell 1 1,grow");
		add(fontSelector=new FontPanel(), "cell 2 1,grow");

		// Hides the header when the panel is shorter than 650 scaled pixels, e.g. below 975 at
		// factor 1.5, leaving more height for the preview. validate re-lays out the grid after the
		// visibility change.
		addComponentListener(new ComponentAdapter() {
		    public void componentResized(ComponentEvent e) {
		        if (getHeight()<650*ZoomFactor.getFactor()) headerPanel.setVisible(false);
		        else headerPanel.setVisible(true);
		        validate();
		    }
        });
	}

    @Inject
	public void setAppOperations(AppOperations operations) {
		this.operations=operations;
		// Injection order is not fixed, so each setter ends by checking whether all the others
		// have arrived.
		checkPostInject();
	}

    @Inject
	public void setLicense(FontAppLicense license) {
		this.license=license;

		// The Register button is shown only for free licences.
		buttons.get("Register").setVisible(license.isFree());
		checkPostInject();
	}

    @Inject
	public void setProjectHolder(ProjectHolder project) {
		this.project=project;
		// When a different project is set, the old glyph output is dropped and the text field
		// takes the new project's preview text. syncText ignores the events that setText fires, so
		// the new project keeps its text and preview mode.
		project.addSetListener(()->{
		    output.set(null);
		    settingText = true;
		    textField.setText(project.get().getPreviewOptions().getText());
		    settingText = false;
		});
		checkPostInject();
	}

    @Inject
	public void setPresets(Presets presets) {
		this.presets=presets;
		checkPostInject();
	}

	/**
	 * Does its work only when license, project, operations and presets are all non-null, so the
	 * call from whichever setter runs last triggers the initialisation.
	 */
	private void checkPostInject() {
		if (license!=null && project!=null && operations!=null && presets!=null) {
		    // Both side panels receive the same licence level, read once here.
		    final int level = license.getLevel();
		    fontSelector.init(project, level);
		    optionsPanel.init(project, level, operations, presets);

		    // A change that alters nothing, issued only after both panels have been initialised
		    // with the project.
		    project.modify(p -> {});
		}
	}

    private Painter<?> setupHeaderPainters() {
        GlossPainter gloss = new GlossPainter(new Color(1.0f, 1.0f, 1.0f, 0.2f), GlossPainter.GlossPosition.TOP);
        MattePainter matte = new MattePainter(Color.black);

        // A black matte with a 20%-opaque white gloss across its top, combined and wrapped in a
        // CachingPainter.
        return CachingPainter.over(new CompoundPainter<>(matte, gloss), 32, true);
    }

    private JXPanel createPreview() {

		previewSection = new JXPanel();
		previewSection.setBackgroundPainter(createPreviewPainter());
		previewSection.setLayout(new BorderLayout(0, 0));

		JScrollPane imageScrollView = new JScrollPane();
		previewSection.add(imageScrollView);
		imageScrollView.setOpaque(false);
		imageScrollView.getViewport().setOpaque(false);
		imageScrollView.setBackground(Color.PINK);
		imageScrollView.setBorder(new CompoundBorder(new MatteBorder(0, 2, 0, 2, new Color(170,170,170,80)), new MatteBorder(2, 2, 0, 2, new Color(170,170,170,32))));
        // The scrollbar width is used below as the image view's left inset, and twice that as its
        // right inset.
        int scrollWidth = (int) imageScrollView.getVerticalScrollBar().getPreferredSize().getWidth();

        imageScrollView.setPreferredSize(new Dimension(512, 512));

        imageView = new ZenredorPanel();
		imageView.setOpaque(false);
        imageView.setLayout(new MigLayout("inset 10 "+scrollWidth+" 10 "+(scrollWidth*2), "[grow][][grow]", ""));
        // With MINIMUM_STRETCH the view is stretched to fill the viewport when its content is
        // smaller, and scrolls when the content is larger.
        imageView.setScrollableWidthHint(ScrollableSizeHint.MINIMUM_STRETCH);
        imageView.setScrollableHeightHint(ScrollableSizeHint.MINIMUM_STRETCH);
        imageView.setBorder(null);
        imageScrollView.setViewportView(imageView);

        JXLabel label = new JXLabel();
        // A placeholder that the first updateImagePane removes with removeAll.
        imageView.add(label);

        JXPanel panel = new JXPanel();
        panel.setBorder(new LineBorder(Color.LIGHT_GRAY));
        panel.setBackground(Color.WHITE);
        previewSection.add(panel, BorderLayout.SOUTH);
        panel.setLayout(new MigLayout("inset 5", "[107px][88px][134px,grow,fill][][]", "[28px,grow]"));

        bitmapPreview = new JPanel();
        // These initial marks hold only until updateImagePane resets every toggle from the
        // project's preview options.
        setSelected(bitmapPreview, true);
        panel.add(bitmapPreview, "cell 0 0,alignx left,aligny top");

        JLabel lblPreviewBitmap = new JLabel("Preview bitmap");
        bitmapPreview.add(lblPreviewBitmap);

        textPreview = new JPanel();
        setSelected(textPreview, false);
        panel.add(textPreview, "cell 1 0,alignx left,aligny top");

        JLabel lblPreviewText = new JLabel("Preview text");
        textPreview.add(lblPreviewText);

        // The constructor string is SwingX prompt text, shown only while the field is empty. An
        // empty preview text is rendered with the full sample sentence from getPreviewString.
        textField = new JXTextField("The quick brown fox...");
        panel.add(textField, "cell 2 0,alignx left,aligny top");
        textField.setColumns(10);

        checker = new JPanel();
        setSelected(checker, true);
        panel.add(checker, "cell 3 0,grow");

        JXLabel checkerLabel = new JXLabel("    ");
        checkerLabel.setBorder(new LineBorder(Color.lightGray));
        CheckerboardPainter painter = new CheckerboardPainter(Color.darkGray, Color.white);
        painter.setSquareSize(4);
        checkerLabel.setBackgroundPainter(painter);
        checker.add(checkerLabel);
        // Each toggle writes its choice into the project before redrawing, because updateImagePane
        // reads both the selection marks and the content from the project. Transparent black here
        // must match the equals check in updateImagePane and the alpha check in createImageLabel.
        checker.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                project.modify(p->p.getPreviewOptions().setBackground(new Color(0,0,0,0)));
                updateImagePane();
            }
        });

        white = new JPanel();
        setSelected(white, false);
        panel.add(white, "cell 4 0,grow");

        JXLabel whiteLabel = new JXLabel("    ");
        whiteLabel.setBorder(new LineBorder(Color.lightGray));
        whiteLabel.setBackgroundPainter(new MattePainter(Color.white));
        white.add(whiteLabel);
        white.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                project.modify(p->p.getPreviewOptions().setBackground(Color.white));
                updateImagePane();
            }
        });

        black = new JPanel();
        setSelected(black, false);
        panel.add(black, "cell 4 0,grow");

        JXLabel blackLabel = new JXLabel("    ");
        blackLabel.setBorder(new LineBorder(Color.lightGray));
        blackLabel.setBackgroundPainter(new MattePainter(Color.black));
        black.add(blackLabel);
        black.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                project.modify(p->p.getPreviewOptions().setBackground(Color.black));
                updateImagePane();
            }
        });

        // Mode toggles follow the same pattern as the background toggles: write into the project,
        // then rebuild the preview.
        bitmapPreview.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                project.modify(p->p.getPreviewOptions().setMode(PreviewMode.BITMAP));
                updateImagePane();
            }
        });
        textPreview.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                project.modify(p->p.getPreviewOptions().setMode(PreviewMode.TEXT));
                updateImagePane();
            }
        });
        // All three document events go to syncText, including those fired when the project's set
        // listener replaces the text, which syncText ignores.
        textField.getDocument().addDocumentListener(new DocumentListener() {
            public void removeUpdate(DocumentEvent e) {syncText();}
            public void insertUpdate(DocumentEvent e) {syncText();}
            public void changedUpdate(DocumentEvent e) {syncText();}
        });
        return previewSection;
    }

    private Painter<?> createPreviewPainter() {
        return new MattePainter(Color.DARK_GRAY);
    }

    private JXPanel createHeader() {
        JXPanel headerPanel = new JXPanel();
        headerPanel.setBackground(Color.BLACK);
        headerPanel.setBackgroundPainter(setupHeaderPainters());
        headerPanel.setLayout(new MigLayout("gap "+(int)(20*ZoomFactor.getFactor())+" 0", "[][][][][grow][][]", "["+(int)(38*ZoomFactor.getFactor())+"px,grow][]"));

        // Each label string is both the key in buttons and the case matched in the release
        // handler, so renaming one requires renaming the other.
        headerPanel.add(createButton("New", "\uf1ae"), "cell 0 0");
        headerPanel.add(createButton("Open", "\uf115"), "cell 1 0");
        headerPanel.add(createButton("Save", "\uf0c7"), "cell 2 0");
        headerPanel.add(createButton("Export", "\uf085"), "cell 3 0");
        headerPanel.add(createButton("Register", "\uf199"), "cell 5 0");
        headerPanel.add(createButton("Help", "\uf059"), "cell 6 0");
        return headerPanel;
    }

    /**
     * Builds a clickable header button from an icon character and a caption. Hovering brightens
     * both from light grey to white, and releasing the mouse dispatches on the label to the
     * matching operations handler; a label outside the six cases does nothing.
     */
    private JPanel createButton(final String label, String iconChar) {

        JXPanel panel = new JXPanel();
        buttons.put(label, panel);
        panel.setOpaque(false);
        panel.setCursor(new Cursor(Cursor.HAND_CURSOR));
        panel.setLayout(new MigLayout("inset 0", "["+(int)(46*ZoomFactor.getFactor())+"px,fill]", "["+(int)(38*ZoomFactor.getFactor())+"px][]"));
        JXLabel icon = new JXLabel();
        icon.setHorizontalAlignment(SwingConstants.CENTER);
        panel.add(icon, "cell 0 0");
        icon.setForeground(Color.lightGray);
        icon.setText(iconChar);
        // The icon is a single character drawn in the FontAwesome font at 42 scaled points, so
        // that font must be available for the glyph to appear.
        icon.setFont(new Font("FontAwesome", Font.PLAIN, (int) (42 *ZoomFactor.getFactor())));

        final JLabel lbl = new JLabel(label);
        lbl.setHorizontalAlignment(SwingConstants.CENTER);
        lbl.setForeground(Color.lightGray);
        panel.add(lbl, "cell 0 1");

        panel.addMouseListener(new MouseAdapter() {
            public void mouseEntered(MouseEvent e) {
                icon.setForeground(Color.white);
                lbl.setForeground(Color.white);
            }

            public void mouseExited(MouseEvent e) {
                icon.setForeground(Color.lightGray);
                lbl.setForeground(Color.lightGray);
            }

            // Acts on mouse release over the panel and calls operations, which is only set once
            // injection has happened.
            public void mouseReleased(MouseEvent e) {
                switch (label) {
                    case "New":
                        operations.handleNew();
                        break;
                    case "Open":
                        operations.handleOpen();
                        break;
                    case "Save":
                        operations.handleSave();
                        break;
                    case "Export":
                        operations.handleExport();
                        break;
                    case "Register":
                        operations.handleRegister();
                        break;
                    case "Help":
                        operations.handleHelp();
                        break;
                    default:
                }
            }
        });
        return panel;
    }

    @Override
	public void setImages(PackedGlyphSet output) {
        this.output.set(output);
	    SwingUtilities.invokeLater(()->updateImagePane());
	}

    /**
     * Rebuilds the preview from scratch. It clears the view, refreshes all five toggle marks from
     * the preview options, then stacks components in column 1 with the row counting up from 0. In
     * bitmap mode each image adds a title row and an image row, so three images fill rows 0 to 5
     * and are titled Bitmap 1 to 3. In text mode the rendered string takes row 0 and the export
     * link takes row 1. With no output, only the toggle marks change.
     */
    private void updateImagePane() {
        imageView.removeAll();
        int index = 0;
        int row = 0;

        PreviewOptions preview = project.get().getPreviewOptions();

        Color bg = preview.getBackground();
        // Color.equals compares alpha too, so exactly one background mark is set for white, black
        // or fully transparent black; any other colour leaves all three unmarked.
        setSelected(white, bg.equals(Color.white));
        setSelected(black, bg.equals(Color.black));
        setSelected(checker, bg.equals(new Color(0,0,0,0)));

        PreviewMode mode = preview.getMode();
        setSelected(textPreview, mode==PreviewMode.TEXT);
        setSelected(bitmapPreview, mode==PreviewMode.BITMAP);

        PackedGlyphSet output = this.output.get();

        if (output!=null) {
            if (mode==PreviewMode.BITMAP) {
                for (BufferedImage image : output.getImages()) {
                    JXLabel header = new JXLabel("Bitmap "+(index+1)+": "+image.getWidth()+"x"+image.getHeight());
                    header.setForeground(Color.white);
                    header.setFont(header.getFont().deriveFont(Font.BOLD));
                    imageView.add(header, "cell 1 "+row++);

                    imageView.add(createImageLabel(bg, image), "cell 1 "+row++);
                    index++;
                }
            } else {
                PackedGlyphRenderer packedGlyphRenderer = new PackedGlyphRenderer(true, true, null);
                String s = getPreviewString();
                // The string s is captured by the export link's handler, so the export uses the
                // text that was rendered here, not whatever is typed later.
                RenderedText rendered = packedGlyphRenderer.render(s, output);

                imageView.add(createImageLabel(bg, rendered.getImage()), "cell 1 "+row++);

                JXLabel savePreview = new JXLabel("Export preview...");
                Map<TextAttribute, Object> fontAttributes = new HashMap<>();
                fontAttributes.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
                fontAttributes.put(TextAttribute.WEIGHT, TextAttribute.WEIGHT_BOLD);
                savePreview.setFont(savePreview.getFont().deriveFont(fontAttributes));
                savePreview.setForeground(Color.white);
                savePreview.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                imageView.add(savePreview, "cell 1 "+row++);

                savePreview.addMouseListener(new MouseAdapter() {
                    @Override
                    public void mouseClicked(MouseEvent e) {
                        operations.handleExportPreview(s);
                    }
                });
            }
        }
        // removeAll and add do not lay out or redraw by themselves; validate positions the new
        // children and repaint shows them.
        previewSection.validate();
        previewSection.repaint();
    }

    private String getPreviewString() {
	    String s = project.get().getPreviewOptions().getText();
        // Empty preview text falls back to a fixed sample sentence, so the renderer still has
        // characters to draw.
        if (s.isEmpty()) s = "The quick brown fox jumped over the lazy dog.";
        return s;
    }

    private JXLabel createImageLabel(Color bg, BufferedImage image) {

        JXLabel imageLabel = new JXLabel(new ImageIcon(image));
        imageLabel.setBorder(BorderFactory.createLineBorder(Color.black));
        // Alpha 0 is treated as transparent and shown over a light grey and white checkerboard.
        // Any other background, even a partly transparent one, is painted as a flat matte of that
        // colour.
        if (bg.getAlpha()==0) imageLabel.setBackgroundPainter(new CheckerboardPainter(new Color(233, 233, 233), Color.white));
        else imageLabel.setBackgroundPainter(new MattePainter(bg));
        imageLabel.setOpaque(true);

        return imageLabel;
    }

    /**
     * Selected toggles get a dark rounded border and a pale blue fill. Unselected ones get a white
     * border of the same 1-pixel width, so the toggle's size does not change between states.
     */
    private void setSelected(JPanel panel, boolean selected) {
        if (selected) {
            panel.setBorder(new LineBorder(new Color(10, 10, 10), 1, true));
            panel.setBackground(new Color(232, 234, 246));
        } else {
            panel.setBorder(new LineBorder(Color.white, 1, true));
            panel.setBackground(Color.white);
        }
    }

	/**
	 * Any edit that differs from the stored text also switches the preview to text mode, so typing
	 * moves the preview away from bitmaps. Text that already matches the project is ignored and
	 * causes no redraw.
	 */
	private void syncText() {
	    String text = textField.getText();
	    if (settingText || text.equals(project.get().getPreviewOptions().getText())) return;
        project.modify(p->{
            p.getPreviewOptions().setMode(PreviewMode.TEXT);
            p.getPreviewOptions().setText(text);
        });
        updateImagePane();
    }

}
