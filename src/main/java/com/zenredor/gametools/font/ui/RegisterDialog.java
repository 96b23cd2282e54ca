/*
 * Shows a modal, undecorated registration dialog whose content is a web page in a JavaFX web view.
 * show builds the view on the JavaFX thread and the dialog on the Swing event thread. Once the
 * page's document is set, it gets the product name and, unless the license result is a failure,
 * the registered email and level. The page posts JSON alerts to start a purchase, submit an email
 * and key, close, or report its height. Registration runs through the license service; success
 * shows a message box and failure pushes an error back to the page.
 */
package com.zenredor.gametools.font.ui;

import com.zenredor.infrastructure.license.LicenseResult;
import com.zenredor.infrastructure.license.LicenseService;
import com.zenredor.infrastructure.license.LicenseValidationException;
import com.zenredor.ui.ZoomFactor;
import com.google.common.collect.ImmutableMap;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.grack.nanojson.JsonObject;
import com.grack.nanojson.JsonParser;
import com.grack.nanojson.JsonWriter;

import java.awt.Dimension;
import java.util.concurrent.ExecutionException;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.scene.Scene;
import javafx.scene.layout.VBox;
import javafx.scene.web.WebView;

import javax.inject.Inject;
import javax.inject.Named;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.jdesktop.swingx.JXFrame;

public class RegisterDialog {
    /**
     * Injected into the field rather than the constructor; setError uses it.
     */
    @Inject
    private Logger log;
    private WebView view;
    private JFXPanel jfxPanel;
    private JDialog dialog;
    private LicenseService licenseService;
    private ListeningExecutorService ex;
    private String productName;
    private AppOperations ops;

    @Inject
    public RegisterDialog(LicenseService licenseService,
                          ListeningExecutorService ex,
                          @Named("app.name") String productName) {
        this.licenseService = licenseService;
        this.ex = ex;
        this.productName = productName;
    }

    @Inject
    public void setOps(AppOperations ops) {
        this.ops = ops;
    }

    public void show(JXFrame parent) {
        // Fixed dialog width of 300 scaled by zoom, for example 450 at factor 1.5; every later
        // resize keeps this width and changes only the height.
        final int scaledSize = (int)(300 * ZoomFactor.getFactor());
        Platform.runLater(() -> {
            VBox dialogVbox = new VBox(20);

            view = new WebView();
            if (ZoomFactor.zoomed()) {
                view.setZoom(ZoomFactor.getFactor());
            }
            view.getEngine().load(RegisterDialog.class.getResource("/register.html").toString() + "#app");
            // Each time the document changes, the page is sent the product and license data.
            view.getEngine().documentProperty().addListener((prop, oldDoc, newDoc) -> setData());
            view.getEngine().setOnAlert(event -> {
                try {
                    JsonObject o = (JsonObject) JsonParser.object().from(((String) event.getData()));
                    if (o.has("buy")) {
                        SwingUtilities.invokeLater(() -> ops.handleBuy());
                    } else if (o.has("register")) {
                        String email = o.getString("email");
                        String key = o.getString("key");
                        register(email, key);
                    } else if (o.has("close")) {
                        close();
                    } else if (o.has("resize")) {
                        // Rescales the page's height, resizes and repacks the dialog and recentres
                        // it on its owner. It then raises opacity from 0 to 1 after 100 ms through
                        // a one-shot Swing timer, so the dialog only appears once it has its real size.
                        int size = (int) (o.getInt("resize") * ZoomFactor.getFactor());
                        SwingUtilities.invokeLater(() -> {
                            jfxPanel.setPreferredSize(new Dimension(scaledSize, size));
                            jfxPanel.setMinimumSize(new Dimension(scaledSize, size));
                            jfxPanel.revalidate();
                            dialog.pack();
                            dialog.setLocationRelativeTo(dialog.getOwner());
                            Timer timer = new Timer(100, e -> dialog.setOpacity(1.0f));
                            timer.setRepeats(false);
                            timer.start();

                        });
                    } else {
                        System.out.println((String) event.getData());
                    }
                } catch (Exception failure) {
                    failure.printStackTrace();
                }
            });
            dialogVbox.getChildren().add(view);
            Scene dialogScene = new Scene(dialogVbox);

            jfxPanel = new JFXPanel();
            jfxPanel.setScene(dialogScene);
            // Zero height until the page's first "resize" message gives the real height.
            jfxPanel.setMinimumSize(new Dimension(scaledSize, 0));
            jfxPanel.setPreferredSize(new Dimension(scaledSize, 0));


            SwingUtilities.invokeLater(() -> {
                // Run in EDT
                dialog = new JDialog(parent);
                // Undecorated must be set before the opacity change, because Swing rejects opacity
                // changes on a decorated window.
                dialog.setUndecorated(true);
                dialog.setOpacity(0.0f);
                dialog.setTitle("Registration");
                dialog.setModal(true);
                dialog.setContentPane(jfxPanel);
                dialog.pack();
                // On a modal dialog, setVisible does not return until the dialog is hidden, which
                // is why it runs in its own event-thread task.
                dialog.setVisible(true);
            });
        });
    }

    private void close() {
        // Disposes of the dialog; a later show builds a new view and dialog.
        SwingUtilities.invokeLater(() -> dialog.dispose());
    }

    private void register(String email, String key) {
        // The listener runs on the injected executor once the future completes, so get() returns
        // at once. Success disposes of the dialog and thanks the user over the first frame, on the
        // Swing event thread. A LicenseValidationException shows its message in the page, and any
        // other cause is shown prefixed with "Unexpected error".
        ListenableFuture<LicenseResult> future = licenseService.register(email, key);
        future.addListener(() -> {
            try {
                future.get();
                SwingUtilities.invokeLater(() -> {
                    dialog.dispose();
                    JOptionPane.showMessageDialog(
                            JFrame.getFrames()[0],
                            "Thanks for registering! Please restart the application to complete the process.",
                            "Registration successful",
                            JOptionPane.PLAIN_MESSAGE);
                });
            } catch (InterruptedException e) {
                // Ignore
            } catch (ExecutionException failure) {
                if (failure.getCause() instanceof LicenseValidationException) {
                    LicenseValidationException ex = (LicenseValidationException) failure.getCause();
                    setError(ex.getMessage());
                } else {
                    setError("Unexpected error: " + failure.getCause());
                }
            }

        }, ex);
    }

    private void setData() {
        LicenseResult result = licenseService.getResult();
        ImmutableMap<String, Object> obj;
        // A failed license result sends only the product name. Otherwise the page also gets the
        // email and a level label: 1 maps to "Standard" and any other value to "Pro".
        if (result.isFailure()) {
            obj = ImmutableMap.of("productName", productName);
        } else {
            obj = ImmutableMap.of("productName", productName,
                    "email", result.getEmail(),
                    "level", result.getLevel() == 1 ? "Standard" : "Pro");
        }
        Platform.runLater(() ->
                view.getEngine().executeScript("window.setData(" + JsonWriter.string(obj) + ")"));
    }

    private void setError(String message) {
        // Logs the message and then sends the page an object holding only the error text, through
        // the same setData function.
        log.severe("Setting dialog error: " + message);
        Platform.runLater(() ->
                view.getEngine().executeScript("window.setData(" + JsonWriter.string(ImmutableMap.of("error", message)) + ")"));
    }

}
