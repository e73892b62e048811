/*
 * Stands in for the backend's location WebSocket (Contacts.WEB_SOCKET_LOCATION_URL). A shipper's
 * app joins the room of a driver (the driver's id) with its token, given in the URL query
 * (?token=..&room_id=..), in a "token" header, or in a first text frame {"token":..,"room_id":..};
 * it then gets that driver's position as {"latitude":..,"longitude":..} frames, at once and on
 * each position the driver reports (POST /driver/location), while it has an order that driver took.
 */
package cn.bralavia.usercarnations.server;

import com.google.gson.JsonObject;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

final class LocationSocket extends WebSocketServer {
    private final Backend backend;
    private final Map<WebSocket, long[]> joined = new ConcurrentHashMap<>(); // {member id, driver id}
    private final CountDownLatch started = new CountDownLatch(1);

    LocationSocket(InetSocketAddress address, Backend backend) {
        super(address);
        this.backend = backend;
        setReuseAddr(true);
    }

    void startAndWait() throws InterruptedException {
        start();
        if (!started.await(10, TimeUnit.SECONDS)) {
            throw new IllegalStateException("location socket did not start");
        }
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        Map<String, String> q = new HashMap<>();
        try {
            StubServer.parseQuery(URI.create(handshake.getResourceDescriptor()).getRawQuery(), q);
        } catch (Exception ignored) {
            // a malformed query leaves the join to the first frame
        }
        if (handshake.hasFieldValue("token")) {
            q.put("token", handshake.getFieldValue("token"));
        }
        if (q.containsKey("token") && room(q) != null) {
            join(conn, q.get("token"), room(q));
        }
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        if (joined.containsKey(conn)) {
            return;
        }
        try {
            JsonObject o = backend.gson.fromJson(message, JsonObject.class);
            Map<String, String> q = new HashMap<>();
            for (String k : o.keySet()) {
                q.put(k, o.get(k).getAsString());
            }
            join(conn, q.get("token"), room(q));
        } catch (Exception e) {
            conn.close(4000, "expected {\"token\":..,\"room_id\":..}");
        }
    }

    private static String room(Map<String, String> q) {
        for (String k : new String[]{"room_id", "room", "roomId", "driver_id"}) {
            if (q.get(k) != null) {
                return q.get(k);
            }
        }
        return null;
    }

    private void join(WebSocket conn, String token, String room) {
        Long member = backend.memberIdByToken(token);
        if (member == null || room == null) {
            conn.close(4001, "bad token or room");
            return;
        }
        long driver = Long.parseLong(room.trim());
        joined.put(conn, new long[]{member, driver});
        String frame = backend.positionFrame(member, (int) driver);
        if (frame != null) {
            conn.send(frame);
        }
    }

    /** Sends the driver's position to every app following one of its orders. */
    void broadcast(int driverId) {
        for (Map.Entry<WebSocket, long[]> e : joined.entrySet()) {
            if (e.getValue()[1] == driverId && e.getKey().isOpen()) {
                String frame = backend.positionFrame(e.getValue()[0], driverId);
                if (frame != null) {
                    e.getKey().send(frame);
                }
            }
        }
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        joined.remove(conn);
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        if (conn == null) {
            started.countDown();
        }
        System.out.println("[server] location socket: " + ex);
    }
}
