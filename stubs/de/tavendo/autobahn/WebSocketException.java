// Stand-in for Autobahn|Android 0.5 (de.tavendo.autobahn), which Maven Central does not serve:
// thrown when a connection cannot be started.
package de.tavendo.autobahn;

public class WebSocketException extends Exception {
    public WebSocketException(String message) {
        super(message);
    }
}
