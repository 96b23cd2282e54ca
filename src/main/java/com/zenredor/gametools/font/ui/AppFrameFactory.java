/*
 * Builds the application's single main window and hands it out as the injected frame. The
 * constructor stores its collaborators and then runs init on the Swing event thread, blocking
 * until it finishes, so the frame is complete before get can return it. init fills the frame with
 * the content panel and with the File, Edit and Help menus. It sends window closing, the platform
 * About, Quit and open-file hooks, and the first show to AppOperations. makeAccelerator gives
 * every shortcut the platform's command modifier.
 */
package com.zenredor.gametools.font.ui;

import com.zenredor.gametools.font.app.FontAppLicense;
import com.zenredor.ui.UIInitializer;
import com.zenredor.ui.ZoomFactor;

import java.awt.BorderLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Provider;
import javax.inject.Singleton;
import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.text.DefaultEditorKit;

import org.jdesktop.swingx.JXFrame;

/**
 * One factory per injector, and so one frame, which every get call returns.
 */
@Singleton
public class AppFrameFactory implements Provider<JXFrame> {
    private FontAppPanel panel;
    private String appName;
    private UIInitializer ui;
    private AppOperations operations;
    private JXFrame frame;
    private FontAppLicense license;
    private List<Image> appIcons;

    /**
     * Checked exceptions from invokeAndWait pass straight to the injector. The constructor must
     * not run on the event thread, because invokeAndWait throws an Error when called from there.
     */
    @Inject
    public AppFrameFactory(@Named("app.name") String appName,
                           @Named("app.icons") List<Image> appIcons,
                           FontAppPanel panel, UIInitializer ui, AppOperations operations, FontAppLicense license)
            throws InvocationTargetException, InterruptedException {
        this.appName = appName;
        this.appIcons = appIcons;
        this.panel = panel;
        this.ui = ui;
        this.operations = operations;
        this.license = license;

        // Blocks until init has run, so frame is non-null once construction returns.
        SwingUtilities.invokeAndWait(this::init);
    }

    /**
     * The order of the adds sets the order of the menus from left to right.
     */
    private JMenuBar createSystemMenu() {
        JMenuBar menuBar = new JMenuBar();
        menuBar.add(createFileMenu());
        menuBar.add(createEditMenu());
        menuBar.add(createHelpMenu());
        return menuBar;
    }

    private JMenu createFileMenu() {
        JMenu file = new JMenu("File");

        JMenuItem newFile = new JMenuItem("New");
        newFile.setAccelerator(makeAccelerator("N"));
        file.add(newFile);
        newFile.addActionListener((e) -> operations.handleNew());

        JMenuItem openFile = new JMenuItem("Open...");
        openFile.setAccelerator(makeAccelerator("O"));
        file.add(openFile);
        openFile.addActionListener((e) -> operations.handleOpen());

        file.addSeparator();
        JMenuItem saveFile = new JMenuItem("Save");
        saveFile.setAccelerator(makeAccelerator("S"));
        file.add(saveFile);
        saveFile.addActionListener((e) -> operations.handleSave());

        JMenuItem saveAsFile = new JMenuItem("Save As...");
        // Combined with the platform modifier, this becomes "meta shift S" or "ctrl shift S".
        saveAsFile.setAccelerator(makeAccelerator("shift S"));
        file.add(saveAsFile);
        saveAsFile.addActionListener((e) -> operations.handleSaveAs());

        JMenuItem exportFile = new JMenuItem("Export...");
        exportFile.setAccelerator(makeAccelerator("E"));
        file.add(exportFile);
        exportFile.addActionListener((e) -> operations.handleExport());

        // On a Mac, quitting comes through the ui.setQuit hook installed in init, so the menu gets
        // no Exit item.
        if (!UIInitializer.isMac()) {
            file.addSeparator();
            JMenuItem quit = new JMenuItem("Exit");
            file.add(quit);
            quit.setAccelerator(makeAccelerator("Q"));
            quit.addActionListener((e) -> operations.handleQuit());
        }

        return file;
    }

    private JMenu createHelpMenu() {
        JMenu help = new JMenu("Help");

        JMenuItem register = new JMenuItem("Register...");
        help.add(register);
        register.addActionListener((e) -> {
            // Choosing Register while holding both Shift and Alt runs unregister instead; any
            // other modifier combination opens the register flow.
            boolean shift = (e.getModifiers() & ActionEvent.SHIFT_MASK) != 0;
            boolean alt = (e.getModifiers() & ActionEvent.ALT_MASK) != 0;
            if (shift && alt) {
                operations.handleUnregister();
            } else {
                operations.handleRegister();
            }
        });

        // Checked once, while the menu is built, so a later licence change does not add or remove
        // this item.
        if (license.isFree()) {
            JMenuItem buy = new JMenuItem("Buy...");
            help.add(buy);
            buy.addActionListener((e) -> operations.handleBuy());
        }

        JMenuItem onlineHelp = new JMenuItem("Online help...");
        help.add(onlineHelp);
        onlineHelp.addActionListener((e) -> operations.handleHelp());

        // On a Mac, About is reached through the ui.setAbout hook instead.
        if (!UIInitializer.isMac()) {
            help.addSeparator();
            JMenuItem about = new JMenuItem("About...");
            help.add(about);
            about.addActionListener((e) -> operations.handleAbout());
        }
        return help;
    }

    private JMenu createEditMenu() {
        JMenu edit = new JMenu("Edit");

        // The DefaultEditorKit actions act on the text component that has focus. Setting NAME and
        // ACCELERATOR_KEY before adding lets the menu item take its label and shortcut from the
        // action.
        Action cutAction = new DefaultEditorKit.CutAction();
        cutAction.putValue(Action.NAME, "Cut");
        cutAction.putValue(Action.ACCELERATOR_KEY, makeAccelerator("X"));
        edit.add(cutAction);

        Action copyAction = new DefaultEditorKit.CopyAction();
        copyAction.putValue(Action.NAME, "Copy");
        copyAction.putValue(Action.ACCELERATOR_KEY, makeAccelerator("C"));
        edit.add(copyAction);

        Action pasteAction = new DefaultEditorKit.PasteAction();
        pasteAction.putValue(Action.NAME, "Paste");
        pasteAction.putValue(Action.ACCELERATOR_KEY, makeAccelerator("V"));
        edit.add(pasteAction);

        return edit;
    }

    /**
     * Returns the frame built in the constructor and never builds a new one.
     */
    @Override
    public JXFrame get() {
        return frame;
    }

    private void init() {
        frame = new JXFrame();
        frame.setTitle(appName);
        // Removes the border from the root pane.
        frame.getRootPaneExt().setBorder(null);
        // window settings
        frame.setBounds(100, 100, (int) (1280 * ZoomFactor.getFactor()), (int) (768 * ZoomFactor.getFactor()));
        // Centring overrides the 100,100 origin from setBounds; only the zoom-scaled size stays.
        // For example, a factor of 1.5 gives a 1920x1152 window.
        frame.setLocationRelativeTo(null);
        // Closing the window does nothing by itself. The listener below sends it to handleQuit,
        // which can ask for confirmation before exiting.
        frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        frame.getContentPane().setLayout(new BorderLayout(0, 0));
        frame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                operations.handleQuit();
            }
        });

        // The frame cannot be made smaller than the panel's minimum size.
        frame.setMinimumSize(panel.getMinimumSize());

        frame.getContentPane().add(panel, BorderLayout.CENTER);

        // modern osx stuff
        JRootPane root = frame.getRootPane();
        // A macOS-specific root pane client property that asks for the brushed-metal window style.
        root.putClientProperty("apple.awt.brushMetalLook", Boolean.TRUE);

        // add menu
        frame.setJMenuBar(createSystemMenu());
        // app icon
        if (!UIInitializer.isMac()) {
            // Window icons are set only on other platforms.
            frame.setIconImages(appIcons);
        }

        // Routes the platform About command to the same handler as the Help menu's About item.
        ui.setAbout((x) -> {
            operations.handleAbout();
            return true;
        });

        // Routes the platform Quit command through handleQuit, so unsaved work gets the same
        // confirmation as Exit.
        ui.setQuit((x) -> {
            operations.handleQuit();
            return false;
        });

        // Files opened through the platform arrive as a path string. Passing force=false makes
        // handleOpen ask first if a file is already open, which the menu's Open does not do.
        ui.setOpenFile((x) -> {
            operations.handleOpen(new File(x), false);
            return true;
        });

        // On each show event, AppOperations.visible runs the autosave recovery and registers its
        // listeners.
        frame.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentShown(ComponentEvent e) {
                operations.visible();
            }
        });
    }

    /**
     * Turns a shortcut description into a KeyStroke, for example "S" becomes "meta S" on a Mac and
     * "ctrl S" elsewhere.
     */
    private KeyStroke makeAccelerator(String description) {
        String commandKey;
        if (UIInitializer.isMac()) {
            commandKey = "meta";
        } else {
            commandKey = "ctrl";
        }
        return KeyStroke.getKeyStroke(commandKey + " " + description);
    }
}
