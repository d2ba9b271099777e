// Stand-in for Autobahn|Android 0.5 (de.tavendo.autobahn), which Maven Central does not serve:
// the websocket connection interface and its event handler.
package de.tavendo.autobahn;

public interface WebSocket {

    interface ConnectionHandler {
        int CLOSE_NORMAL = 1;
        int CLOSE_CANNOT_CONNECT = 2;
        int CLOSE_CONNECTION_LOST = 3;

        void onOpen();

        void onClose(int code, String reason);

        void onTextMessage(String payload);

        void onRawTextMessage(byte[] payload);

        void onBinaryMessage(byte[] payload);
    }

    void connect(String wsUri, ConnectionHandler wsHandler) throws WebSocketException;

    void disconnect();

    boolean isConnected();

    void sendTextMessage(String payload);
}
