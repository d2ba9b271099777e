// Stand-in for Autobahn|Android 0.5 (de.tavendo.autobahn), which Maven Central does not serve.
// Hands the connection on to org.java-websocket's client and delivers its events to the
// ConnectionHandler on the looper of the thread that called connect (the main looper if it has
// none), as Autobahn does. A disconnect asked for here closes the socket without calling the
// handler back.
package de.tavendo.autobahn;

import android.os.Handler;
import android.os.Looper;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.net.URISyntaxException;
import java.nio.ByteBuffer;

public class WebSocketConnection implements WebSocket {

    private WebSocketClient client;
    private Handler looperHandler;

    @Override
    public void connect(String wsUri, ConnectionHandler wsHandler) throws WebSocketException {
        if (isConnected()) {
            throw new WebSocketException("already connected");
        }
        URI uri;
        try {
            uri = new URI(wsUri);
        } catch (URISyntaxException e) {
            throw new WebSocketException("invalid WebSockets URI");
        }
        if (!"ws".equals(uri.getScheme()) && !"wss".equals(uri.getScheme())) {
            throw new WebSocketException("unsupported scheme for WebSockets URI");
        }
        Looper looper = Looper.myLooper();
        looperHandler = new Handler(looper != null ? looper : Looper.getMainLooper());
        final ConnectionHandler target = wsHandler;
        client = new WebSocketClient(uri) {
            private boolean opened;

            @Override
            public void onOpen(ServerHandshake handshake) {
                opened = true;
                deliver(this, new Runnable() {
                    @Override
                    public void run() {
                        target.onOpen();
                    }
                });
            }

            @Override
            public void onMessage(final String message) {
                deliver(this, new Runnable() {
                    @Override
                    public void run() {
                        target.onTextMessage(message);
                    }
                });
            }

            @Override
            public void onMessage(ByteBuffer bytes) {
                final byte[] payload = new byte[bytes.remaining()];
                bytes.get(payload);
                deliver(this, new Runnable() {
                    @Override
                    public void run() {
                        target.onBinaryMessage(payload);
                    }
                });
            }

            @Override
            public void onClose(int code, final String reason, boolean remote) {
                // Maps to just three codes: a socket that never opened gives CLOSE_CANNOT_CONNECT,
                // a server close with 1000 gives CLOSE_NORMAL, and anything else (say a server
                // close with 1001) gives CLOSE_CONNECTION_LOST.
                final int autobahnCode = !opened ? ConnectionHandler.CLOSE_CANNOT_CONNECT
                        : (remote && code == 1000 ? ConnectionHandler.CLOSE_NORMAL : ConnectionHandler.CLOSE_CONNECTION_LOST);
                deliver(this, new Runnable() {
                    @Override
                    public void run() {
                        target.onClose(autobahnCode, reason);
                    }
                });
            }

            @Override
            public void onError(Exception ex) {
                // onClose follows every error
            }
        };
        client.connect();
    }

    private void deliver(final WebSocketClient source, final Runnable event) {
        looperHandler.post(new Runnable() {
            @Override
            public void run() {
                // events of a connection that was disconnected or replaced are dropped
                if (client == source) {
                    event.run();
                }
            }
        });
    }

    @Override
    public void disconnect() {
        if (client != null) {
            client.close();
            client = null;
        }
    }

    @Override
    public boolean isConnected() {
        return client != null && client.isOpen();
    }

    @Override
    public void sendTextMessage(String payload) {
        if (isConnected()) {
            client.send(payload);
        }
    }
}
