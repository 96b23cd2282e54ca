/*
 * Carries out the main window's commands: new, open, save and export of projects, texture import,
 * browser links, registration, update prompts and quitting. The clean flag tracks whether the
 * project has unsaved changes, and open holds the current file, or null for an untitled project;
 * Save falls back to Save As when open is null. setClean copies the flag to the window's
 * documentModified property and either deletes the autosave or rewrites it. visible must be called
 * once the frame is shown: it offers to recover an autosave, then subscribes to project and update
 * events. The frame is fetched lazily through a provider, because the frame factory itself depends
 * on this class.
 */
package com.zenredor.gametools.font.ui;

import com.zenredor.gametools.font.app.Autosave;
import com.zenredor.gametools.font.app.FontAppLicense;
import com.zenredor.gametools.font.app.FontAppLogic;
import com.zenredor.gametools.font.app.ProjectHolder;
import com.zenredor.gametools.font.model.Project;
import com.zenredor.gametools.font.model.TextureFormat;
import com.zenredor.gametools.font.model.TextureImage;
import com.zenredor.gametools.font.model.persistence.ProjectParseException;
import com.zenredor.gametools.font.model.persistence.ProjectPersistence;
import com.zenredor.infrastructure.product.ProductWeb;
import com.zenredor.infrastructure.update.UpdateCheck;
import com.zenredor.infrastructure.update.UpdateResult;

import java.awt.Desktop;
import java.awt.FileDialog;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.UUID;

import javax.imageio.ImageIO;
import javax.inject.Inject;
import javax.inject.Provider;
import javax.inject.Singleton;
import javax.swing.JOptionPane;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;

import org.apache.commons.io.IOUtils;
import org.jdesktop.swingx.JXFrame;

@Singleton
public class AppOperations {
    /**
     * Used both as the dialog filename filter and as the suffix added to new save names that lack
     * it.
     */
    private static final String EXTENSION_WITH_DOT = ".typeforge";
    private FontAppLogic appLogic;
    /**
     * The file last opened or saved as; null means the project has no file yet.
     */
    private File open;
    private Provider<JXFrame> frameProvider;
    private RegisterDialog registerDialog;
    private FontAppLicense license;
    /**
     * True while the project has no unsaved changes; it starts out true.
     */
    private boolean clean = true;
    private ProjectHolder project;
    private Autosave autosave;
    private ProductWeb productWeb;
    private UpdateCheck updateCheck;

    @Inject
    public AppOperations(Provider<JXFrame> frameProvider, FontAppLogic appLogic, ProductWeb productWeb,
                         FontAppLicense license, ProjectHolder project, Autosave autosave,
                         UpdateCheck updateCheck) {
        this.frameProvider = frameProvider;
        this.appLogic = appLogic;
        this.productWeb = productWeb;
        this.license = license;
        this.project = project;
        this.autosave = autosave;
        this.updateCheck = updateCheck;
    }

    /**
     * Method injection, so registerDialog stays null until the injector calls this setter after
     * construction.
     */
    @Inject
    public void setRegisterDialog(RegisterDialog registerDialog) {
        this.registerDialog = registerDialog;
    }

    /**
     * The window property is updated later on the event thread. Marking clean deletes the autosave
     * file. Marking dirty writes the current project to the autosave through ProjectPersistence,
     * and this happens on every modification event.
     */
    private void setClean(boolean clean) {
        this.clean = clean;
        SwingUtilities.invokeLater(() -> {
            getRootPane().putClientProperty("Window.documentModified", !clean);
        });
        if (clean) {
            autosave.delete();
        } else {
            autosave.save((file) -> {
                ProjectPersistence.save(project.get(), file);
            });
        }
    }

    /**
     * Recovery must come before setClean(true): that call deletes the autosave, so reversing the
     * order would discard the data before the user is offered it. After that, project
     * modifications mark the project dirty, and replacing the project marks it clean.
     */
    public void visible() {
        if (autosave.exists()) {
            recoverAutosave();
        }
        setClean(true);
        project.addModificationListener(() -> setClean(false));
        project.addSetListener(() -> setClean(true));
        // The update result may arrive off the event thread, so it is handled with invokeLater. A
        // failure is only printed, UP_TO_DATE is ignored, and any other result asks whether to
        // open its download URI.
        updateCheck.addCallback((result, t) -> {
            SwingUtilities.invokeLater(() -> {
                if (t != null) {
                    t.printStackTrace();
                    return;
                }
                if (result == UpdateResult.UP_TO_DATE) {
                    return;
                }

                int res = JOptionPane.showOptionDialog(getJFrame(), "New update: version " + result.getVersion() + " is now available. Download now?",
                        "Update", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, null, JOptionPane.YES_OPTION);
                if (res == JOptionPane.YES_OPTION) {
                    try {
                        Desktop.getDesktop().browse(result.getUri());
                    } catch (IOException e1) {
                        JOptionPane.showMessageDialog(getJFrame(), "Unable to automatically open a browser. Open your browser to " + result.getUri(), "About", JOptionPane.PLAIN_MESSAGE);
                    }
                }
            });
        });
    }

    /**
     * A parse failure makes load return null, so a corrupt autosave is skipped without a prompt.
     */
    private void recoverAutosave() {
        Project project = autosave.load((file) -> {
                    try {
                        return ProjectPersistence.load(file);
                    } catch (ProjectParseException e) {
                        e.printStackTrace();
                        return null;
                    }
                }
        );
        if (project == null) {
            return;
        }

        // If the user declines, nothing is saved, and the setClean(true) that follows in visible
        // deletes the autosave.
        int res = JOptionPane.showOptionDialog(getJFrame(), "Unsaved work from the last run was found. Save this as a file?",
                "Autosave Data Found", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, null, JOptionPane.YES_OPTION);
        if (res == JOptionPane.YES_OPTION) {
            saveRecovered(project);
        }
    }

    /**
     * Saves a recovered project to a file the user picks, without changing open or clean. After an
     * IOException it shows the error and calls itself again, so the dialog reappears until a save
     * succeeds or the user cancels.
     */
    private void saveRecovered(Project project) {
        FileDialog fileChooser = new FileDialog(getJFrame(), "Save As", FileDialog.SAVE);
        fileChooser.setFilenameFilter((dir, fileName) -> fileName.endsWith(EXTENSION_WITH_DOT));
        fileChooser.setVisible(true);
        String name = fileChooser.getFile();
        if (name != null) {
            File file = new File(fileChooser.getDirectory(), name);
            // The suffix is added only when it is missing and the chosen file does not already
            // exist. For example, "font" becomes "font.typeforge", while an existing "notes.txt"
            // is written as it is.
            if (!file.getName().endsWith(EXTENSION_WITH_DOT) && !file.exists()) {
                file = new File(file.getAbsolutePath() + EXTENSION_WITH_DOT);
            }
            try {
                ProjectPersistence.save(project, file);
            } catch (IOException e) {
                JOptionPane.showMessageDialog(getJFrame(), "Failed to save autosave data. Please try again: " + e.getMessage(),
                        "Failure", JOptionPane.ERROR_MESSAGE);
                saveRecovered(project);
            }
        }

    }

    /**
     * Resolves the frame on each call through the provider.
     */
    private JXFrame getJFrame() {
        return frameProvider.get();
    }

    private JRootPane getRootPane() {
        return getJFrame().getRootPane();
    }

    /**
     * A clean project is replaced at once. Otherwise the user must pick option 0, the discard
     * button. In both cases the file association and the window's documentFile property are
     * cleared.
     */
    public void handleNew() {
        if (clean) {
            appLogic.newProject();
            open = null;
            getRootPane().putClientProperty("Window.documentFile", null);
            return;
        }
        String[] opts = new String[]{"Continue and discard project", "Cancel"};
        int result = JOptionPane.showOptionDialog(getJFrame(),
                "Any changes to the current project will be lost. Are you sure?", "New Project",
                JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, opts, opts[1]);
        if (result == 0) {
            appLogic.newProject();
            open = null;
            getRootPane().putClientProperty("Window.documentFile", null);
        }
    }

    /**
     * The menu Open passes force=true, so only unsaved changes trigger the discard prompt.
     */
    public void handleOpen() {
        FileDialog fileChooser = new FileDialog(getJFrame(), "Open", FileDialog.LOAD);
        fileChooser.setFilenameFilter((dir, name) -> name.endsWith(EXTENSION_WITH_DOT));
        fileChooser.setVisible(true);
        String file = fileChooser.getFile();
        if (file != null) {
            handleOpen(new File(fileChooser.getDirectory(), file), true);
        }
    }

    /**
     * Asks first if there are unsaved changes, or if the call is not forced and a file is already
     * open. Any answer other than index 0 cancels, including closing the dialog, which returns -1.
     * Only a successful load updates open and documentFile.
     */
    public void handleOpen(File file, boolean force) {
        if (!clean || (!force && open != null)) {
            String[] opts = new String[]{"Continue and discard project", "Cancel"};
            int result = JOptionPane.showOptionDialog(getJFrame(),
                    "Any changes to the current project will be lost. Are you sure?", "New Project",
                    JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, opts, opts[1]);
            if (result != 0) {
                return;
            }
        }
        try {
            appLogic.load(file);
            open = file;
            getRootPane().putClientProperty("Window.documentFile", file);
        } catch (IOException e) {
            JOptionPane.showMessageDialog(getJFrame(), "Couldn't load the file:\n" + e.getMessage(),
                    "Error", JOptionPane.ERROR_MESSAGE);
        } catch (ProjectParseException e) {
            JOptionPane.showMessageDialog(getJFrame(), "Invalid file format (please contact support):\n" + e.getMessage(),
                    "Error", JOptionPane.ERROR_MESSAGE);
        }
    }


    /**
     * The suffix rule matches the one in saveRecovered(Project). open is set before the save is
     * attempted.
     */
    public void handleSaveAs() {
        FileDialog fileChooser = new FileDialog(getJFrame(), "Save As", FileDialog.SAVE);
        fileChooser.setFilenameFilter((dir, fileName) -> fileName.endsWith(EXTENSION_WITH_DOT));
        fileChooser.setVisible(true);
        String name = fileChooser.getFile();
        if (name != null) {
            File file = new File(fileChooser.getDirectory(), name);
            if (!file.getName().endsWith(EXTENSION_WITH_DOT) && !file.exists()) {
                file = new File(file.getAbsolutePath() + EXTENSION_WITH_DOT);
            }
            open = file;
            handleQuietSave(file);
        }
    }

    /**
     * An untitled project goes through the Save As dialog; otherwise it is written to the current
     * file without a prompt.
     */
    public void handleSave() {
        if (open == null) {
            handleSaveAs();
        } else {
            handleQuietSave(open);
        }
    }

    /**
     * On success the project is marked clean, which deletes the autosave, and documentFile is
     * updated. On failure only an error is shown and clean keeps its value.
     */
    private void handleQuietSave(File file) {
        try {
            appLogic.save(file);
            setClean(true);
            getRootPane().putClientProperty("Window.documentFile", file);
        } catch (IOException e) {
            JOptionPane.showMessageDialog(getJFrame(), "Couldn't save the file:\n" + e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * The chosen name is used as it is, with no suffix added. The bitmap type comes from the
     * project's options and the content from appLogic.getOutput.
     */
    public void handleExport() {
        FileDialog fileChooser = new FileDialog(getJFrame(), "Export As", FileDialog.SAVE);
        fileChooser.setFilenameFilter((dir, fileName) -> fileName.endsWith(".fnt"));
        fileChooser.setVisible(true);
        String name = fileChooser.getFile();
        if (name == null) {
            return;
        }
        try {
            appLogic.export(new File(fileChooser.getDirectory(), name), project.get().getBitmapOptions().getType(), appLogic.getOutput());
        } catch (IOException e) {
            JOptionPane.showMessageDialog(getJFrame(), "Couldn't export the file:\n" + e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Writes a preview of previewText, rendered from the current output, to the chosen file.
     */
    public void handleExportPreview(String previewText) {
        FileDialog fileChooser = new FileDialog(getJFrame(), "Export As", FileDialog.SAVE);
        fileChooser.setFilenameFilter((dir, fileName) -> fileName.endsWith(".png"));
        fileChooser.setVisible(true);
        String name = fileChooser.getFile();
        if (name == null) {
            return;
        }
        try {
            appLogic.exportPreview(new File(fileChooser.getDirectory(), name), appLogic.getOutput(), previewText);
        } catch (IOException e) {
            JOptionPane.showMessageDialog(getJFrame(), "Couldn't export the file:\n" + e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * The help URL depends on the licence level. If the browser cannot be opened, the URL is shown
     * so the user can open it by hand.
     */
    public void handleHelp() {
        String url = productWeb.getHelpUrl(license.getLevel());
        try {
            Desktop.getDesktop().browse(new URI(url));
        } catch (IOException | URISyntaxException e) {
            JOptionPane.showMessageDialog(getJFrame(), "Unable to automatically open a browser. Open your browser to " + url, "Help", JOptionPane.PLAIN_MESSAGE);
        }
    }

    public void handleAbout() {
        String url = productWeb.getAboutUrl(license.getLevel());
        try {
            Desktop.getDesktop().browse(new URI(url));
        } catch (IOException | URISyntaxException e) {
            JOptionPane.showMessageDialog(getJFrame(), "Unable to automatically open a browser. Open your browser to " + url, "About", JOptionPane.PLAIN_MESSAGE);
        }
    }

    public void handleBuy() {
        String url = productWeb.getBuyUrl(license.getLevel());
        try {
            Desktop.getDesktop().browse(new URI(url));
        } catch (IOException | URISyntaxException e) {
            JOptionPane.showMessageDialog(getJFrame(), "Unable to automatically open a browser. Open your browser to " + url, "About", JOptionPane.PLAIN_MESSAGE);
        }
    }

    /**
     * A clean project disposes the frame and exits. A dirty one asks first, with No as the
     * default. On Yes, setClean(true) deletes the autosave, and the recursive call then takes the
     * clean branch and exits.
     */
    public void handleQuit() {
        if (clean) {
            getJFrame().dispose();
            System.exit(0);
            return;
        }
        int res = JOptionPane.showOptionDialog(getJFrame(), "Are you sure you want to quit?",
                "Quit", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, null, JOptionPane.NO_OPTION);
        if (res == JOptionPane.YES_OPTION) {
            setClean(true);
            handleQuit();
        }

    }

    /**
     * Unregistering takes effect only after a restart, which the follow-up message tells the user.
     */
    public void handleUnregister() {
        int res = JOptionPane.showOptionDialog(getJFrame(), "Are you sure you want to unregister?",
                "Unregister", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, null, JOptionPane.NO_OPTION);
        if (res == JOptionPane.YES_OPTION) {
            appLogic.unregister();
            JOptionPane.showMessageDialog(getJFrame(), "Please restart the application to continue",
                    "Unregistered", JOptionPane.INFORMATION_MESSAGE);
        }
    }

    public void handleRegister() {
        registerDialog.show(getJFrame());
    }

    /**
     * Reads the chosen image into the project as a new texture. The format comes from the
     * case-sensitive file name suffix, and each texture gets a random UUID.
     */
    public void handleAddTexture() {
        FileDialog fileChooser = new FileDialog(getJFrame(), "Open", FileDialog.LOAD);
        fileChooser.setFilenameFilter((dir, name) -> name.endsWith(".jpg") || name.endsWith(".jpeg") ||
                name.endsWith(".gif") || name.endsWith(".png"));
        fileChooser.setVisible(true);
        String file = fileChooser.getFile();
        if (file != null) {
            File image = new File(fileChooser.getDirectory(), file);
            try {
                // The decoded image is discarded; an IOException, thrown while reading or for a file
                // that no image reader accepts, is what aborts the import and shows the error below.
                if (ImageIO.read(image) == null) {
                    throw new IOException("Unreadable image: " + image);
                }

                try (FileInputStream in = new FileInputStream(image)) {
                    byte[] bytes = IOUtils.toByteArray(in);
                    project.modify((p) -> {
                        TextureImage texture = new TextureImage();
                        // The suffix checks are case-sensitive, so a name such as "A.PNG" falls
                        // through to the else branch and is not added.
                        if (image.getName().endsWith(".jpg") || image.getName().endsWith(".jpeg")) {
                            texture.setFormat(TextureFormat.JPEG);
                        } else if (image.getName().endsWith(".gif")) {
                            texture.setFormat(TextureFormat.GIF);
                        } else if (image.getName().endsWith(".png")) {
                            texture.setFormat(TextureFormat.PNG);
                        } else {
                            JOptionPane.showMessageDialog(getJFrame(), "Failed to read image", "Invalid image", JOptionPane.INFORMATION_MESSAGE);
                            return;
                        }
                        texture.setName(image.getName());
                        texture.setUuid(UUID.randomUUID());
                        texture.setImageData(bytes);
                        p.getTextures().getImages().add(texture);
                    });
                }
            } catch (IOException e) {
                JOptionPane.showMessageDialog(getJFrame(), "Failed to read image",
                        "Invalid image", JOptionPane.INFORMATION_MESSAGE);
            }

        }
    }

}
