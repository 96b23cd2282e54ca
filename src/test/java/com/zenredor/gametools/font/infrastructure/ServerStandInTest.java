/*
 * Runs the licence and update code against the Python servers under stubs/: start launches a
 * script on a free local port and points api.server at it, and each test then builds a TestApp
 * that talks to that server. One test checks that a refused registration leaves the free level,
 * the other that the update check tells a newer version from an older one. Each server process is
 * destroyed in a finally block after use.
 */
package com.zenredor.gametools.font.infrastructure;

import static org.assertj.core.api.Assertions.assertThat;

import com.zenredor.gametools.font.TestApp;
import com.zenredor.gametools.font.app.FontAppLicense;
import com.zenredor.infrastructure.license.LicenseService;
import com.zenredor.infrastructure.license.LicenseValidationException;
import com.zenredor.infrastructure.update.UpdateCheck;
import com.zenredor.infrastructure.update.UpdateResult;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/** Runs the program's licence and update code against the stand-ins in stubs/. */
class ServerStandInTest {

    private Process start(String... args) throws Exception {
        int port;
        // Binding port 0 lets the system pick a free port; the socket is closed again so that the
        // script can bind it.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // Example: start("stubs/update_server.py", "1.10.0") gives python3 stubs/update_server.py
        // <port> 1.10.0; the port always comes right after the script.
        String[] command = new String[args.length + 2];
        command[0] = "python3";
        command[1] = args[0];
        command[2] = String.valueOf(port);
        System.arraycopy(args, 1, command, 3, args.length - 1);
        Process process = new ProcessBuilder(command).inheritIO().start();
        // Polls for up to 100 × 100 ms, about 10 seconds, until the script accepts a connection.
        for (int i = 0; i < 100; i++) {
            try (Socket s = new Socket("127.0.0.1", port)) {
                break;
            } catch (Exception notYet) {
                Thread.sleep(100);
            }
        }
        // Set only once the server is up, and before the caller builds its TestApp.
        System.setProperty("api.server", "http://127.0.0.1:" + port + "/");
        return process;
    }

    @Test
    void registrationIsRefusedAndTheLevelStaysFree() throws Exception {
        Process server = start("stubs/license_server.py");
        try {
            TestApp app = new TestApp(null);
            LicenseService service = app.injector.getInstance(LicenseService.class);
            Throwable cause = null;
            try {
                // The future fails with an ExecutionException, and its cause is kept to check the
                // refusal itself.
                service.register("a@b.c", "KEY-1234").get(10, TimeUnit.SECONDS);
            } catch (ExecutionException e) {
                cause = e.getCause();
            }
            assertThat(cause).isInstanceOf(LicenseValidationException.class).hasMessageContaining("not valid");
            // A refused key must leave the level at 0, and the service must record the failure.
            assertThat(app.injector.getInstance(FontAppLicense.class).getLevel()).isZero();
            assertThat(service.getResult().isFailure()).isTrue();
        } finally {
            server.destroy();
        }
    }

    private UpdateResult check(String latest) throws Exception {
        Process server = start("stubs/update_server.py", latest);
        try {
            CompletableFuture<UpdateResult> result = new CompletableFuture<>();
            // Getting the UpdateCheck starts its request; the callback turns the answer or the
            // failure into a CompletableFuture that the test can wait on.
            new TestApp(null).injector.getInstance(UpdateCheck.class).addCallback((r, t) -> {
                if (t != null) {
                    result.completeExceptionally(t);
                } else {
                    result.complete(r);
                }
            });
            return result.get(10, TimeUnit.SECONDS);
        } finally {
            server.destroy();
        }
    }

    @Test
    void updateCheckComparesWithTheRunningVersion() throws Exception {
        // 1.10.0 checks that parts compare as numbers: as text it would sort before 1.2.0.
        UpdateResult newer = check("1.10.0");
        assertThat(newer.getVersion().toString()).isEqualTo("1.10.0");
        assertThat(newer.getUri().toString()).endsWith("/download/1.10.0");
        // An older version yields the shared UP_TO_DATE instance, so identity holds.
        assertThat(check("1.0.0")).isSameAs(UpdateResult.UP_TO_DATE);
    }
}
