package com.ixletia.testing;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import backend.BackendStandIn;

import com.ixletia.app.UserManager;
import com.ixletia.base.network.UrlConfiguration;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Shared by the job tests: the backend stand-in on the port the app's configuration names, serving
 * the test's own data folder, a signed-in member, and waiting for answers on the paused main looper.
 */
public final class JobTestSupport {
    private JobTestSupport() {
    }

    /** Writes dataDir/key.json for the stand-in. */
    public static void serve(File dataDir, String key, String json) throws Exception {
        Files.write(new File(dataDir, key + ".json").toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    /** Starts the stand-in on the app's configured port; stop it in @After. */
    public static BackendStandIn startBackend(File dataDir) throws Exception {
        int port = new URL(UrlConfiguration.getElementByName("login_url")).getPort();
        BackendStandIn backend = new BackendStandIn(dataDir, port);
        backend.start();
        return backend;
    }

    /** Signs in a member as the login screen does once the server accepted the password. */
    public static void signIn(String uid, String company, String group, boolean chief) {
        UserManager.getInstance().saveLoginUser("13800000000", "password",
                "{\"uid\":\"" + uid + "\",\"name\":\"张伟\",\"company\":\"" + company + "\",\"group\":\"" + group
                        + "\",\"groupName\":\"第一支部\",\"chief\":" + chief + "}");
    }

    /** Idles the main looper until the condition holds (network answers arrive from other threads). */
    public static boolean idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(10);
        }
        return false;
    }

    /** The first logged request that starts with the given text ("GET /key", "POST /key ..."), or null. */
    public static String request(BackendStandIn backend, String start) {
        List<String> requests = backend.requests();
        for (String line : requests) {
            if (line.startsWith(start)) {
                return line;
            }
        }
        return null;
    }
}
