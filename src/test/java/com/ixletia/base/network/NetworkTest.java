/*
 * Robolectric tests of the network layer. Each test starts a BackendStandIn on a private port that
 * answers from JSON files in a temporary folder, calls the app's request code, and waits for the
 * callback. It then checks both the result and the request lines the backend recorded. Callbacks
 * hand results back through an AtomicReference, and await idles the main looper so callbacks
 * posted there run. tearDown finalizes the Network instance and stops the backend.
 */
package com.ixletia.base.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import backend.BackendStandIn;

import com.ixletia.app.UserManager;
import com.ixletia.base.network.builder.UrlPlaceHolderBuilder;
import com.ixletia.base.network.error.NetworkError;
import com.ixletia.base.network.error.NetworkServerError;
import com.ixletia.base.network.error.NetworkTimeoutError;
import com.ixletia.remote.FileUploadTask;
import com.ixletia.remote.UploadCallback;

import greendao.robot.User;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Requests as the screens send them, against the backend stand-in on the configured port. */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    private BackendStandIn backend;
    private int port;

    /**
     * One port per test; serve and the silent socket below both listen on it.
     */
    @Before
    public void setUp() throws Exception {
        // BaseApplication has loaded the configuration and started the network
        port = com.ixletia.testing.JobTestSupport.usePrivatePort();
    }

    @After
    public void tearDown() {
        Network.getInstance().finalizeInstance();
        if (backend != null) {
            backend.stop();
        }
    }

    private void serve(String key, String json) throws Exception {
        // With a null key no file is written, but the backend is still started.
        if (key != null) {
            Files.write(new File(data.getRoot(), key + ".json").toPath(), json.getBytes(StandardCharsets.UTF_8));
        }
        backend = new BackendStandIn(data.getRoot(), port);
        backend.start();
    }

    /**
     * Returns the rest of the first recorded line that begins with start, or fails with the whole
     * list. A caller that only checks the request exists ignores the return value.
     */
    private String request(String start) {
        for (String line : backend.requests()) {
            if (line.startsWith(start)) {
                return line.substring(start.length());
            }
        }
        throw new AssertionError(start + " not among " + backend.requests());
    }

    private static <T> T await(AtomicReference<T> result) throws InterruptedException {
        // Polls for up to 15 seconds, idling the main looper each round so callbacks posted to it
        // are delivered. It returns null on timeout, which the callers' casts or getClass calls
        // then fail on.
        for (long end = System.currentTimeMillis() + 15000; result.get() == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return result.get();
    }

    /**
     * Success and error go into the same reference, so a test tells them apart by the stored
     * object's class.
     */
    private static NetworkListener.JsonListener listener(AtomicReference<Object> result) {
        return new NetworkListener.JsonListener() {
            @Override
            public void onSuccess(JSONObject o) {
                result.set(o);
            }

            @Override
            public void onError(NetworkError error) {
                result.set(error);
            }
        };
    }

    @Test
    public void getFillsPlaceholderAndHandsOnTheParsedUser() throws Exception {
        serve("user_info_url", "{\"code\":0,\"data\":{\"uid\":\"u7\",\"name\":\"王芳\"}}");
        AtomicReference<Object> result = new AtomicReference<>();
        new UserManager.UserInfoLoader() {
            @Override
            protected void onUserInfo(User user, String tag) {
                // A null user stores the tag instead, so a failed load ends the wait at once and
                // the cast to User below fails.
                result.set(user != null ? user : tag);
            }
        }.loadUserInfo("u7");
        assertEquals("王芳", ((User) await(result)).getName());
        // Proves the placeholder in the configured URL was replaced by the uid in the path.
        request("GET /user_info_url/u7");
    }

    @Test
    public void jsonPostSendsTheBodyAndHandsOnTheParsedAnswer() throws Exception {
        serve("login_url", "{\"code\":0,\"data\":{\"uid\":\"u1\"}}");
        AtomicReference<Object> result = new AtomicReference<>();
        UserManager.requestLogin("13800000000", "password", listener(result));
        assertEquals("u1", ((JSONObject) await(result)).getJSONObject("data").getString("uid"));
        // The prefix ends with the space after the path, so what remains is the body the backend
        // recorded, parsed as JSON.
        JSONObject body = new JSONObject(request("POST /login_url "));
        assertEquals("13800000000", body.getString("account"));
        // The password goes out as its MD5 hex digest, the same value Md5EncryptorTest checks for
        // "password", not as plain text.
        assertEquals("5f933566e6a228758725650790720349", body.getString("password"));
    }

    @Test
    public void serverErrorAndSilentServerReachOnErrorByKind() throws Exception {
        serve(null, null); // no data file: HTTP 500
        AtomicReference<Object> result = new AtomicReference<>();
        UserManager.requestLogin("a", "b", listener(result));
        assertEquals(NetworkServerError.class, await(result).getClass());
        // Stopping the backend and clearing the field frees the port for the plain socket and
        // keeps tearDown from stopping it again.
        backend.stop();
        backend = null;
        // a server that takes the connection and never answers
        try (ServerSocket silent = new ServerSocket(port, 50, InetAddress.getLoopbackAddress())) {
            // The socket accepts the connection through its backlog, but nothing reads or replies.
            AtomicReference<Object> timeout = new AtomicReference<>();
            UserManager.requestLogin("a", "b", listener(timeout));
            // Passes only if the client gives up before await's 15 seconds run out.
            assertEquals(NetworkTimeoutError.class, await(timeout).getClass());
        }
    }

    @Test
    public void fileUploadArrivesWhole() throws Exception {
        serve(null, null);
        // 100 KiB from a fixed seed, so the bytes are the same on every run.
        byte[] bytes = new byte[100 * 1024];
        new Random(1).nextBytes(bytes);
        File photo = new File(data.newFolder("photos"), "u7.jpg");
        Files.write(photo.toPath(), bytes);
        // as MineFragment.uploadAvatar
        String url = UrlPlaceHolderBuilder.build(UrlConfiguration.getElementByName("upload_avatar_url"), "uid", "u7");
        FileUploadTask task = new FileUploadTask(photo.getAbsolutePath(), url);
        AtomicReference<String> result = new AtomicReference<>();
        AtomicInteger progress = new AtomicInteger();
        task.setProgressListener(new UploadCallback() {
            public void onSuccess() {
                result.set("success");
            }

            public void onProgress(int p) {
                // Keeps the highest value reported, so an update that arrives late cannot lower
                // it.
                progress.set(Math.max(p, progress.get()));
            }

            public void onFailure() {
                result.set("failure");
            }

            public void onStart() {
            }
        });
        task.executeOnExecutor(Executors.newSingleThreadExecutor(), "image");
        assertEquals("success", await(result));
        // The highest reported progress is expected to be 99, not 100.
        assertEquals(99, progress.get());
        // The backend stored the upload under files/ by its name; comparing every byte proves the
        // upload arrived unchanged.
        assertArrayEquals(bytes, Files.readAllBytes(new File(data.getRoot(), "files/u7.jpg").toPath()));
    }
}
