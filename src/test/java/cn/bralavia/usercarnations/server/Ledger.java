package cn.bralavia.usercarnations.server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Test-only: sets a member's balance and reads the stub server's orders and balances. */
public final class Ledger {
    private Ledger() {
    }

    @SuppressWarnings("unchecked")
    private static <T> Map<Object, T> map(String name) throws Exception {
        Field f = Backend.class.getDeclaredField(name);
        f.setAccessible(true);
        return (Map<Object, T>) f.get(cn.bralavia.usercarnations.AppDriver.server().backend);
    }

    private static Backend.Member member(String mobile) throws Exception {
        for (Backend.Member m : Ledger.<Backend.Member>map("members").values()) {
            if (m.mobile.equals(mobile)) {
                return m;
            }
        }
        throw new IllegalArgumentException(mobile);
    }

    public static void setBalance(String mobile, double money) throws Exception {
        synchronized (cn.bralavia.usercarnations.AppDriver.server().backend) {
            member(mobile).money = money;
        }
    }

    public static double balance(String mobile) throws Exception {
        return member(mobile).money;
    }

    /** Moves an order's take time back, as if its driver had taken it that many seconds ago. */
    public static void takenAgo(int order, int seconds) throws Exception {
        synchronized (cn.bralavia.usercarnations.AppDriver.server().backend) {
            Ledger.<Backend.Order>map("orders").get(order).take_time -= seconds * 1000L;
        }
    }

    /** The member's orders, oldest first, each as the JSON of its fields. */
    public static List<JsonObject> orders(String mobile) throws Exception {
        long id = member(mobile).id;
        List<JsonObject> out = new ArrayList<>();
        for (Backend.Order o : Ledger.<Backend.Order>map("orders").values()) {
            if (o.member == id) {
                out.add(new Gson().toJsonTree(o).getAsJsonObject());
            }
        }
        return out;
    }
}
