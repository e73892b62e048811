package cn.bralavia.usercarnations.server;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

/** Sets up the backend's state from tests, where no endpoint of the app makes it. */
public final class ServerSetup {
    private ServerSetup() {
    }

    /** Leaves n unread messages for the member with this mobile (created as a login would). */
    public static void messages(Backend backend, String mobile, int n) throws Exception {
        Method member = Backend.class.getDeclaredMethod("member", String.class);
        Method message = Backend.class.getDeclaredMethod("message", long.class, int.class, int.class, String.class, String.class);
        member.setAccessible(true);
        message.setAccessible(true);
        synchronized (backend) {
            long id = ((Backend.Member) member.invoke(backend, mobile)).id;
            for (int i = 1; i <= n; i++) {
                message.invoke(backend, id, 4, 0, "消息" + i, "内容" + i);
            }
        }
    }

    /** Sets the version appversion answers with; returns the one it had. */
    public static String version(Backend backend, String version) {
        synchronized (backend) {
            String old = backend.data.getAsJsonObject("version").get("version").getAsString();
            backend.data.getAsJsonObject("version").addProperty("version", version);
            return old;
        }
    }

    /**
     * Makes the server answer this path with HTTP 500, as a broken network or server would, until
     * the returned Runnable puts its endpoint back.
     */
    @SuppressWarnings("unchecked")
    public static Runnable fail(Backend backend, String path) throws Exception {
        Field f = Backend.class.getDeclaredField("routes");
        f.setAccessible(true);
        Map<String, Backend.Route> routes = (Map<String, Backend.Route>) f.get(backend);
        synchronized (backend) {
            Backend.Route real = routes.put(path, q -> {
                throw new IllegalStateException("down: " + path);
            });
            return () -> {
                synchronized (backend) {
                    routes.put(path, real);
                }
            };
        }
    }
}
