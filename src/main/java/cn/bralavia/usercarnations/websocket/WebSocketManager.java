package cn.bralavia.usercarnations.websocket;

import android.net.Uri;
import android.util.Log;

import com.neovisionaries.ws.client.WebSocket;
import com.neovisionaries.ws.client.WebSocketAdapter;
import com.neovisionaries.ws.client.WebSocketException;
import com.neovisionaries.ws.client.WebSocketFactory;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * One WebSocket to the location service, joined to a room (the driver whose position is followed).
 * The token and the room go in the query string: url?token=..&room=..; every text frame the
 * server sends to the room reaches the listener.
 */
public class WebSocketManager {
    private static final String TAG = "WebSocketManager";
    private final String url;
    private WebSocket webSocket;
    private WebSocketListener listener;

    public WebSocketManager(String url, String token, int room) {
        this.url = url + "?token=" + Uri.encode(token == null ? "" : token) + "&room=" + room;
    }

    public void setWebSocketListener(WebSocketListener listener) {
        this.listener = listener;
    }

    /**
     * Blocks until the handshake ends, so it is called off the main thread. A failure is logged
     * and leaves the manager unconnected.
     */
    public void connect() {
        try {
            webSocket = new WebSocketFactory().setConnectionTimeout(10000).createSocket(url);
            webSocket.addListener(new WebSocketAdapter() {
                @Override
                public void onConnected(WebSocket websocket, Map<String, List<String>> headers) {
                    if (listener != null) {
                        listener.onConnected(headers);
                    }
                }

                @Override
                public void onTextMessage(WebSocket websocket, String text) {
                    if (listener != null) {
                        listener.onTextMessage(text);
                    }
                }
            });
            webSocket.connect();
        } catch (IOException | WebSocketException e) {
            Log.e(TAG, "connect " + url, e);
        }
    }

    public void disconnect() {
        if (webSocket != null) {
            webSocket.disconnect();
        }
    }

    public interface WebSocketListener {
        void onConnected(Map<String, List<String>> headers);

        void onTextMessage(String text);
    }
}
