package cn.bralavia.usercarnations.ui.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.blankj.utilcode.util.SPUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

import cn.bralavia.usercarnations.AppDriver;
import cn.bralavia.usercarnations.R;

/** J22 order lists, J23 following a taken order. Orders are placed by the test through HTTP /api/order/order with the member's token. */
@RunWith(RobolectricTestRunner.class)
public class OrderJobTest {
    static final String ADDRESS = "{\"pick_address\":[\"南开区黄河道1号\",\"取货点\"],\"send\":["
            + "{\"send_address\":[\"河西区友谊路2号\",\"收货一\"]},{\"send_address\":[\"和平区南京路3号\",\"收货二\"]}]}";

    /** Posts a form to the stub server; token may be null (driver side). Returns the JSON answer. */
    static JSONObject post(String path, String token, String... kv) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(AppDriver.server().baseUrl() + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        if (token != null) {
            c.setRequestProperty("token", token);
        }
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return new JSONObject(in.next());
        }
    }

    /** Places a pay-on-delivery order as the logged-in member; returns its id. */
    static int placeOrder(String fee) throws Exception {
        JSONObject r = post("/api/order/order", SPUtils.getInstance().getString("token"), "address", ADDRESS,
                "goods_type", "家具", "pay_type", "2", "total_fee", fee, "distance", "8", "weight", "1");
        assertEquals(r.toString(), 1, r.getInt("status"));
        JSONObject list = post("/api/order/memberorderlist", SPUtils.getInstance().getString("token"), "p", "1", "num", "10", "type", "0");
        return list.getJSONArray("data").getJSONObject(0).getInt("id");
    }

    static RecyclerView list(Activity a) {
        return find(a.getWindow().getDecorView().findViewById(R.id.container));
    }

    private static RecyclerView find(View v) {
        if (v instanceof RecyclerView && v.isShown()) {
            return (RecyclerView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            RecyclerView r = find(((ViewGroup) v).getChildAt(i));
            if (r != null) {
                return r;
            }
        }
        return null;
    }

    @Test
    public void tabsListOrdersByStatusAndARowUnderWayOpensTheDriverScreen() throws Exception {
        AppDriver app = new AppDriver();
        Activity main = app.login("13900040001");
        placeOrder("120");
        int taken = placeOrder("80");
        assertEquals(1, post("/driver/take", null, "order_id", "" + taken, "driver_id", "101").getInt("status"));
        app.click(R.id.rbOrder);
        TabLayout tabs = main.findViewById(R.id.orderTabLayout);
        tabs.getTabAt(2).select();
        app.settle();
        assertEquals(0, list(main).getAdapter().getItemCount());
        tabs.getTabAt(0).select();
        app.settle();
        assertEquals(1, list(main).getAdapter().getItemCount());
        ((OrderFragment) ((android.support.v4.app.FragmentActivity) main).getSupportFragmentManager().getFragments().get(1)).changeItemPage(1);
        app.settle();
        assertEquals(1, tabs.getSelectedTabPosition());
        RecyclerView rows = list(main);
        assertEquals(1, rows.getAdapter().getItemCount());
        rows.getChildAt(0).performClick();
        Activity follow = app.settle();
        assertTrue(follow instanceof DriverTakeOrderActivity);
        assertEquals("王建国", ((android.widget.TextView) follow.findViewById(R.id.tvTrueName)).getText().toString());
    }

    /** J26 order details with its cancel button, then J24 cancelling from there back to MainActivity. */
    @Test
    public void detailsOfAWaitingOrderCancelIt() throws Exception {
        AppDriver app = new AppDriver();
        Activity main = app.login("13900040002");
        placeOrder("95");
        app.click(R.id.rbOrder);
        TabLayout tabs = main.findViewById(R.id.orderTabLayout);
        tabs.getTabAt(4).select();
        app.settle();
        tabs.getTabAt(0).select();
        app.settle();
        list(main).getChildAt(0).findViewById(R.id.btnSeeDetails).performClick();
        Activity details = app.settle();
        assertTrue(details instanceof cn.bralavia.usercarnations.ui.order.orderdetails.OrderDetailsActivity);
        assertEquals("取消订单", ((android.widget.TextView) details.findViewById(R.id.btnSubmit)).getText().toString());
        Activity cancel = app.click(R.id.btnSubmit);
        assertTrue(cancel instanceof cn.bralavia.usercarnations.ui.order.cancel.UserCancelOrderActivity);
        app.type(R.id.etAdvice, "换个时间再发");
        Activity back = app.click(R.id.btnSubmit);
        assertTrue(back instanceof cn.bralavia.usercarnations.ui.main.MainActivity);
        JSONObject cancelled = post("/api/order/memberorderlist", SPUtils.getInstance().getString("token"), "p", "1", "num", "10", "type", "3");
        assertEquals(1, cancelled.getJSONArray("data").length());
    }
}
